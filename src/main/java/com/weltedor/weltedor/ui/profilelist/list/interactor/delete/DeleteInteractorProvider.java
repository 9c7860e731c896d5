/*
 * Builds a DeleteInteractorImpl whose delete request, request parameters, task queue and channel
 * manager are taken from a Context. The constructor is private, so instances come only from
 * create.
 */
package com.weltedor.weltedor.ui.profilelist.list.interactor.delete;

import android.content.Context;
import android.util.Log;

import com.weltedor.weltedor.model.params.RequestParamsFactory;
import com.weltedor.weltedor.api.request.DeleteProfileRequestProvider;
import com.weltedor.weltedor.async.ContextTaskQueue;
import com.weltedor.weltedor.push.sound.SoundChannelManagerSingleton;
import com.weltedor.weltedor.ui.profilelist.ProfileListActivity;

public final class DeleteInteractorProvider extends DeleteInteractorImpl {
    private Context context;

    private DeleteInteractorProvider(Context context) {
        this.context = context;
        initDependencies();
    }

    private void initDependencies() {
        requestQueue = DeleteProfileRequestProvider.getInstance(context);
        requestParams = RequestParamsFactory.create(context);
        asyncRunner = ContextTaskQueue.create(context);
        notifications = SoundChannelManagerSingleton.getInstance(context);
        // Only a ProfileListActivity fills activity, which DeleteTask receives as its context; any
        // other Context leaves it null and logs a warning.
        if (context instanceof ProfileListActivity){
            activity = (ProfileListActivity)context;
        } else {
            Log.w("DeleteInteractorImpl_",
                    "Due to Context class " + context.getClass().getSimpleName() + ", the @RootContext ProfileListActivity won't be populated");
        }
    }

    public static DeleteInteractorProvider create(Context context) {
        return new DeleteInteractorProvider(context);
    }
}
