/*
 * Base for handling one API call's outcome. Subclasses implement onSuccess and onFailure, and the
 * caller routes each result to handleResult, handleResponse or handleThrowable. Failures are
 * mapped by ErrorMapper, wrapped by buildError and shown through ErrorDispatcher unless
 * setShowError(false) was called, and then onFailure runs. Setters should be applied before a
 * result arrives, because buildError reads the checker and loading provider at that moment.
 */
package com.weltedor.weltedor.presenter;

import android.content.Context;

import com.weltedor.weltedor.model.response.BaseResponse;
import com.weltedor.weltedor.errorbuilder.ErrorDispatcher;
import com.weltedor.weltedor.errorbuilder.info.ErrorDisplayState;
import com.weltedor.weltedor.errorbuilder.mapper.ErrorMapper;
import com.weltedor.weltedor.errorbuilder.source.ErrorDescriptor;
import com.weltedor.weltedor.errorbuilder.source.api.code.ApiCode1002To1005Error;
import com.weltedor.weltedor.errorbuilder.source.data.ApiDataErrorDescriptor;
import com.weltedor.weltedor.ui.common.callback.TaskCallback;
import com.weltedor.weltedor.ui.common.loading.LoadingHost;

import retrofit2.Response;

public abstract class ResultCallback<O extends BaseResponse> {

    private ContentChecker contentChecker;
    private LoadingHost loadingProvider;
    private TaskCallback loadingState;
    private ErrorMapper errorFactory = new ErrorMapper();
    /**
     * Starts true and keeps the last answer from the checker. With no checker, or for an
     * ApiCode1002To1005Error, the previous value is reused, so errors are cancelable by default.
     */
    private boolean contentAvailable = true;
    private boolean showError = true;
    private Context context;

    public ResultCallback(Context context) {
        this.context = context;
    }

    public Context getCallbackContext() {
        return context;
    }

    public ResultCallback<O> setContentChecker(ContentChecker contentChecker) {
        this.contentChecker = contentChecker;
        return this;
    }

    public ResultCallback<O> setLoadingProvider(LoadingHost loadingProvider) {
        this.loadingProvider = loadingProvider;
        return this;
    }

    /**
     * Replaces any earlier loading provider with one whose callback runs retryAction on success;
     * failure and dismissal do nothing. A later setLoadingProvider call overrides it in turn.
     */
    public ResultCallback<O> setRetryAction(Runnable retryAction) {
        setLoadingProvider(new LoadingHost() {
            @Override
            public void onLoadingDismissed() {
                //do nothing
            }

            @Override
            public TaskCallback getCallback() {
                return new TaskCallback() {
                    @Override
                    public void onSuccess() {
                        retryAction.run();
                    }

                    @Override
                    public void onFailure() {
                        //do nothing
                    }
                };
            }
        });
        return this;
    }

    public ResultCallback<O> setShowError(boolean showError) {
        this.showError = showError;
        return this;
    }

    private ErrorDisplayState buildError(ErrorDescriptor descriptor) {
        ErrorDisplayState error = new ErrorDisplayState(descriptor);

        // вызываем контентчекер только для ошибок, которые не ApiCode1002To1005Error
        if (contentChecker != null && !(descriptor instanceof ApiCode1002To1005Error)) {
            contentAvailable = contentChecker.isContentAvailable();
        }

        if (loadingProvider != null) {
            loadingState = loadingProvider.getCallback();
        }

        // Cancelable mirrors content availability. For example, once the checker reports false the
        // error cannot be dismissed, and that false carries over to later errors until the checker
        // answers again.
        error.setCancelable(contentAvailable);
        error.setRetryCallback(loadingState);

        return error;
    }

    /**
     * Показываем обширную ошибку на экране
     * @param response Ответ сервера
     */
    private void showErrorIfNeeded(O response) {
        // Runs on successful results as well. Any notification the server attached is shown as an
        // ApiDataErrorDescriptor, whatever showError is set to.
        if (response.hasNotification()) {
            ErrorDescriptor descriptor = new ApiDataErrorDescriptor(response.getNotification());
            new ErrorDispatcher(context).dispatch(buildError(descriptor));
        }
    }

    protected abstract void onSuccess(O data);
    protected abstract void onFailure(ErrorInfo info);

    public void handleThrowable(Throwable t) {
        ErrorDescriptor descriptor = errorFactory.mapThrowable(t);

        if (showError) {
            new ErrorDispatcher(context).dispatch(buildError(descriptor));
        }

        onFailure(new ErrorInfo().setThrowable(t));
    }

    public void handleResponse(Response<? extends BaseResponse> response) {
        ErrorDescriptor descriptor = errorFactory.mapResponse(response);

        if (showError) {
            new ErrorDispatcher(context).dispatch(buildError(descriptor));
        }

        // The ApiError comes from the body when one was parsed; otherwise the model is null.
        onFailure(new ErrorInfo().setModel(response.body() != null ? response.body().getErrorModel() : null));
    }

    public void handleResult(O data) {
        // The notification is dispatched first, so onSuccess runs after the error display has been
        // requested.
        showErrorIfNeeded(data);
        onSuccess(data);
    }
}
