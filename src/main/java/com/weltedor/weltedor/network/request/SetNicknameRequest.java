package com.weltedor.weltedor.network.request;

import com.weltedor.weltedor.model.request.CallRequest;

import retrofit2.Call;

/**
 * Gives a followed profile (pid) a new name (nickname).
 */
public class SetNicknameRequest extends CallRequest {

    @Override
    protected Call createCall() {
        // Both pid and nickname must be in the params.
        String url = ids.getSetNicknameUrl();
        return api.setNickname(url, license.build());
    }
}
