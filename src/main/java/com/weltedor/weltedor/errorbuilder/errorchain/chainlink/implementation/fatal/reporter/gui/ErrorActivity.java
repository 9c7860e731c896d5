/*
 * Shows a fatal-error screen that uploads a crash report and reports the outcome in a dialog.
 * createIntent packs the report and two user values into extras. onCreate reads them back, shows
 * an ErrorReportDialog and then calls sendReport. The upload callbacks write the server's report
 * id, or "-1" on failure, into that dialog and mark the upload finished; on failure the report is
 * also saved to the app's report storage.
 */
package com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.fatal.reporter.gui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.weltedor.weltedor.R;
import com.weltedor.weltedor.app.App;
import com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.fatal.reporter.model.Report;
import com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.fatal.reporter.upload.ReportUploader;
import com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.fatal.reporter.upload.UploadTask;

public class ErrorActivity extends AppCompatActivity {
    /**
     * Created in onCreate only when extras are present; sendReport and both upload callbacks use
     * it, so they depend on that step having run.
     */
    private ErrorReportDialog errorDialog;

    private String userId = null;
    private String uhash = null;

    public static Intent createIntent(Context context, Report report, String userId, String uhash) {
        Intent intent = new Intent(context, ErrorActivity.class);

        // NEW_TASK together with CLEAR_TASK starts this screen as the root of a fresh task, so
        // activities already in that task are removed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // onCreate reads each value back with the same key and casts it to the type stored here.
        intent.putExtra("report", report);
        intent.putExtra("userId", userId);
        intent.putExtra("uhash", uhash);

        return intent;
    }

    void sendReport(final Report report) {
        UploadTask uploadTask = new ReportUploader(this, report.toString(), userId, uhash) {
            @Override
            public void onFailure() {
                errorDialog.showUnknownErrorId();
                // Keep the report so it is not lost when the upload fails
                App.getInstance().getReportStorage().save(report);

                errorDialog.markUploadFinished();
            }

            @Override
            public void onResponse(String reportId) {
                errorDialog.showErrorId(reportId);

                errorDialog.markUploadFinished();
            }
        };

        // The spinner is made visible before the upload starts and stays visible until a callback
        // hides it through showErrorId.
        errorDialog.showProgress();

        uploadTask.upload();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            Report report = (Report) extras.get("report");

            userId = (String) extras.get("userId");
            uhash = (String) extras.get("uhash");

            errorDialog = new ErrorReportDialog(this, report);

            // The dialog has to be shown before sendReport, because showProgress and the callbacks
            // look up views inside the shown dialog.
            errorDialog.show();
            sendReport(report);
        }
    }
}
