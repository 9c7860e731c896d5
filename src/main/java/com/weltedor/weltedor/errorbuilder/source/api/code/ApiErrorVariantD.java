package com.weltedor.weltedor.errorbuilder.source.api.code;

import com.weltedor.weltedor.errorbuilder.source.api.ApiErrorDescriptor;
import com.weltedor.weltedor.model.status.ApiError;

/**
 * API error dispatched silently, like codes 1001 to 1005.
 */
public class ApiErrorVariantD extends ApiErrorDescriptor {

    public ApiErrorVariantD(ApiError apiError) {
        super(apiError);
    }
}
