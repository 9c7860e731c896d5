/*
 * Extends SubscriptionActivity to inject its services, bind its views and wire click handlers.
 * onCreate installs its own view-change notifier, creates every service and registers itself as a
 * listener before the parent onCreate runs, then restores the previous notifier and sets the
 * layout. Each setContentView variant fires the notifier, which calls onViewChanged to look up
 * views by id, attach the restore, back and developer buttons, and run the setup methods. Billing
 * results and the loading placeholder are routed to the UI thread, and IntentBuilder starts the
 * screen.
 */
package com.weltedor.weltedor.ui.options;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.weltedor.weltedor.R;
import com.weltedor.weltedor.async.ContextTaskQueue;
import com.weltedor.weltedor.billing.ContextBillingManager;
import com.weltedor.weltedor.helper.CachedSessionInfo;
import com.weltedor.weltedor.helper.ContextActionBarConfigurator;
import com.weltedor.weltedor.model.request.LicenseRepository;
import com.weltedor.weltedor.model.request.purchase.PurchaseFactoryTwo;
import com.weltedor.weltedor.model.request.purchase.PurchaseFactoryFour;
import com.weltedor.weltedor.model.params.RequestParamsFactory;
import com.weltedor.weltedor.model.response.billing.BillingError;
import com.weltedor.weltedor.ui.prompt.manager.ContextPromptManager;
import com.weltedor.weltedor.ui.options.status.SubscriptionManager;

@SuppressLint("Registered")
public final class SubscriptionActivity_
    extends SubscriptionActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this activity; only listeners registered while it is installed as the current
     * notifier are told of content changes.
     */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    private void initServices(Bundle savedInstanceState) {
        // Must run while viewNotifier is installed, which onCreate ensures, so that this activity
        // receives the onViewChanged callback.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        taskQueue = ContextTaskQueue.create(this);
        toolbarController = ContextActionBarConfigurator.create(this);
        subscriptionStatus = CachedSessionInfo.getInstance(this);
        subscriptionManager = SubscriptionManager.getInstance(this);
        subscriptionLoader = PurchaseFactoryTwo.create(this);
        requestParams = RequestParamsFactory.create(this);
        subscriptionsSource = LicenseRepository.create(this);
        billingManager = ContextBillingManager.create(this);
        restoreService = PurchaseFactoryFour.create(this);
        loadingState = com.weltedor.weltedor.ui.common.loading.ContextBoundLoadingScreenManager.getInstance(this);
        accountManager = ContextGoogleAccountManager.create(this);
        promptManager = ContextPromptManager.create(this);
        // Called last, after every service field above is assigned.
        showDeveloperPurchases();
    }

    public static IntentBuilder intentBuilder(Context context) {
        return new IntentBuilder(context);
    }

    /**
     * Lets onViewChanged look up views through the HasViews interface.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    void handleBillingResult(final BillingError error, final int rspCode) {
        // Hands the parent handler to the UI thread executor with no delay, so a billing callback
        // that arrives off the main thread can still touch views.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SubscriptionActivity_.super.handleBillingResult(error, rspCode);
            }

        }
        , 0);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.subscriptionToolbar));
        backButton = ((ImageView) hasViews.internalFindViewById(R.id.backButton));
        statusText = ((TextView) hasViews.internalFindViewById(R.id.subscriptionStatus));
        untilText = ((TextView) hasViews.internalFindViewById(R.id.subscriptionUntil));
        titleText = ((TextView) hasViews.internalFindViewById(R.id.subscriptionTitle));
        itemList = ((RecyclerView) hasViews.internalFindViewById(R.id.subscriptionsList));
        restoreButton = ((Button) hasViews.internalFindViewById(R.id.restoreSubscriptionBtn));
        // Kept local because only its click handler is needed.
        View developmentScreenBtn = hasViews.internalFindViewById(R.id.openDevScreenBtn);
        // Each listener is attached only if the layout has that view; a missing id leaves the
        // button unwired instead of failing.
        if (restoreButton!= null) {
            restoreButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SubscriptionActivity_.this.restorePurchases();
                }

            }
            );
        }
        if (backButton!= null) {
            backButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SubscriptionActivity_.this.goBack();
                }

            }
            );
        }
        if (developmentScreenBtn!= null) {
            developmentScreenBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SubscriptionActivity_.this.showDeveloperMenu();
                }

            }
            );
        }
        // Runs after all view fields are assigned, so the setup methods can use them.
        setupHelp();
        setupToolbar();
        setupSpinner();
        setupList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap, service setup and parent onCreate must happen in this order: services exist
        // before the parent runs, and the previous notifier is put back afterwards so other
        // components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        initServices(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Sets the layout after the notifier is restored; the override below still fires
        // viewNotifier, which triggers view binding.
        setContentView(R.layout.activity_subscription);
    }

    @Override
    public void showLoadingPlaceholder() {
        // Same UI-thread hand-off as handleBillingResult.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SubscriptionActivity_.super.showLoadingPlaceholder();
            }

        }
        , 0);
    }

    @Override
    public void hideLoadingPlaceholder() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SubscriptionActivity_.super.hideLoadingPlaceholder();
            }

        }
        , 0);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fires after the content is in place, so the view lookups in onViewChanged can find it.
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewNotifier.notifyViewChanged(this);
    }

    /**
     * Fluent builder for an intent targeting this class, so the screen opens with the injection
     * and binding above in place.
     */
    public static class IntentBuilder
        extends ActivityIntentBuilder<IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, SubscriptionActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
