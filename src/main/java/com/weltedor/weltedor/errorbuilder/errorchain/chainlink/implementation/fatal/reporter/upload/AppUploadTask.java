/*
 * Sends report text using the application-wide context from App. upload registers a
 * ResponseCallback on the RequestQueue instance and builds request parameters from the report
 * text, the app's version code and its store name. It then executes the request. Subclasses supply
 * onFailure and onResponse.
 */
package com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.fatal.reporter.upload;

import com.weltedor.weltedor.helper.DeviceInfoImpl;
import com.weltedor.weltedor.app.App;
import com.weltedor.weltedor.model.request.RequestQueue;
import com.weltedor.weltedor.model.params.RequestParams;
import com.weltedor.weltedor.model.params.RequestParamsFactory;

public abstract class AppUploadTask extends UploadTask {

    protected AppUploadTask(String reportText) {
        super(reportText);
    }

    @Override
    public void upload() {
        RequestQueue requestQueue = RequestQueue.getInstance(App.getInstance().getApplicationContext());
        // The callback gets a null context, unlike ReportUploader; results are routed back to this
        // task's onFailure and onResponse.
        requestQueue.setCallback(new ResponseCallback(null));
        DeviceInfoImpl deviceInfo = DeviceInfoImpl.create(App.getInstance().getApplicationContext());
        String versionCode = deviceInfo.getVersionCode();
        String storeName = deviceInfo.getStoreName();

        RequestParams requestParams = RequestParamsFactory.create(App.getInstance().getApplicationContext());
        requestParams.putParam("data1", reportText);
        requestParams.putParam("build", versionCode);
        requestParams.putParam("buildType", storeName);
        requestQueue.execute(requestParams);
    }

}
