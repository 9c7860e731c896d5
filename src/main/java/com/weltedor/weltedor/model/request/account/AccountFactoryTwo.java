package com.weltedor.weltedor.model.request.account;

import android.content.Context;

import com.weltedor.weltedor.data.network.ApiClient;
import com.weltedor.weltedor.model.params.RequestParamsFactory;
import com.weltedor.weltedor.data.urls.ContextApiUrls;

public final class AccountFactoryTwo extends AccountCallTwo {

  private Context appContext;

  private AccountFactoryTwo(Context appContext) {
    this.appContext = appContext;
    initAccountCall();
  }

  public static AccountFactoryTwo create(Context context) {
    return new AccountFactoryTwo(context);
  }

  private void initAccountCall() {
    license = RequestParamsFactory.create(appContext);
    ids = ContextApiUrls.create(appContext);
    cache = ApiClient.getInstance(appContext);
    context = appContext;
    createApi();
  }
}
