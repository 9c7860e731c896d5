/*
 * Drives nickname entry for a profile. setupView sets the hint, picks a title from the network
 * type, forces plain text input, shows the keyboard and turns on layout-change animation. The
 * debounced confirm button either shows an empty-name dialog or calls submitName, which switches
 * the button into progress mode and queues a nickname request carrying pid and nickname. The
 * request's result callback ends in navigator calls that refresh the list and apply pending
 * prompts, and actionListener lets the task layer retry by submitting again or stop by restoring
 * the button.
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
import com.weltedor.weltedor.model.params.RequestParams;
import com.weltedor.weltedor.network.request.SetNicknameRequest;
import com.weltedor.weltedor.model.simple.SimpleResponse;
import com.weltedor.weltedor.ui.common.DebouncedClickListener;
import com.weltedor.weltedor.ui.common.callback.TaskCallback;
import com.weltedor.weltedor.ui.common.loading.LoadingHost;
import com.weltedor.weltedor.ui.profilelist.container.ProfileListNavigator;

public class EnterNameBaseFragment
        extends AsyncFragment
        implements LoadingHost {

    EditText nameInput;
    TextView titleView;
    ProgressBar progressBar;
    Button confirmButton;

    String telegramName;
    String whatsappName;
    String nameHint;
    String vkPidHint;
    String okLabel;
    String newNameTitle;

    ProfileListNavigator navigator;
    SetNicknameRequest requestSender;
    RequestParams requestParams;

    /**
     * networkType follows ChooseNetworkBaseFragment's values: 1 for telegram, 2 for whatsapp, 3
     * for vk, and 0 when no argument was given.
     */
    int networkType;
    int pid;

    private void setupForNetwork(int networkType) {
        nameInput.setHint(nameHint);
        showTitleFor(networkType);
    }

    private void showTitleFor(int networkType){
        // There is no case for type 3, so for vk the title keeps the text from the layout.
        switch (networkType){
            case 0:
                titleView.setText(newNameTitle);
                break;
            case 1:
                titleView.setText(telegramName);
                break;
            case 2:
                titleView.setText(whatsappName);
                break;
        }
    }

    void setupView(){
        setupForNetwork(networkType);
        setupInputType();
        navigator.showKeyboard(nameInput);
        enableLayoutTransitions();
    }

    void setupConfirmButton(){
        confirmButton.setOnClickListener(new DebouncedClickListener(500) {
            @Override
            public void onDebouncedClick(View v) {
                // Only a zero-length string is treated as empty; a single space, for example,
                // passes and is submitted as the nickname.
                if (!nameInput.getText().toString().isEmpty()) {
                    submitName();
                }
                else {
                    showEmptyNameError();
                }
            }
        });
    }

    private void setupInputType() {
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    private void enableLayoutTransitions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ViewGroup root = (ViewGroup) getView();
            if (root != null) {
                root.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
            }
        }
    }

    private void showEmptyNameError() {
        final AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(getContext())
                .setPositiveButton(android.R.string.ok, null)
                .setTitle(R.string.error)
                .setMessage(R.string.error_name_empy)
                .create();
        dialog.show();
    }

    @Override
    public void onLoadingDismissed() {
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        // The label is cleared so only the spinner shows, and disabling the button blocks a second
        // submit while the request runs.
        confirmButton.setText("");
        confirmButton.setEnabled(false);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
        confirmButton.setText(okLabel);
        confirmButton.setEnabled(true);
    }

    @Override
    public TaskCallback getCallback() {
        // The task layer calls this callback: onSuccess submits the name again, onFailure restores
        // the button.
        return actionListener;
    }

    TaskCallback actionListener =  new TaskCallback() {
        @Override
        public void onSuccess(){
            submitName();
        }
        @Override
        public void onFailure(){
            stopSubmit();
        }
    };


    void submitName(){
        // Order matters: the button enters progress mode, then a fresh result callback is attached
        // before the task is queued, so the request reports to this fragment.
        startSubmit();
        requestSender.setCallback(new EnterNameSubmitCallback(getActivity()).setLoadingProvider(this));
        String nick = nameInput.getText().toString();
        // pid is sent as its decimal string, for example 42 becomes "42".
        requestParams.putParam("pid", String.valueOf(pid));
        requestParams.putParam("nickname", nick);
        taskQueue.enqueue(new CallTask(requestSender, requestParams));
    }

    public void startSubmit() {
        // Guarded on getView so a callback that arrives after the view is destroyed does not touch
        // released widgets; stopSubmit has the same guard.
        if (getView() != null) {
            showProgress();
        }
    }

    public void stopSubmit() {
        if (getView() != null){
            hideProgress();
        }
    }

    private class EnterNameSubmitCallback extends ResultCallback<SimpleResponse> {

        EnterNameSubmitCallback(Context ctx){
            super(ctx);
        }

        @Override
        protected void onFailure(ErrorInfo errorInfo) {
            actionListener.onFailure();
        }

        @Override
        public void onSuccess(SimpleResponse result) {
            actionListener.onFailure();
            // After a successful save the list is asked to refresh, then the navigator applies
            // pending prompts to the host activity.
            navigator.requestRefresh();
            navigator.applyPendingPrompts(getActivity());
        }

    }
    @Override
    public void onResume(){
        super.onResume();
        navigator.setName("screen_enter_name");
    }

}
