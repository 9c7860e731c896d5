/*
 * Drives the main list screen through a chain of requests: first the agreement, then the user,
 * then the profile list. The push token and the package lists are sent once the user is loaded.
 * Each step sets a ResultCallback on its request and queues it as a CallTask. Each failure in the
 * agreement, user and profile steps ends in notifyRemoteLoadFinished, which stops the spinner and
 * removes the loading screen. The agreement state held in serviceManager also controls the
 * first-profile prompt and the back button, and a flagged package report is kept so the dialog's
 * confirm can uninstall those packages.
 */
package com.weltedor.weltedor.ui.profilelist;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.weltedor.weltedor.R;
import com.weltedor.weltedor.async.asyncui.AsyncActivity;
import com.weltedor.weltedor.async.task.CallTask;
import com.weltedor.weltedor.helper.ActionBarConfigurator;
import com.weltedor.weltedor.helper.SessionInfo;
import com.weltedor.weltedor.helper.license.LicenseManager;
import com.weltedor.weltedor.model.agreement.AgreementResponse;
import com.weltedor.weltedor.model.filter.FilterListResponse;
import com.weltedor.weltedor.model.profile.Profile;
import com.weltedor.weltedor.model.profile.ProfileListResponse;
import com.weltedor.weltedor.model.request.AccountService;
import com.weltedor.weltedor.model.request.DataFetcher;
import com.weltedor.weltedor.model.request.NotificationService;
import com.weltedor.weltedor.model.user.UserResponse;
import com.weltedor.weltedor.network.request.SubscriptionRequest;
import com.weltedor.weltedor.presenter.ErrorInfo;
import com.weltedor.weltedor.presenter.ResultCallback;
import com.weltedor.weltedor.push.PushRegistrationBase;
import com.weltedor.weltedor.push.sound.RingtoneLoader;
import com.weltedor.weltedor.push.sound.SoundChannelManager;
import com.weltedor.weltedor.ui.common.DimensionHelper;
import com.weltedor.weltedor.ui.common.callback.TaskCallback;
import com.weltedor.weltedor.ui.common.loading.LoadingHost;
import com.weltedor.weltedor.ui.common.loading.LoadingScreenManager;
import com.weltedor.weltedor.ui.common.packagemanager.PackageScanner;
import com.weltedor.weltedor.ui.common.packagemanager.PackageUninstaller;
import com.weltedor.weltedor.ui.common.packagemanager.PackagesReport;
import com.weltedor.weltedor.ui.common.packagemanager.PackagesReportDialog;
import com.weltedor.weltedor.ui.options.OptionsActivity_;
import com.weltedor.weltedor.ui.profilelist.container.ProfileListNavigator;
import com.weltedor.weltedor.ui.profilelist.list.adapter.ProfileListAdapter;
import com.weltedor.weltedor.ui.profilelist.list.decoration.DecorationHelper;
import com.weltedor.weltedor.ui.profilelist.list.decoration.DividerDecoration;
import com.weltedor.weltedor.ui.profilelist.list.drag.DragCallback;
import com.weltedor.weltedor.ui.profilelist.sheet.ProfileListBottomSheetBinder;
import com.weltedor.weltedor.ui.prompt.manager.PromptManager;

import java.util.List;

/**
 * The main screen: the followed profiles with their last-seen state. The agreement is loaded
 * first and, until the user accepts it, its screen opens over the list.
 */
@SuppressLint("Registered")
public class ProfileListActivity extends AsyncActivity
        implements LoadingHost, PackagesReportDialog.OnPackageReportDialogListener {

    Toolbar toolbar;
    ImageView optionsButton;
    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    TextView emptyView;
    public FloatingActionButton addButton;

    ProfileListAdapter profileAdapter;
    LoadingScreenManager placeholder;
    ActionBarConfigurator toolbarController;
    ProfileListNavigator navigator;
    DimensionHelper dimensionHelper;
    SessionInfo sessionManager;
    /**
     * Holds the loaded agreement and its acceptance, which the prompt and back-press checks read.
     */
    LicenseManager serviceManager;
    RingtoneLoader ringtoneLoader;
    SoundChannelManager soundChannelManager;
    /**
     * Sends the user request in loadUser.
     */
    DataFetcher localProfileLoader;
    /**
     * Sends the profile list request and gets a new callback on each refresh.
     */
    NotificationService remoteProfileLoader;
    /**
     * Sends the agreement request that starts the load chain.
     */
    SubscriptionRequest subscriptionLoader;
    /**
     * Sends the filter list request for the installed-package check.
     */
    AccountService packageInfoLoader;
    PushRegistrationBase pushTokenStore;
    PromptManager promptManager;

    /**
     * Last flagged report, kept for the dialog's confirm; null until a scan flags a package.
     */
    private PackagesReport packagesReport;

    void setupViews() {
        toolbarController.setToolbar(toolbar).configure();

        // The same helper goes to the divider decoration and, below, to the adapter.
        DecorationHelper decorationHelper = new DecorationHelper(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(profileAdapter);
        recyclerView.addItemDecoration(new DividerDecoration(this, decorationHelper));
        // Dragging to reorder goes through the adapter's move handler; setSortEnabled below turns
        // sorting on.
        new ItemTouchHelper(new DragCallback(profileAdapter.getMoveHandler())).attachToRecyclerView(recyclerView);

        profileAdapter.setDecorationHelper(decorationHelper);
        profileAdapter.setSortEnabled(true);
        // Keeps the empty text in step whenever the adapter's items change, not only after a load.
        profileAdapter.setDataChangeListener(this::showEmptyViewFor);
        profileAdapter.setRenameListener(this::openRenameScreen);
        profileAdapter.setMoreActionListener(this::showMoreSheet);

        refreshLayout.setOnRefreshListener(() -> onRefreshRequested(false));
        addButton.setOnClickListener(v -> openAddProfileScreen());
        optionsButton.setOnClickListener(v -> openOptions());
    }

    /**
     * Loads the agreement, then the user, then the profiles; the loading screen stays up until the
     * profiles are shown.
     */
    void loadSubscriptions() {
        // The loading screen covers the list root until notifyRemoteLoadFinished dismisses it,
        // after the profiles arrive or a step fails.
        placeholder.show(R.id.loadingPlaceholder, R.id.profileListRootView);
        // The callback is set before the task is queued, because CallRequest.execute takes the
        // callback that is current when the request is sent.
        subscriptionLoader.setCallback(new ResultCallback<AgreementResponse>(this) {
            @Override
            protected void onSuccess(AgreementResponse response) {
                serviceManager.update(response);
                if (!serviceManager.isAccepted(ProfileListActivity.this)) {
                    // The agreement screen opens over the list, but the chain goes on, so the list
                    // still loads behind it.
                    showLicenseScreen();
                }
                loadUser();
            }

            @Override
            protected void onFailure(ErrorInfo info) {
                // Without the agreement the chain stops here, and neither the user nor the
                // profiles are requested.
                notifyRemoteLoadFinished();
            }
        }.setLoadingProvider(this));
        taskQueue.enqueue(new CallTask(subscriptionLoader));
    }

    private void loadUser() {
        localProfileLoader.setCallback(new ResultCallback<UserResponse>(this) {
            @Override
            protected void onSuccess(UserResponse response) {
                // The session is updated before the profiles, push token and package lists are
                // requested.
                sessionManager.update(response);
                // false because the loading screen is still up, so no spinner is needed.
                onRefreshRequested(false);
                registerPushToken();
                loadPackageLists();
            }

            @Override
            protected void onFailure(ErrorInfo info) {
                notifyRemoteLoadFinished();
            }
        }.setLoadingProvider(this));
        taskQueue.enqueue(new CallTask(localProfileLoader));
    }

    /**
     * Sends the profile list request again.
     *
     * @param showProgress true to show the refresh spinner, which a pull already shows by itself
     */
    public void onRefreshRequested(boolean showProgress) {
        if (showProgress) {
            refreshLayout.setRefreshing(true);
        }
        // Each call replaces the earlier callback, but a request already sent keeps the callback
        // it had, because execute captured it.
        remoteProfileLoader.setCallback(new ResultCallback<ProfileListResponse>(this) {
            @Override
            protected void onSuccess(ProfileListResponse response) {
                handleProfileResponse(response);
            }

            @Override
            protected void onFailure(ErrorInfo info) {
                notifyRemoteLoadFinished();
            }
        }.setLoadingProvider(this));
        taskQueue.enqueue(new CallTask(remoteProfileLoader));
    }

    void handleProfileResponse(ProfileListResponse response) {
        // Replaces all rows, then sets the empty text from the same list; a null list shows the
        // empty text too.
        profileAdapter.replaceItems(response.getProfiles());
        showEmptyViewFor(response.getProfiles());
        notifyRemoteLoadFinished();
    }

    private void showEmptyViewFor(List<Profile> profiles) {
        if (profiles == null || profiles.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            hideEmptyView();
        }
    }

    void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    void notifyRemoteLoadFinished() {
        // Clears both kinds of progress, whichever one started the load.
        refreshLayout.setRefreshing(false);
        hideLoadingState();
    }

    public void hideLoadingState() {
        placeholder.dismiss();
    }

    /**
     * Points at the add button while there is nothing to show, once the agreement is accepted.
     */
    @Override
    public void onLoadingDismissed() {
        // The prompt waits for acceptance, so it never points at the add button while it is hidden
        // under the agreement screen.
        if (emptyView.getVisibility() == View.VISIBLE && serviceManager.isAccepted(this)) {
            promptManager.showPrompts("ADD_FIRST_PROFILE_PROMPT");
        }
    }

    /**
     * The error screen's retry loads everything again.
     */
    @Override
    public TaskCallback getCallback() {
        return new TaskCallback() {
            @Override
            public void onSuccess() {
                // Retry starts again from the agreement, not from the step that failed.
                loadSubscriptions();
            }

            @Override
            public void onFailure() {
                notifyRemoteLoadFinished();
            }
        };
    }

    /**
     * Firebase hands out the push token only once its default app is set up.
     */
    private void registerPushToken() {
        if (!FirebaseApp.getApps(this).isEmpty()) {
            // The listener is scoped to this activity, so Play services drops it when the activity
            // stops and a token that arrives later is not stored.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(this, result -> pushTokenStore.updateToken(result.getToken()));
        }
    }

    private void loadPackageLists() {
        // A failure is ignored and the loading screen is left alone. This check runs after the
        // list is requested and only shows a dialog when a package is flagged.
        packageInfoLoader.setCallback(new ResultCallback<FilterListResponse>(this) {
            @Override
            protected void onSuccess(FilterListResponse response) {
                checkInstalledPackages(response);
            }

            @Override
            protected void onFailure(ErrorInfo info) {
            }
        });
        taskQueue.enqueue(new CallTask(packageInfoLoader));
    }

    /**
     * Relevant packages are reported while older than the minimum version, deprecated ones
     * whatever their version.
     */
    private void checkInstalledPackages(FilterListResponse response) {
        PackagesReport report = new PackageScanner(response.getMalware(), response.getRelevant(),
                response.getDeprecated()).scanInstalledPackages(getPackageManager());
        if (report.hasFlaggedPackages()) {
            // Stored before the dialog is shown, because onConfirmed uninstalls the packages in
            // this field.
            packagesReport = report;
            PackagesReportDialog.newInstance(report).show(getSupportFragmentManager(), "packages_report");
        }
    }

    @Override
    public void onConfirmed() {
        // Uses the report the dialog was shown for; a later scan that flags packages replaces it.
        new PackageUninstaller().uninstallPackages(this, packagesReport);
    }

    @Override
    public void onCancelled() {
    }

    private void showLicenseScreen() {
        // The add button stays hidden while the agreement screen is over the list.
        addButton.hide();
        // The navigator is shared with Options, which opens the same screen in delete mode.
        navigator.mode = 0;
        // Accepting reloads the list, so the screen goes on as it does when its loading ends.
        navigator.requestRefresh();
        navigator.showLicenseScreen(this, false);
    }

    private void openAddProfileScreen() {
        // Hidden while an inner screen is open.
        addButton.hide();
        navigator.showChooseNetworkScreen(this);
    }

    private void openRenameScreen(int pid) {
        addButton.hide();
        // The pid selects the profile to rename.
        navigator.showEnterNameScreen(this, pid);
    }

    private void openOptions() {
        startActivity(new Intent(this, OptionsActivity_.class));
    }

    /**
     * Sound settings are kept by pid, so the sheet gets the pid as its profile id; the link to copy
     * is the profile's id on its network.
     */
    private void showMoreSheet(Profile profile) {
        ProfileListBottomSheetBinder.builder().build()
                .showSheet(this, profile.getName(), profile.getProfileId(), String.valueOf(profile.getPid()));
    }

    /**
     * Keeps the screen in its current orientation while a row is swiped open.
     */
    public void lockOrientation(boolean lock) {
        // LOCKED keeps the current orientation, and UNSPECIFIED hands the choice back to the
        // system.
        setRequestedOrientation(lock ? ActivityInfo.SCREEN_ORIENTATION_LOCKED
                : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public PromptManager getPromptManager() {
        return promptManager;
    }

    /**
     * An open inner screen (add profile, rename, sound) takes the back press first. The agreement
     * cannot be closed: until it is accepted, back leaves the app.
     */
    @Override
    public void onBackPressed() {
        if (!serviceManager.isAccepted(this)) {
            finish();
        } else if (!navigator.handleBackPressInContainer(this)) {
            super.onBackPressed();
        }
    }
}
