/*
 * Exposes a server ApiError as a descriptor, with the message taken from the error's message and
 * the title from its header. ErrorMapper uses it for unlisted codes, and it is the parent of the
 * per-code classes.
 */
package com.weltedor.weltedor.errorbuilder.source.api;

import com.weltedor.weltedor.errorbuilder.source.ErrorMarker;
import com.weltedor.weltedor.errorbuilder.source.api.base.ApiErrorBase;
import com.weltedor.weltedor.model.status.ApiError;

public class ApiErrorDescriptor extends ApiErrorBase implements ErrorMarker {
    private ApiError apiError;

    public ApiErrorDescriptor(ApiError apiError) {
        super();
        this.apiError = apiError;
    }

    @Override
    public String getMessage() {
        return apiError.getMessage();
    }

    @Override
    public String getTitle() {
        return apiError.getHeader();
    }
}
