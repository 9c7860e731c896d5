/*
 * Hosts the profile list screen and wires its collaborators and views before the inherited screen
 * logic uses them. onCreate fills the service fields, runs the superclass onCreate, then sets the
 * layout. Setting the layout makes the view notifier call back into onViewChanged, which binds the
 * toolbar, list, refresh layout, buttons and empty hint, then calls setupViews and
 * loadSubscriptions. Five inherited callbacks are overridden so that their superclass bodies are
 * handed to UiThreadExecutor rather than run on the calling thread.
 */
package com.weltedor.weltedor.ui.profilelist;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltedor.weltedor.R;
import com.weltedor.weltedor.async.ContextTaskQueue;
import com.weltedor.weltedor.helper.CachedSessionInfo;
import com.weltedor.weltedor.helper.ContextActionBarConfigurator;
import com.weltedor.weltedor.helper.license.LicenseManager_;
import com.weltedor.weltedor.model.request.AccountService;
import com.weltedor.weltedor.model.request.LicenseRepository;
import com.weltedor.weltedor.model.request.NotificationService;
import com.weltedor.weltedor.network.request.SubscriptionRequest_;
import com.weltedor.weltedor.model.profile.ProfileListResponse;
import com.weltedor.weltedor.push.PushRegistrar;
import com.weltedor.weltedor.push.sound.CachedRingtoneLoader;
import com.weltedor.weltedor.push.sound.SoundChannelManagerSingleton;
import com.weltedor.weltedor.ui.common.DimensionHelperImpl;
import com.weltedor.weltedor.ui.common.loading.ContextBoundLoadingScreenManager;
import com.weltedor.weltedor.ui.profilelist.container.ProfileListNavigatorSingleton;
import com.weltedor.weltedor.ui.profilelist.list.adapter.ProfileListAdapterInjected;
import com.weltedor.weltedor.ui.prompt.manager.ContextPromptManager;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class ProfileListActivity_ extends ProfileListActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds this activity's view-change listeners; each setContentView overload fires it so that
     * onViewChanged rebinds the view fields.
     */
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for viewHelper only while injection and super.onCreate
        // run, so listeners registered in that window attach to this activity's notifier. The
        // previous notifier is then put back, so other components built later are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewHelper);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after super.onCreate, so the superclass onCreate must not touch the view fields or
        // call setupViews; they are assigned only when this call notifies viewHelper.
        setContentView(R.layout.activity_profile_list);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the layout is set means onViewChanged can find every view id in it.
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewHelper.notifyViewChanged(this);
    }

    private void injectDependencies(Bundle savedInstanceState) {
        // Registers on the notifier installed at this moment, which is viewHelper; moving this
        // call outside the swap in onCreate would attach the listener to some other notifier.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // All collaborators are assigned before super.onCreate, so the inherited onCreate may
        // already use any of them.
        taskQueue = ContextTaskQueue.create(this);
        profileAdapter = ProfileListAdapterInjected.create(this);
        placeholder = ContextBoundLoadingScreenManager.getInstance(this);
        toolbarController = ContextActionBarConfigurator.create(this);
        navigator = ProfileListNavigatorSingleton.getInstance(this);
        dimensionHelper = DimensionHelperImpl.create(this);
        sessionManager = CachedSessionInfo.getInstance(this);
        serviceManager = LicenseManager_.getInstance(this);
        ringtoneLoader = CachedRingtoneLoader.getInstance(this);
        soundChannelManager = SoundChannelManagerSingleton.getInstance(this);
        localProfileLoader = LicenseRepository.create(this);
        remoteProfileLoader = NotificationService.create(this);
        subscriptionLoader = SubscriptionRequest_.create(this);
        packageInfoLoader = AccountService.create(this);
        pushTokenStore = PushRegistrar.create(this);
        promptManager = ContextPromptManager.create(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        optionsButton = ((ImageView) hasViews.internalFindViewById(R.id.settingsImg));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.profileList));
        refreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.refreshList));
        addButton = ((FloatingActionButton) hasViews.internalFindViewById(R.id.addProfileBtn));
        emptyView = ((TextView) hasViews.internalFindViewById(R.id.hint_add_profile));
        // setupViews runs only after all six view fields are assigned, and loadSubscriptions runs
        // after setupViews.
        setupViews();
        loadSubscriptions();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of the wrong type surfaces as a ClassCastException at the
        // caller's assignment, not here.
        return ((T) findViewById(id));
    }

    // The overrides below run the superclass implementation on the UI thread.
    @Override
    void handleProfileResponse(final ProfileListResponse response) {
        // The response is declared final so the Runnable can capture it; the superclass handler
        // then runs with a zero delay.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProfileListActivity_.super.handleProfileResponse(response);
            }

        }
        , 0);
    }

    @Override
    public void onLoadingDismissed() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProfileListActivity_.super.onLoadingDismissed();
            }

        }
        , 0);
    }

    @Override
    void hideEmptyView() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProfileListActivity_.super.hideEmptyView();
            }

        }
        , 0);
    }

    @Override
    void notifyRemoteLoadFinished() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProfileListActivity_.super.notifyRemoteLoadFinished();
            }

        }
        , 0);
    }

    @Override
    public void hideLoadingState() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProfileListActivity_.super.hideLoadingState();
            }

        }
        , 0);
    }

}
