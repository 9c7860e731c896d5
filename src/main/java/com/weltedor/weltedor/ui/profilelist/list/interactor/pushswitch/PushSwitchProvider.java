/*
 * Builds a PushSwitchInteractorImpl whose request, parameters and task queue come from the given
 * Context. The constructor is private, so create is the only way to get an instance.
 */
package com.weltedor.weltedor.ui.profilelist.list.interactor.pushswitch;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.weltedor.weltedor.model.params.RequestParamsFactory;
import com.weltedor.weltedor.api.request.PushSwitchRequestProvider;
import com.weltedor.weltedor.async.ContextTaskQueue;

public final class PushSwitchProvider extends PushSwitchInteractorImpl {
    private Context context;

    private PushSwitchProvider(Context context) {
        this.context = context;
        initDependencies();
    }

    private void initDependencies() {
        requestSender = PushSwitchRequestProvider.getInstance(context);
        requestParams = RequestParamsFactory.create(context);
        asyncRunner = ContextTaskQueue.create(context);
        // Only a FragmentActivity fills activity, which is the context handed to each
        // PushSwitchTask; other Context types leave it null and log a warning.
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        } else {
            Log.w("PushSwitchInteractorImp",
                    "Due to Context class " + context.getClass().getSimpleName() + ", the @RootContext FragmentActivity won't be populated");
        }
    }

    public static PushSwitchProvider create(Context context) {
        return new PushSwitchProvider(context);
    }
}
