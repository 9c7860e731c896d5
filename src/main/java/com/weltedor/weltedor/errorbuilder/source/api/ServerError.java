/*
 * Descriptor for a response status outside 2xx. The message is a fixed resource string. The title
 * passes the stored status code, for example 503, as the format argument of the header resource.
 */
package com.weltedor.weltedor.errorbuilder.source.api;

import com.weltedor.weltedor.R;
import com.weltedor.weltedor.app.App;
import com.weltedor.weltedor.errorbuilder.source.api.base.ApiErrorBase;

public class ServerError extends ApiErrorBase {

    private int httpCode;

    public ServerError(int code) {
        httpCode = code;
    }

    @Override
    public String getMessage() {
        return App.getInstance().getResources().getString(R.string.serverErrorMessage);
    }

    @Override
    public String getTitle() {
        return App.getInstance().getResources().getString(R.string.serverErrorHeader, httpCode);
    }
}
