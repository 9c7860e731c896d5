/*
 * Failure details handed to ResultCallback.onFailure. Thrown exceptions set only the throwable,
 * and failed responses set only the ApiError model, which is also null when there was no body. The
 * setters return this for chaining.
 */
package com.weltedor.weltedor.presenter;

import com.weltedor.weltedor.model.status.ApiError;

public class ErrorInfo {
    private ApiError model;
    private Throwable throwable;

    public ErrorInfo setModel(ApiError model) {
        this.model = model;
        return this;
    }

    public ErrorInfo setThrowable(Throwable throwable) {
        this.throwable = throwable;
        return this;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public ApiError getModel() {
        return model;
    }
}
