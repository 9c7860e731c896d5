package com.weltedor.weltedor.api.request;

import com.weltedor.weltedor.model.request.CallRequest;

import retrofit2.Call;

/**
 * Turns push notifications for a profile (pid) on or off (needPush 1 or 0).
 */
public class PushSwitchRequest extends CallRequest {

    /**
     * Posts license.build() as form fields to the push switch URL from ids.
     */
    @Override
    protected Call createCall() {
        String url = ids.getPushSwitchUrl();
        return api.switchPush(url, license.build());
    }
}
