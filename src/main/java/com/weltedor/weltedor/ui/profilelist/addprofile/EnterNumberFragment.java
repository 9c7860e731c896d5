/*
 * Collects a profile identifier for one of three social networks, sends it as a save request, and
 * moves the flow on when the save succeeds. A subclass fills the fields and views, then calls
 * setupViews, showWrongNumberHint and setupClickListeners, and setupViews picks the hint, title
 * and keyboard type from socialNetworkType. A confirm click with non-empty text runs
 * submitProfile: it shows the progress state, gives each account call a new SaveProfileCallback,
 * and enqueues only the call that matches the type. The callback hides the progress state on
 * either outcome, and on success it stores the returned pid and continues in proceedAfterSave.
 * Queued tasks are cancelled when the view is destroyed.
 */
package com.weltedor.weltedor.ui.profilelist.addprofile;

import android.animation.LayoutTransition;
import android.content.Context;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weltedor.weltedor.R;
import com.weltedor.weltedor.async.asyncui.AsyncFragment;
import com.weltedor.weltedor.async.task.CallTask;
import com.weltedor.weltedor.presenter.ErrorInfo;
import com.weltedor.weltedor.presenter.ResultCallback;
import com.weltedor.weltedor.model.pid.PidResponse;
import com.weltedor.weltedor.model.params.RequestParams;
import com.weltedor.weltedor.model.request.ProfileStore;
import com.weltedor.weltedor.model.request.account.TelegramAccountCall;
import com.weltedor.weltedor.model.request.account.WhatsAppAccountCall;
import com.weltedor.weltedor.model.request.account.VkAccountCall;
import com.weltedor.weltedor.ui.common.DebouncedClickListener;
import com.weltedor.weltedor.ui.common.callback.TaskCallback;
import com.weltedor.weltedor.ui.common.loading.LoadingHost;
import com.weltedor.weltedor.ui.profilelist.ProfileListActivity;
import com.weltedor.weltedor.ui.profilelist.container.ProfileListNavigator;

// Social network types: 1 = Telegram, 2 = WhatsApp, 3 = VK.
public class EnterNumberFragment extends AsyncFragment implements LoadingHost {

    ProfileListNavigator navigator;

    RequestParams requestParams;

    TelegramAccountCall telegramRequest;

    WhatsAppAccountCall whatsappRequest;

    VkAccountCall vkRequest;

    ProfileStore profileStore;

    /**
     * Set from the save response just before proceedAfterSave reads it.
     */
    private int pid;

    Button confirmPidButton;

    EditText numberInputEditText;

    TextView enterTitle;

    ProgressBar okProgressBar;

    /**
     * Read from the arguments by the subclass. Any value other than 1, 2 or 3 leaves the title
     * unchanged and makes submitProfile enqueue nothing.
     */
    int socialNetworkType;

    /**
     * Resource strings filled by the subclass before any view setup runs; okText restores the
     * button label after loading.
     */
    String telegramPid, whatsappPid, vkPid, pidHint, vkPidHint, okText;

    /**
     * Exposed through getCallback: a success submits the profile again, and a failure only
     * restores the confirm button.
     */
    TaskCallback screenListener = new TaskCallback() {
        @Override
        public void onSuccess() {
            submitProfile();
        }

        @Override
        public void onFailure() {
            hideLoading();
        }
    };

    @Override
    public TaskCallback getCallback() {
        return screenListener;
    }

    /**
     * Must run after the views are bound, because each step touches numberInputEditText or the
     * root view.
     */
    void setupViews() {
        updateHint(socialNetworkType);
        updateInputType(socialNetworkType);
        navigator.showKeyboard(numberInputEditText);
        enableLayoutTransition();
    }

    void showWrongNumberHint() {
        // Only the WhatsApp type shows the prompt, after a 500 ms delay; the cast requires the
        // host activity to be a ProfileListActivity.
        if (socialNetworkType == 2) {
            ((ProfileListActivity) (getActivity()))
                    .getPromptManager()
                    .showPromptsDelayed(500, new String[]{"ENTER_CORRECT_NUMBER"});
        }
    }

    void setupClickListeners() {
        confirmPidButton.setOnClickListener(new DebouncedClickListener(500L) {
            @Override
            public void onDebouncedClick(View v) {
                // Only emptiness is checked, so any non-empty text, including spaces alone, is
                // sent as the profileId.
                if (!numberInputEditText.getText().toString().isEmpty()) {
                    submitProfile();
                } else {
                    showEmptyNumberError();
                }
            }
        });
    }

    private void updateHint(int type) {
        // Type 3 gets the VK hint, and every other value gets pidHint.
        if (type == 3) {
            numberInputEditText.setHint(vkPidHint);
        } else {
            numberInputEditText.setHint(pidHint);
        }
        updateTitle(type);
    }

    private void updateInputType(int type) {
        // VK accepts free text, while the other types get the phone keypad.
        if (type == 3) {
            numberInputEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            numberInputEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        }
    }

    private void updateTitle(int type) {
        switch (type) {
            case 1:
                enterTitle.setText(telegramPid);
                break;

            case 2:
                enterTitle.setText(whatsappPid);
                break;

            case 3:
                enterTitle.setText(vkPid);
                break;
        }
    }

    private void navigateToNetwork(int pid) {
        navigator.showConfigScreen(getActivity(), pid, socialNetworkType);
    }

    private void enableLayoutTransition() {
        // enableTransitionType exists only from API 16. It also needs the root layout to carry a
        // LayoutTransition, because getLayoutTransition returns null when none is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            final ViewGroup rootView = (ViewGroup) getView();
            if (rootView != null) {
                rootView.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
            }
        }
    }

    private void showEmptyNumberError() {
        new AlertDialog.Builder(getContext()).setPositiveButton(android.R.string.ok, null)
                .setTitle(R.string.error)
                .setMessage(R.string.error_number_empty)
                .create()
                .show();
    }

    public void showLoading() {
        // The view may be gone by the time an async result arrives, and the bound views are then
        // null.
        if (getView() != null) {
            showLoadingUi();
        }
    }

    public void hideLoading() {
        if (getView() != null) {
            hideLoadingUi();
        }
    }

    @Override
    public void onLoadingDismissed() {
    }

    private void showLoadingUi() {
        okProgressBar.setVisibility(View.VISIBLE);
        // Clearing the label leaves room for the progress bar, and disabling the button blocks a
        // second submit while the request runs.
        confirmPidButton.setText("");
        confirmPidButton.setEnabled(false);
    }

    private void hideLoadingUi() {
        okProgressBar.setVisibility(View.GONE);
        confirmPidButton.setText(okText);
        confirmPidButton.setEnabled(true);
    }

    /**
     * All three calls get a new callback, but only one is enqueued. For example, type 3 with the
     * text "abc" enqueues vkRequest with acceptedAgreement "1" and profileId "abc".
     */
    private void submitProfile() {
        showLoading();
        telegramRequest.setCallback(new SaveProfileCallback(getActivity()).setLoadingProvider(this));
        whatsappRequest.setCallback(new SaveProfileCallback(getActivity()).setLoadingProvider(this));
        vkRequest.setCallback(new SaveProfileCallback(getActivity()).setLoadingProvider(this));
        requestParams.putParam("acceptedAgreement", "1");
        requestParams.putParam("profileId", numberInputEditText.getText().toString());
        switch (socialNetworkType) {
            case 1:
                taskQueue.enqueue(
                        new CallTask(telegramRequest, requestParams));
                break;
            case 3:
                taskQueue.enqueue(
                        new CallTask(vkRequest, requestParams));
                break;
            case 2:
                taskQueue.enqueue(
                        new CallTask(whatsappRequest, requestParams));
                break;
        }
    }

    /**
     * Sends both outcomes through screenListener so that the confirm button is restored either
     * way.
     */
    private class SaveProfileCallback extends ResultCallback<PidResponse> {

        SaveProfileCallback(Context context) {
            super(context);
        }

        @Override
        protected void onFailure(ErrorInfo errorInfo) {
            screenListener.onFailure();
        }

        @Override
        public void onSuccess(PidResponse result) {
            // screenListener.onFailure only calls hideLoading, so this restores the button before
            // the flow moves on.
            screenListener.onFailure();
            pid = result.getPid();
            proceedAfterSave();
        }
    }

    /**
     * Types 1 and 2 open the config screen with the saved pid, while type 3 applies the pending
     * prompts instead.
     */
    private void proceedAfterSave(){
        navigator.requestWaitPrompt();
        if (socialNetworkType != 3) {
            navigateToNetwork(pid);
        } else {
            navigator.applyPendingPrompts(getActivity());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The callbacks touch the button and the progress bar, so queued calls are cancelled once
        // the view is gone.
        taskQueue.cancelAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        // ProfileListFragment.handleBackPress uses this name to decide how a back press is handled.
        navigator.setName("screen_enter_number");
    }
}
