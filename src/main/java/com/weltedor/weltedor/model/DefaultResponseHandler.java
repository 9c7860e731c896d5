package com.weltedor.weltedor.model;

import android.content.Context;

import com.weltedor.weltedor.model.response.BaseResponse;
import com.weltedor.weltedor.presenter.ErrorInfo;
import com.weltedor.weltedor.presenter.ResultCallback;

/**
 * Shows an error that happened outside a request, with its retry action.
 */
public class DefaultResponseHandler extends ResultCallback<BaseResponse> {

    public DefaultResponseHandler(Context context) {
        super(context);
    }

    /**
     * Both outcomes are dropped here; nothing is done with the data or the error.
     */
    @Override
    protected void onSuccess(BaseResponse data) {
    }

    @Override
    protected void onFailure(ErrorInfo info) {
    }
}
