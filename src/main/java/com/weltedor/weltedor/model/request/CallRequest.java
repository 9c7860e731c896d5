package com.weltedor.weltedor.model.request;

import android.content.Context;

import com.weltedor.weltedor.data.network.ApiService;
import com.weltedor.weltedor.data.network.BaseApiClient;
import com.weltedor.weltedor.data.urls.SupportInfoProvider;
import com.weltedor.weltedor.errorbuilder.source.wrapped.BodyNullException;
import com.weltedor.weltedor.model.params.RequestParams;
import com.weltedor.weltedor.model.response.BaseResponse;
import com.weltedor.weltedor.presenter.ResultCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base of every request: the factories fill the fields, subclasses build the Retrofit call, and the
 * outcome reaches the ResultCallback on the main thread.
 */
public abstract class CallRequest {

  /**
   * Filled by the subclass factories; a subclass used without them has null fields and fails in
   * execute or createApi.
   */
  protected RequestParams license;
  protected SupportInfoProvider ids;
  protected BaseApiClient cache;
  protected Context context;
  protected ApiService api;

  private ResultCallback callback;
  private Call call;

  protected void createApi() {
    api = cache.create(ApiService.class);
  }

  /**
   * Called once per execute, so each send builds a fresh call from the params current then.
   */
  protected abstract Call createCall();

  public CallRequest setCallback(ResultCallback callback) {
    this.callback = callback;
    return this;
  }

  /**
   * Sends the request with the given params, or with its own when they are null. The callback set
   * at this moment gets the result.
   */
  @SuppressWarnings("unchecked")
  public void execute(RequestParams params) {
    // Non-null params replace the stored ones for this and every later execute.
    if (params != null) {
      license = params;
    }
    // Runs on every execute, on whichever params object is current, including one already sent
    // before.
    license.addCommonParams();
    // Captured now, so a later setCallback does not redirect this request's result.
    final ResultCallback target = callback;
    // Overwrites the previous call, so cancel only reaches the latest send.
    call = createCall();
    call.enqueue(new Callback() {
      @Override
      public void onResponse(Call call, Response response) {
        // With no callback or after cancel the answer is dropped.
        if (target == null || call.isCanceled()) {
          return;
        }
        BaseResponse body = (BaseResponse) response.body();
        // An HTTP error, or a body whose success flag is false, goes to handleResponse; the
        // success flag is only checked when a body exists.
        if (!response.isSuccessful() || (body != null && !body.isSuccess())) {
          target.handleResponse(response);
        } else if (body == null) {
          // HTTP success with no body is turned into an error, not passed on as a null result.
          target.handleThrowable(new BodyNullException(1));
        } else {
          target.handleResult(body);
        }
      }

      @Override
      public void onFailure(Call call, Throwable t) {
        // Network or parsing failures; dropped after cancel or with no callback.
        if (target != null && !call.isCanceled()) {
          target.handleThrowable(t);
        }
      }
    });
  }

  public void cancel() {
    if (call != null) {
      call.cancel();
    }
  }
}
