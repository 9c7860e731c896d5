/*
 * Type that ErrorMapper uses for both codes 1100 and 1101; its text comes from the wrapped
 * ApiError.
 */
package com.weltedor.weltedor.errorbuilder.source.api.code;

import com.weltedor.weltedor.errorbuilder.source.api.ApiErrorDescriptor;
import com.weltedor.weltedor.model.status.ApiError;

public class ApiCode1100Error extends ApiErrorDescriptor {

    public ApiCode1100Error(ApiError apiError) {
        super(apiError);
    }
}
