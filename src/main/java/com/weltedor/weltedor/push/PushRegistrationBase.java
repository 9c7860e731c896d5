/*
 * Stores a new push token locally and sends it to the server in two requests. updateToken first
 * saves the token and its refresh time, then registerToken sends the token through pushApi. It
 * then adds the package name to the same params and sends them through deviceApi. The protected
 * fields are filled in by a subclass and must all be set before updateToken runs.
 */
package com.weltedor.weltedor.push;

import android.content.Context;

import com.weltedor.weltedor.presenter.ErrorInfo;
import com.weltedor.weltedor.presenter.ResultCallback;
import com.weltedor.weltedor.model.params.RequestParams;
import com.weltedor.weltedor.model.status.StatusResponse;
import com.weltedor.weltedor.model.simple.SimpleResponse;
import com.weltedor.weltedor.model.request.PushApi;
import com.weltedor.weltedor.model.request.device.DeviceCall;
import com.weltedor.weltedor.helper.DeviceInfo;

import java.util.Date;

public class PushRegistrationBase {

    protected Context context;

    protected PushApi pushApi;
    protected DeviceCall deviceApi;
    protected RequestParams requestParams;
    protected DeviceInfo deviceInfo;

    /**
     * Callback that does nothing on success or failure; registerToken constructs it with a null
     * context.
     */
    protected class TokenResponseHandler extends ResultCallback<SimpleResponse> {
        TokenResponseHandler(Context context) {
            super(context);
        }

        @Override
        protected void onSuccess(SimpleResponse responseObject) {
        }

        @Override
        protected void onFailure(ErrorInfo error) {
        }
    }

    private void saveToken(String token) {
        PushTokenStorage.saveToken(context, token);
        PushTokenStorage.saveRefreshTime(context, new Date());
    }

    private void registerToken(String token) {
        pushApi.setCallback(new TokenResponseHandler(null));
        // One RequestParams object serves both calls. pushToken is set before the push call, and
        // packageName is added to the same object only after that call has been started.
        requestParams.putParam("pushToken", token);
        pushApi.execute(requestParams);

        // Both outcomes of the device call are ignored.
        deviceApi.setCallback(new ResultCallback<StatusResponse>(context) {

            @Override
            protected void onSuccess(StatusResponse statusResponse) {

            }

            @Override
            protected void onFailure(ErrorInfo error) {

            }
        });
        requestParams.putParam("packageName", deviceInfo.getPackageName());
        deviceApi.execute(requestParams);
    }

    public void updateToken(String token) {
        saveToken(token);
        registerToken(token);
    }
}
