/*
 * Produces a ready PurchaseCallThree. The private constructor stores the Context and assigns
 * license, ids, cache and context from it, then calls createApi(). Each instance gets its own new
 * RequestParamsFactory.
 */
package com.weltedor.weltedor.model.request.purchase;

import android.content.Context;

import com.weltedor.weltedor.data.network.ApiClient;
import com.weltedor.weltedor.model.params.RequestParamsFactory;
import com.weltedor.weltedor.data.urls.ContextApiUrls;

public final class PurchaseFactoryThree extends PurchaseCallThree {

  private Context appContext;

  private PurchaseFactoryThree(Context appContext) {
    this.appContext = appContext;
    initPurchaseCall();
  }

  public static PurchaseFactoryThree create(Context context) {
    return new PurchaseFactoryThree(context);
  }

  /**
   * The fields are assigned before createApi() runs.
   */
  private void initPurchaseCall() {
    license = RequestParamsFactory.create(appContext);
    ids = ContextApiUrls.create(appContext);
    cache = ApiClient.getInstance(appContext);
    context = appContext;
    createApi();
  }
}
