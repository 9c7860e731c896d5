/*
 * Fallback descriptor for throwables ErrorMapper does not recognise. Both strings come from app
 * resources, the message through App.getString and the title through its Resources.
 */
package com.weltedor.weltedor.errorbuilder.source.api;

import com.weltedor.weltedor.R;
import com.weltedor.weltedor.app.App;
import com.weltedor.weltedor.errorbuilder.source.api.base.ApiErrorBase;

public class ServerUnreachableError extends ApiErrorBase {
    @Override
    public String getMessage() {
        return App.getInstance().getString(R.string.serverUnreachableErrorMessage);
    }

    @Override
    public String getTitle() {
        return App.getInstance().getResources().getString(R.string.serverUnreachableErrorHeader);
    }
}
