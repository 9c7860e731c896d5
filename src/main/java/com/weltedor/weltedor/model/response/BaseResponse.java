/*
 * Abstract contract for server replies: a success test, an optional Notification, and an ApiError
 * describing a failure. StatusResponse implements it from parsed JSON.
 */
package com.weltedor.weltedor.model.response;

import com.weltedor.weltedor.model.status.ApiError;
import com.weltedor.weltedor.model.status.Notification;

public abstract class BaseResponse {

    public BaseResponse() {
        super();
    }

    public abstract boolean isSuccess();

    public abstract boolean hasNotification();

    public abstract ApiError getErrorModel();

    public abstract Notification getNotification();

}
