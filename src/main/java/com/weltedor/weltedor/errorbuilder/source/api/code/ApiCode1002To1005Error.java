/*
 * Type that ErrorMapper uses for codes 1002 through 1005; its title and message come from the
 * wrapped ApiError.
 */
package com.weltedor.weltedor.errorbuilder.source.api.code;

import com.weltedor.weltedor.errorbuilder.source.api.ApiErrorDescriptor;
import com.weltedor.weltedor.model.status.ApiError;

public class ApiCode1002To1005Error extends ApiErrorDescriptor {

    public ApiCode1002To1005Error(ApiError apiError) {
        super(apiError);
    }
}
