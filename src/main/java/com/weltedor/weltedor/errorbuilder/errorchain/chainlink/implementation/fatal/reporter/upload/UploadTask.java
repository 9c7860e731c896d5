/*
 * Base for report uploads: it keeps the report text, and its inner ResponseCallback turns request
 * results into the two abstract outcomes. A result carrying an id ends in onResponse. A throwable,
 * a raw error response, an error body or a failure report all end in onFailure. Subclasses
 * implement upload to send reportText and register this callback.
 */
package com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.fatal.reporter.upload;

import android.content.Context;

import com.weltedor.weltedor.presenter.ErrorInfo;
import com.weltedor.weltedor.presenter.ResultCallback;
import com.weltedor.weltedor.model.response.BaseResponse;
import com.weltedor.weltedor.model.id.IdResponse;

import retrofit2.Response;

public abstract class UploadTask {

    protected String reportText;

    protected UploadTask(String reportText) {
        this.reportText = reportText;
    }

    public abstract void upload();

    public abstract void onFailure();

    public abstract void onResponse(String id);

    protected class ResponseCallback extends ResultCallback<IdResponse> {

        @Override
        protected void onFailure(ErrorInfo errorInfo) {
            UploadTask.this.onFailure();
        }

        /**
         * A body reported as an error counts as a failed upload.
         */
        protected void buildError(BaseResponse body) {
            UploadTask.this.onFailure();
        }

        public ResponseCallback(Context context) {
            super(context);
        }

        /**
         * Left empty: successful results reach onResponse through handleResult instead.
         */
        @Override
        protected void onSuccess(IdResponse body) {
        }

        public void handleId(IdResponse response) {
            // The id from the response body is what subclasses receive as responseText.
            UploadTask.this.onResponse(response.getId());
        }

        @Override
        public void handleThrowable(Throwable throwable) {
            UploadTask.this.onFailure();

        }

        @Override
        public void handleResponse(Response response) {
            UploadTask.this.onFailure();
        }

        @Override
        public void handleResult(IdResponse result) {
            handleId(result);
        }
    }

}
