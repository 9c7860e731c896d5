/*
 * Deletes a profile on the server by queueing a request that carries its id. On success it removes
 * the matching notification channel and reports the id back. A set of pending ids turns repeat
 * calls for a profile still being deleted into no-ops. The request, parameters and queue are
 * shared fields that each call reconfigures.
 */
package com.weltedor.weltedor.ui.profilelist.list.interactor.delete;

import android.content.Context;
import android.os.Build;

import com.weltedor.weltedor.presenter.ErrorInfo;
import com.weltedor.weltedor.presenter.ResultCallback;
import com.weltedor.weltedor.model.generic.GenericResponse;
import com.weltedor.weltedor.model.params.RequestParams;
import com.weltedor.weltedor.api.request.DeleteProfileRequest;
import com.weltedor.weltedor.async.TaskQueue;
import com.weltedor.weltedor.async.task.CallTask;
import com.weltedor.weltedor.push.sound.SoundChannelManager;
import com.weltedor.weltedor.ui.common.callback.CallbackAdapter;
import com.weltedor.weltedor.ui.profilelist.ProfileListActivity;
import com.weltedor.weltedor.ui.profilelist.list.interactor.delete.DeleteContract.DeleteCallback;
import com.weltedor.weltedor.ui.profilelist.list.interactor.delete.DeleteContract.DeleteInteractor;

import java.util.HashSet;
import java.util.Set;

public class DeleteInteractorImpl implements DeleteInteractor {

    DeleteProfileRequest requestQueue;

    RequestParams requestParams;

    TaskQueue asyncRunner;

    SoundChannelManager notifications;

    ProfileListActivity activity;

    private CallbackAdapter loadingIndicator;

    // profile ids whose deletion is still in progress
    private final Set<Integer> pendingIds = new HashSet<>();

    /**
     * Handles the result of one deletion. Both outcomes clear the id from pendingIds, so the
     * profile can be deleted again, but only success calls back.
     */
    private class DeleteTask extends ResultCallback<GenericResponse> {

        private int profileId;
        private DeleteCallback callback;

        DeleteTask(Context context, int profileId, DeleteCallback callback) {
            super(context);
            this.profileId = profileId;
            this.callback = callback;
        }

        @Override
        protected void onFailure(ErrorInfo errorInfo) {
            // Calls onFailure on the most recent adapter built by deleteItem, and that adapter's
            // onFailure is empty.
            loadingIndicator.onFailure();
            pendingIds.remove(profileId);
        }

        @Override
        public void onSuccess(GenericResponse response) {
            loadingIndicator.onFailure();
            pendingIds.remove(profileId);
            // Channels are only touched on API 26 and later; for profile 42, the channel with id
            // "42" is deleted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notifications.deleteChannel(Integer.toString(profileId));
            }
            callback.onDeleteFinished(profileId);
        }
    }

    private void deleteProfile(int profileId, DeleteCallback callback) {
        // The callback and the pid entry on the shared request and parameters are replaced before
        // the task is queued, so this call's id and handler are the ones sent.
        requestQueue.setCallback(new DeleteTask(activity, profileId, callback));
        requestParams.putParam("pid", String.valueOf(profileId));
        asyncRunner.enqueue(new CallTask(requestQueue, requestParams));
    }

    @Override
    public void deleteItem(int profileId, DeleteCallback callback) {
        // A second call for an id still in the set returns without sending anything or calling
        // back.
        if(pendingIds.contains(profileId))
            return;

        pendingIds.add(profileId);
        loadingIndicator = new CallbackAdapter(){
                    @Override
                    public void onSuccess() {
                        DeleteInteractorImpl.this.deleteProfile(profileId, callback);
                    }

                    @Override
                    public void onFailure() {

                    }
                };

        // Invoking onSuccess right away runs deleteProfile synchronously within this call.
        loadingIndicator.onSuccess();
    }
}
