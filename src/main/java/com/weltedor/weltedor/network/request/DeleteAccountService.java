package com.weltedor.weltedor.network.request;

import com.weltedor.weltedor.model.request.CallRequest;

import retrofit2.Call;

/**
 * Deletes the user's account with all its profiles on the server.
 */
public class DeleteAccountService extends CallRequest {

    @Override
    protected Call createCall() {
        // Acts on the account the params identify.
        String url = ids.getDeleteAccountUrl();
        return api.deleteAccount(url, license.build());
    }
}
