/*
 * Implements the license and account-deletion screen behind LicenseAgreementFragment.
 * updateVisibility either shows the license group and wires the agreement switch to enable the
 * accept button, or shows the deletion group and moves the text container above the delete-all
 * button. Accepting records acceptance through the license manager and applies pending prompts.
 * Deleting checks connectivity, asks for confirmation, then queues a delete request whose success
 * clears local license, ordering, sound, prompt and period data and closes the task's activities.
 * Queued tasks are cancelled when the view goes away.
 */
package com.weltedor.weltedor.ui.profilelist.addprofile;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.weltedor.weltedor.R;
import com.weltedor.weltedor.async.asyncui.AsyncFragment;
import com.weltedor.weltedor.async.task.CallTask;
import com.weltedor.weltedor.helper.license.LicenseManager;
import com.weltedor.weltedor.model.DefaultResponseHandler;
import com.weltedor.weltedor.model.NetworkUtils;
import com.weltedor.weltedor.model.RunnableTask;
import com.weltedor.weltedor.presenter.ErrorInfo;
import com.weltedor.weltedor.presenter.ResultCallback;
import com.weltedor.weltedor.data.network.exception.EmptyMessageException;
import com.weltedor.weltedor.model.params.RequestParams;
import com.weltedor.weltedor.network.request.DeleteAccountService;
import com.weltedor.weltedor.network.request.SubscriptionRequest;
import com.weltedor.weltedor.model.response.BaseResponse;
import com.weltedor.weltedor.push.sound.SoundChannelManager;
import com.weltedor.weltedor.ui.profilelist.container.ProfileListNavigator;
import com.weltedor.weltedor.ui.profilelist.list.util.order.PidOrderHelper;
import com.weltedor.weltedor.ui.prompt.manager.PromptManager;
import com.weltedor.weltedor.ui.statistics.util.LastPeriodStorage;

public class LicenseBaseFragment
        extends AsyncFragment {

    protected int fragmentType;

    Button deleteAccountButton;
    SwitchButton agreementSwitch;
    TextView agreementText;
    ScrollView agreementContainer;
    Button deleteAllButton;
    ConstraintLayout rootLayout;


    ProfileListNavigator navigator;
    RequestParams requestParams;
    SubscriptionRequest dataStore;
    LicenseManager mark;
    DeleteAccountService deleteAccountRequest;
    PromptManager promptManager;
    SoundChannelManager soundManager;

    private String savedState;

    void updateVisibility() {
        View v = getView();
        // Returns when the view is absent, since the group lookups below need the inflated layout.
        if (v == null) return;
        // Type 0 shows the license to accept, any other type shows account deletion
        if(fragmentType == 0) {
            v.findViewById(R.id.acceptLicenseGroup).setVisibility(View.VISIBLE);
            v.findViewById(R.id.deleteProfileGroup).setVisibility(View.GONE);
            setupListeners();
        } else {
            v.findViewById(R.id.acceptLicenseGroup).setVisibility(View.GONE);
            v.findViewById(R.id.deleteProfileGroup).setVisibility(View.VISIBLE);
            // In deletion mode the layout is cloned into a ConstraintSet, the text container's
            // bottom is attached to the top of deleteAllBtn with the default_margin dimension, and
            // the set is applied back, so the text stays above the visible delete button.
            ConstraintSet set = new ConstraintSet();
            set.clone(rootLayout);
            set.connect(R.id.agreementTextContainer, ConstraintSet.BOTTOM, R.id.deleteAllBtn,
                    ConstraintSet.TOP, (int) getResources().getDimension(R.dimen.default_margin));
            set.applyTo(rootLayout);
            setupDeleteButton();
        }
    }

    public void showDeleteAccountDialog(final Context context){
        DefaultResponseHandler errorHandler = new DefaultResponseHandler(context);
        errorHandler.setRetryAction(new RunnableTask(()
                -> retryShowDialog(context)));
        // Connectivity is checked before any dialog appears. With no network the error handler
        // receives an EmptyMessageException, and its retry action calls this method again, which
        // repeats the check.
        if (!NetworkUtils.isNetworkAvailable(context)){
                errorHandler.handleThrowable(new EmptyMessageException());
                return;
        }
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle).create();
        dialog.setTitle(R.string.delete_account);
        dialog.setMessage(context.getString(R.string.delete_account_warning));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
                (dialog1, which) -> dismissDialog(dialog1, which));
        // Touching outside does not close the dialog, so only Cancel or the confirm button can end
        // it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.yes_sure),
                (dialog2, which) -> performDeleteAccount(dialog2, which));
        dialog.show();
    }

    private void retryShowDialog(Context context) {
        showDeleteAccountDialog(context);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void performDeleteAccount(DialogInterface dialog, int which) {
        // A new callback is attached for each confirmation before the request is queued with the
        // shared request parameters.
        deleteAccountRequest.setCallback(new ResultCallback<BaseResponse>(getContext()) {
            @Override
            protected void onFailure(ErrorInfo errorInfo) {

            }

            @Override
            protected void onSuccess(BaseResponse result) {
                // Wipe all locally stored data once the account is deleted
                LicenseManager.clearAcceptance(getContext());
                // These stores are cleared one after another on success, before the app's user
                // data is cleared.
                PidOrderHelper.resetOrder(getContext());
                soundManager.clearChannels();
                promptManager.clearPromptPreferences();
                LastPeriodStorage.clearLastPeriod(getContext());
                // clearApplicationUserData only exists from KitKat on, so older devices skip that
                // step and rely on the clears above.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
                    if(am!=null) am.clearApplicationUserData();
                }
                // Runs on every success, including when the system service lookup returned null.
                finishActivity();
            }
        });
        taskQueue.enqueue(new CallTask(deleteAccountRequest, requestParams));
    }

    void showLicenseText(String htmlResponse) {
        // An empty string leaves both the text and the switch untouched; otherwise the text is
        // rendered as Markdown with Markwon and the switch is enabled so the user can agree.
        if(!htmlResponse.isEmpty()) {
            ru.noties.markwon.Markwon.create(agreementText.getContext()).setMarkdown(agreementText, htmlResponse);
            agreementSwitch.setEnabled(true);
        }
    }

    private void onLogoutClicked(View view) {
        logout();
    }

    void setupListeners(){
        agreementSwitch.setOnCheckedChangeListener(this::onAgreementToggled);
        deleteAccountButton.setOnClickListener(this::onLogoutClicked);
    }

    void setupDeleteButton(){
        deleteAllButton.setOnClickListener(this::onDeleteClicked);
    }

    private void onDeleteClicked(View view) {
        if (getContext() != null) {
            showDeleteAccountDialog(getContext());
        }
    }

    private void onAgreementToggled(CompoundButton buttonCompoundView, boolean checked) {
        // The accept button's enabled state follows the switch: checked enables it, unchecked
        // disables it again.
        deleteAccountButton.setEnabled(checked);
    }

    private void logout() {
        Context context = getContext();
        if (context != null) {
            // Acceptance is recorded only when a context is present, but pending prompts are
            // applied in either case.
            mark.accept(context);
        }
        navigator.applyPendingPrompts(getActivity());
    }

    void loadLicense() {
        // A null URL from the license manager becomes an empty string, which showLicenseText
        // ignores.
        showLicenseText(mark.getUrl() != null?mark.getUrl():"");
        savedState = mark.getVersion();
    }

    public void finishActivity() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // finishAffinity closes this activity and those below it in the current task that
            // share its affinity.
            android.support.v4.app.ActivityCompat.finishAffinity(activity);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending requests are cancelled once the view is gone, so their callbacks do not run
        // against destroyed views.
        taskQueue.cancelAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        navigator.setName("screen_license");
    }

}
