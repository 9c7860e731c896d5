/*
 * Descriptor that ErrorMapper returns for EmptyMessageException. It has no cause, and each getter
 * reads its string from app resources through the App singleton.
 */
package com.weltedor.weltedor.errorbuilder.source.api;

import com.weltedor.weltedor.R;
import com.weltedor.weltedor.app.App;
import com.weltedor.weltedor.errorbuilder.source.api.base.ApiErrorBase;

public class ConnectionError extends ApiErrorBase {
    @Override
    public String getMessage() {
        return App.getInstance().getApplicationContext().getResources().getString(R.string.checkYourConnection);
    }

    @Override
    public String getTitle() {
        return App.getInstance().getApplicationContext().getResources().getString(R.string.connectionError);
    }
}
