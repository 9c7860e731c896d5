/*
 * Binds BillingManager to an Android Context. The private constructor, reached through create(),
 * stores the context and fills every collaborator from factories that take it. The activity field
 * is set only when the context is an Activity; otherwise a warning is logged. initClient() runs
 * last, so the billing client is built after activity has been decided.
 */
package com.weltedor.weltedor.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.weltedor.weltedor.data.network.ApiClient;
import com.weltedor.weltedor.model.params.RequestParamsFactory;
import com.weltedor.weltedor.model.request.purchase.PurchaseFactoryThree;
import com.weltedor.weltedor.model.request.purchase.PurchaseFactoryOne;
import com.weltedor.weltedor.model.request.purchase.PurchaseFactoryFour;
import com.weltedor.weltedor.model.request.purchase.PurchaseFactoryFive;
import com.weltedor.weltedor.async.ContextTaskQueue;

public final class ContextBillingManager extends BillingManager {
    private Context context;

    private ContextBillingManager(Context context) {
        this.context = context;
        init();
    }

    public static ContextBillingManager create(Context context) {
        return new ContextBillingManager(context);
    }

    private void init() {
        authApi = ApiClient.getInstance(context);
        submitter = PurchaseFactoryFive.create(context);
        restoreService = PurchaseFactoryFour.create(context);
        accessService = PurchaseFactoryOne.create(context);
        productPurchaseService = PurchaseFactoryThree.create(context);
        asyncRunner = ContextTaskQueue.create(context);
        sessionStore = RequestParamsFactory.create(context);
        // A non-Activity context leaves activity null, and that null then reaches initClient and
        // every ResultCallback.
        if (context instanceof Activity) {
            this.activity = ((Activity) context);
        } else {
            Log.w("BillingManager_", "Due to Context class " + context.getClass().getSimpleName() + ", the @RootContext Activity won't be populated");
        }
        initClient();
    }

}
