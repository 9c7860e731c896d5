/*
 * Non-cancelable alert dialog for a fatal error. show builds it from the error_dialog layout,
 * wires the OK button and fills in a prompt, the report hash and a support message. The upload
 * code then drives it through showProgress, showErrorId or showUnknownErrorId, and
 * markUploadFinished. Pressing OK before markUploadFinished saves the report for later; in both
 * cases OK finishes the app's current activity.
 */
package com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.fatal.reporter.gui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weltedor.weltedor.R;
import com.weltedor.weltedor.app.App;
import com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.fatal.reporter.model.Report;

public class ErrorReportDialog {
    /**
     * Null until show runs; every view method below looks its views up in it, so show must be
     * called first.
     */
    private AlertDialog dialog;

    private Report report;
    /**
     * Starts false and is set only by markUploadFinished; onOkClicked reads it to decide whether
     * the report still needs saving.
     */
    private boolean uploadFinished;
    private Context context;

    public ErrorReportDialog(Context context, Report report) {
        this.context = context;
        this.report = report;
    }

    private void onOkClicked(DialogInterface dialog, int which) {
        // The upload has not finished yet, so the report is stored for later
        if (!uploadFinished)
            App.getInstance().getReportStorage().save(report);

        // The dialog holds only a Context, so the activity to close is taken from the app.
        Activity currentActivity = App.getInstance().getCurrentActivity();

        currentActivity.finish();
    }

    private AlertDialog.Builder createDialogBuilder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Together with setCanceledOnTouchOutside(false) in show, neither Back nor a tap outside
        // dismisses the dialog, which leaves the OK button and its save-and-finish handler as the
        // way out.
        builder.setCancelable(false);
        builder.create();
        builder.setView(R.layout.error_dialog);

        return builder;
    }

    /**
     * Runs only after builder.show(), because the layout's views can be found in the dialog only
     * once it is shown. Each view is null-checked, so a layout that lacks one of them is still
     * filled in as far as possible.
     */
    private void fillInfo() {
        TextView errorIdHelper = dialog.findViewById(R.id.errorIdHelper);
        TextView hashInfo = dialog.findViewById(R.id.hashInfo);
        TextView messageInfo = dialog.findViewById(R.id.messageInfo);

        String errorIdHelperText = App.getInstance().getResources().getString(R.string.fatalErrorMessage) + ": ";
        if (errorIdHelper != null)
            errorIdHelper.setText(errorIdHelperText);

        String hashInfoText = App.getInstance().getResources().getString(R.string.hash) + ": " + report.getHash();
        if (hashInfo != null)
            hashInfo.setText(hashInfoText);

        if (messageInfo != null)
            messageInfo.setText(App.getInstance().getResources().getString(R.string.write_to_support));
    }

    public void show() {
        AlertDialog.Builder builder = createDialogBuilder();

        builder.setPositiveButton(App.getInstance().getResources().getString(R.string.okWithCapital), (dialog, which) -> onOkClicked(dialog, which));
        dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);

        fillInfo();
    }

    /**
     * Reveals the id text and hides the spinner. INVISIBLE keeps the spinner's space in the
     * layout, so the surrounding views do not move.
     */
    public void showErrorId(String reportId) {
        ProgressBar progressBar = dialog.findViewById(R.id.progressBar);
        TextView report_id_view = dialog.findViewById(R.id.errorIdTextview);

        if (report_id_view != null) {
            report_id_view.setVisibility(View.VISIBLE);
            report_id_view.setText(reportId);
        }

        if (progressBar != null)
            progressBar.setVisibility(View.INVISIBLE);
    }

    public void showProgress() {
        ProgressBar progressBar = dialog.findViewById(R.id.progressBar);

        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    public void showUnknownErrorId() {
        // "-1" stands in the id field when no id came back from the upload.
        showErrorId("-1");
    }

    public void markUploadFinished() {
        uploadFinished = true;
    }
}
