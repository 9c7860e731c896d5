/*
 * Sends a push on/off request for a profile. When the request completes, the item's switch is set
 * to the requested state on success, or to the opposite state on failure. The request, parameters
 * and queue are shared fields filled in by a subclass.
 */
package com.weltedor.weltedor.ui.profilelist.list.interactor.pushswitch;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.weltedor.weltedor.presenter.ErrorInfo;
import com.weltedor.weltedor.presenter.ResultCallback;
import com.weltedor.weltedor.model.simple.SimpleResponse;
import com.weltedor.weltedor.model.params.RequestParams;
import com.weltedor.weltedor.api.request.PushSwitchRequest;
import com.weltedor.weltedor.async.TaskQueue;
import com.weltedor.weltedor.async.task.CallTask;
import com.weltedor.weltedor.ui.common.callback.CallbackAdapter;
import com.weltedor.weltedor.ui.profilelist.list.adapter.ProfileItemListener.SwitchStateListener;

public class PushSwitchInteractorImpl implements PushSwitchInteractor {

    PushSwitchRequest requestSender;

    RequestParams requestParams;

    TaskQueue asyncRunner;

    FragmentActivity activity;

    private CallbackAdapter progressDialog;

    private class PushSwitchTask extends ResultCallback<SimpleResponse> {

        private boolean enabled;
        private SwitchStateListener callback;

        PushSwitchTask(Context context, SwitchStateListener callback, boolean enabled) {
            super(context);
            this.enabled = enabled;
            this.callback = callback;
        }

        @Override
        protected void onFailure(ErrorInfo errorInfo) {
            progressDialog.onFailure();
            // Reverts the switch: a failed request to enable leaves it unchecked.
            callback.setSwitchChecked(!enabled);
        }

        @Override
        public void onSuccess(SimpleResponse response) {
            // Calls onFailure on the latest adapter from switchPush, and that adapter's onFailure
            // is empty.
            progressDialog.onFailure();
            callback.setSwitchChecked(enabled);
        }
    }



    private void sendSwitch(SwitchStateListener callback, boolean enabled, int profileId) {
        // Each call replaces the callback on the shared request before the task is queued.
        requestSender.setCallback(new PushSwitchTask(activity, callback, enabled));
        requestParams.putParam("pid", String.valueOf(profileId));
        // The flag is sent as a digit: profile 7 enabled gives pid "7" and needPush "1", and
        // disabled gives needPush "0".
        requestParams.putParam("needPush", String.valueOf(enabled ? 1 : 0));
        asyncRunner.enqueue(new CallTask(requestSender, requestParams));
    }

    @Override
    public void switchPush(SwitchStateListener callback, boolean enabled, int profileId){
        progressDialog = new CallbackAdapter(){
                    @Override
                    public void onSuccess() {
                        PushSwitchInteractorImpl.this.sendSwitch(callback, enabled, profileId);
                    }

                    @Override
                    public void onFailure() {

                    }
                };
        // Calling onSuccess at once sends the request synchronously within switchPush.
        progressDialog.onSuccess();

    }
}
