/*
 * Type that ErrorMapper uses for API code 1001; its text comes unchanged from the wrapped
 * ApiError.
 */
package com.weltedor.weltedor.errorbuilder.source.api.code;

import com.weltedor.weltedor.errorbuilder.source.api.ApiErrorDescriptor;
import com.weltedor.weltedor.model.status.ApiError;

public class ApiCode1001Error extends ApiErrorDescriptor {

    public ApiCode1001Error(ApiError apiError) {
        super(apiError);
    }
}
