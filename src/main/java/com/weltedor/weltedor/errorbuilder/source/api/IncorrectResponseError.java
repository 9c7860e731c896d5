/*
 * Descriptor that ErrorMapper builds from a ResponseBodyException, keeping that exception's body
 * string. Its title and message are fixed app resource strings, fetched through the App singleton
 * on every getter call.
 */
package com.weltedor.weltedor.errorbuilder.source.api;

import com.weltedor.weltedor.R;
import com.weltedor.weltedor.app.App;
import com.weltedor.weltedor.errorbuilder.source.api.base.ApiErrorBase;

public class IncorrectResponseError extends ApiErrorBase {

    private String response;

    public IncorrectResponseError(String response) {
        this.response = response;
    }

    @Override
    public String getMessage() {
        return App.getInstance().getResources().getString(R.string.incorrectResponseMessage);
    }

    @Override
    public String getTitle() {
        return App.getInstance().getResources().getString(R.string.incorrectResponseHeader);
    }
}
