/*
 * Sends report text with a caller-supplied context and one extra user id pair. upload sets a
 * ResponseCallback on the queue and fills the same three parameters as AppUploadTask. It then adds
 * key and value through addUserIds and executes the request. Subclasses decide what a response or
 * a failure means.
 */
package com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.fatal.reporter.upload;

import android.content.Context;

import com.weltedor.weltedor.helper.DeviceInfoImpl;
import com.weltedor.weltedor.model.request.RequestQueue;
import com.weltedor.weltedor.model.params.RequestParams;
import com.weltedor.weltedor.model.params.RequestParamsFactory;

public abstract class ReportUploader extends UploadTask {

    private final Context context;
    private final String key;
    private final String value;

    /**
     * key and value are passed unchanged to addUserIds when the upload runs.
     */
    public ReportUploader(Context context, String reportText, String key, String value) {
        super(reportText);
        this.context = context;
        this.key = key;
        this.value = value;
    }

    @Override
    public void upload() {
        RequestQueue requestQueue = RequestQueue.getInstance(context);
        // Each queue is new, so this upload keeps its own callback.
        requestQueue.setCallback(new ResponseCallback(context));
        DeviceInfoImpl deviceInfo = DeviceInfoImpl.create(context);
        String versionCode = deviceInfo.getVersionCode();
        String storeName = deviceInfo.getStoreName();

        RequestParams requestParams = RequestParamsFactory.create(context);
        requestParams.putParam("data1", reportText);
        requestParams.putParam("build", versionCode);
        requestParams.putParam("buildType", storeName);
        requestParams.addUserIds(key, value);

        requestQueue.execute(requestParams);
    }
}
