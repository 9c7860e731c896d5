package com.weltedor.weltedor.errorbuilder.source.api.code;

import com.weltedor.weltedor.errorbuilder.source.api.ApiErrorDescriptor;
import com.weltedor.weltedor.model.status.ApiError;

/**
 * API error that offers the subscription, like codes 1001 to 1005.
 */
public class SubscriptionOfferError extends ApiErrorDescriptor {

    /**
     * Carries the server's code, header and message unchanged.
     */
    public SubscriptionOfferError(ApiError apiError) {
        super(apiError);
    }
}
