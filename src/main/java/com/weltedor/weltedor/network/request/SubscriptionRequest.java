package com.weltedor.weltedor.network.request;

import com.weltedor.weltedor.model.request.CallRequest;

import retrofit2.Call;

/**
 * Loads the user agreement: its markdown text and its version.
 */
public class SubscriptionRequest extends CallRequest {

    @Override
    protected Call createCall() {
        // Despite the class name, this fetches the agreement URL.
        String url = ids.getAgreementUrl();
        return api.getAgreement(url, license.build());
    }
}
