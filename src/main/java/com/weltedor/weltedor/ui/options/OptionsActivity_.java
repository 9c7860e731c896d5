/*
 * Subclass of OptionsActivity that supplies its helpers and views at runtime. In onCreate it fills
 * the helper fields and sets the options layout; every setContentView variant then notifies its
 * own notifier, which calls onViewChanged to find the views, attach click handlers to the parent's
 * actions, and run setupToolbar and setupDefaults.
 */
package com.weltedor.weltedor.ui.options;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.weltedor.weltedor.R;
import com.weltedor.weltedor.async.ContextTaskQueue;
import com.weltedor.weltedor.helper.CachedSessionInfo;
import com.weltedor.weltedor.helper.ContextActionBarConfigurator;
import com.weltedor.weltedor.helper.cache.ContextCache;
import com.weltedor.weltedor.model.request.device.DeviceFactory;
import com.weltedor.weltedor.model.params.RequestParamsFactory;
import com.weltedor.weltedor.data.urls.ContextApiUrls;
import com.weltedor.weltedor.ui.common.loading.ContextBoundLoadingScreenManager;
import com.weltedor.weltedor.ui.prompt.manager.ContextPromptManager;
import com.weltedor.weltedor.ui.profilelist.container.ProfileListNavigatorSingleton;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class OptionsActivity_ extends OptionsActivity implements HasViews, OnViewChangedListener {

    /**
     * Receives this activity's view-changed listener registration during onCreate.
     */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in so injectComponents registers this activity with
        // viewNotifier, and components are injected so the fields are set before the parent's
        // onCreate runs; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        injectComponents(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged through the setContentView override below.
        setContentView(R.layout.activity_options);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams param) {
        super.setContentView(view, param);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewNotifier.notifyViewChanged(this);
    }

    private void injectComponents(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which is viewNotifier because of the swap
        // in onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // taskQueue is not declared in OptionsActivity, so it comes from a superclass.
        taskQueue = ContextTaskQueue.create(this);
        urlProvider = ContextApiUrls.create(this);
        toolbarController = ContextActionBarConfigurator.create(this);
        sessionInfo = CachedSessionInfo.getInstance(this);
        loadingScreenManager = ContextBoundLoadingScreenManager.getInstance(this);
        requestParams = RequestParamsFactory.create(this);
        deviceCall = DeviceFactory.create(this);
        objectCache = ContextCache.getInstance(this);
        promptManager = ContextPromptManager.create(this);
        profileListNavigator = ProfileListNavigatorSingleton.getInstance(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lets the notifier look up views on this activity's own content.
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts expect backButton to be an ImageView and optionToolbar a Toolbar; views
        // missing from the layout come back null and are skipped below, so a layout lacking one
        // button still loads.
        backButton = (ImageView) hasViews.internalFindViewById(R.id.backButton);
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.optionToolbar);
        View subscriptionBtn = hasViews.internalFindViewById(R.id.subscriptionBtn);
        View socialNetworkBtn = hasViews.internalFindViewById(R.id.socialNetworkBtn);
        View techSupportBtn = hasViews.internalFindViewById(R.id.techSupportBtn);
        View aboutBtn = hasViews.internalFindViewById(R.id.aboutBtn);
        View agreementBtn = hasViews.internalFindViewById(R.id.agreementBtn);
        if (backButton != null) {
            // Each listener only forwards to the matching OptionsActivity method.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OptionsActivity_.this.goBack();
                }
            });
        }
        if (subscriptionBtn != null) {
            subscriptionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OptionsActivity_.this.openSubscription();
                }
            });
        }
        if (socialNetworkBtn != null) {
            socialNetworkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OptionsActivity_.this.openSocialNetwork();
                }
            });
        }
        if (techSupportBtn != null) {
            techSupportBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OptionsActivity_.this.openTechSupport();
                }
            });
        }
        if (aboutBtn != null) {
            aboutBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OptionsActivity_.this.showAboutDialog();
                }
            });
        }
        if (agreementBtn != null) {
            agreementBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OptionsActivity_.this.openAgreement();
                }
            });
        }
        // Runs last so the toolbar found above is set before setupToolbar uses it; both calls run
        // again on every later view change.
        setupToolbar();
        setupDefaults();
    }

}
