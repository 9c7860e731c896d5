/*
 * Builds the delete-profile call: the URL comes from ids and the form params from license.build().
 */
package com.weltedor.weltedor.api.request;

import com.weltedor.weltedor.model.request.CallRequest;

import retrofit2.Call;

/**
 * Stops following a profile (pid).
 */
public class DeleteProfileRequest extends CallRequest {

    @Override
    protected Call createCall() {
        String url = ids.getDeleteProfileUrl();
        return api.deleteProfile(url, license.build());
    }
}
