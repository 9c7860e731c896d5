/*
 * Shared base for the reply models. Gson fills the status, the error details and an optional
 * notification, and the BaseResponse methods read them.
 */
package com.weltedor.weltedor.model.status;

import com.google.gson.annotations.SerializedName;
import com.weltedor.weltedor.model.response.BaseResponse;

public class StatusResponse extends BaseResponse {

    @SerializedName("status")
    private String status;
    @SerializedName("errorCode")
    private int errorCode;
    @SerializedName("errorMsg")
    private String errorMessage;
    @SerializedName("errorHeader")
    private String errorHeader;
    @SerializedName("notification")
    private Notification notification;

    @Override
    public boolean isSuccess() {
        // The comparison ignores case, so "ok", "OK" and "Ok" all count as success; any other
        // status string is a failure.
        return status.equalsIgnoreCase("ok");
    }

    @Override
    public boolean hasNotification() {
        return notification != null;
    }

    @Override
    public ApiError getErrorModel() {
        // Builds a new ApiError on each call from the raw fields, even when the status is ok.
        return new ApiError(errorCode, errorHeader, errorMessage);
    }

    @Override
    public Notification getNotification() {
        return notification;
    }
}
