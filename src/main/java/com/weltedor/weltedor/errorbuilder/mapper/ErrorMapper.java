/*
 * Turns network failures into error descriptors. mapThrowable classifies an exception thrown
 * during a call. mapResponse inspects a completed Retrofit response in a fixed order: HTTP status
 * first, then a notification in the body, then the body's success flag and its error code. The
 * class holds no state, so one instance can serve any number of calls.
 */
package com.weltedor.weltedor.errorbuilder.mapper;

import com.weltedor.weltedor.errorbuilder.source.ErrorDescriptor;
import com.weltedor.weltedor.errorbuilder.source.api.ApiErrorDescriptor;
import com.weltedor.weltedor.errorbuilder.source.api.ConnectionError;
import com.weltedor.weltedor.errorbuilder.source.api.IncorrectResponseError;
import com.weltedor.weltedor.errorbuilder.source.api.ServerError;
import com.weltedor.weltedor.errorbuilder.source.api.ServerUnreachableError;
import com.weltedor.weltedor.errorbuilder.source.api.code.ApiCode1000Error;
import com.weltedor.weltedor.errorbuilder.source.api.code.ApiCode1001Error;
import com.weltedor.weltedor.errorbuilder.source.api.code.ApiCode1002To1005Error;
import com.weltedor.weltedor.errorbuilder.source.api.code.ApiCode1100Error;
import com.weltedor.weltedor.errorbuilder.source.api.code.ApiCode1300Error;
import com.weltedor.weltedor.errorbuilder.source.data.ApiDataErrorDescriptor;
import com.weltedor.weltedor.data.network.exception.EmptyMessageException;
import com.weltedor.weltedor.data.network.exception.ResponseBodyException;
import com.weltedor.weltedor.model.response.BaseResponse;
import com.weltedor.weltedor.model.status.ApiError;

import retrofit2.Response;

public class ErrorMapper {

    /**
     * Only two exception types get specific descriptors. Any other throwable, including null
     * (instanceof is false for null), falls through to ServerUnreachableError.
     */
    public ErrorDescriptor mapThrowable(Throwable t) {
        if (t instanceof EmptyMessageException) {
            return new ConnectionError();
        }
        if (t instanceof ResponseBodyException) {
            return new IncorrectResponseError(((ResponseBodyException) t).getBody());
        }
        return new ServerUnreachableError();
    }

    /**
     * Returns null when the status is successful, the body has no notification and isSuccess is
     * true, so callers must treat null as no error. A successful status with a null body throws
     * NullPointerException at the first body() call.
     */
    public ErrorDescriptor mapResponse(Response<? extends BaseResponse> response) {
        if (!response.isSuccessful()) {
            // Any status outside 2xx becomes a ServerError carrying that status code; the body is
            // not read on this path.
            return new ServerError(response.code());
        } else {
            // The notification check comes first, so a body with both a notification and isSuccess
            // false yields an ApiDataErrorDescriptor rather than a code-based descriptor.
            if (response.body().hasNotification()) {
                return new ApiDataErrorDescriptor(response.body().getNotification());
            }
            if (!response.body().isSuccess()) {
                ErrorDescriptor descriptor;

                ApiError error = response.body().getErrorModel();
                // For example, 1101 maps to ApiCode1100Error and 1004 to ApiCode1002To1005Error.
                // An unlisted code such as 1200 maps to a plain ApiErrorDescriptor. Every branch
                // wraps the same ApiError.
                switch (error.getCode()) {
                    case 1000:
                        descriptor = new ApiCode1000Error(error);
                        break;
                    case 1001:
                        descriptor = new ApiCode1001Error(error);
                        break;
                    case 1100:
                    case 1101:
                        descriptor = new ApiCode1100Error(error);
                        break;
                    case 1300:
                        descriptor = new ApiCode1300Error(error);
                        break;
                    case 1002:
                    case 1003:
                    case 1004:
                    case 1005:
                        descriptor = new ApiCode1002To1005Error(error);
                        break;
                    default:
                        descriptor = new ApiErrorDescriptor(error);
                }

                return descriptor;
            }
        }
        return null;
    }
}
