/*
 * Uploads fatal reports and falls back to disk: present sends the report built by handle and, if
 * that upload fails, writes it through save. sendStoredReports later reads every file that
 * ReportDirectory lists and uploads each one. A file is deleted only after a response arrives, so
 * files whose upload fails stay for a later call. All uploads go through AppUploadTask, whose
 * callbacks choose between saving, keeping and deleting.
 */
package com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.fatal.reporter.handler;

import android.os.Process;

import com.weltedor.weltedor.helper.ElapsedTimer;
import com.weltedor.weltedor.errorbuilder.source.ErrorDescriptor;
import com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.fatal.reporter.model.Report;
import com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.fatal.reporter.model.ReportBuilder;
import com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.fatal.reporter.storage.ReportDirectory;
import com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.fatal.reporter.storage.ReportFileIo;
import com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.fatal.reporter.storage.ReportFileStore;
import com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.fatal.reporter.upload.AppUploadTask;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class StoredReportSender extends BaseFatalReporter {

    @Override
    protected Report buildReport(ErrorDescriptor errorDescriptor) {
        // Fills the same fields as the activity reporter: current time, the error, memory in
        // megabytes, elapsed time and process id.
        return new ReportBuilder()
                .setTime(Calendar.getInstance().getTime())
                .setErrorInfo(errorDescriptor)
                .setTotalRam(ElapsedTimer.getInstance().getTotalMemoryMb())
                .setAvailableRam(ElapsedTimer.getInstance().getFreeMemoryMb())
                .setActiveTime(ElapsedTimer.getInstance().getElapsedMillis())
                .setPid(Process.myPid())
                .build();
    }

    @Override
    protected void present() {
        // The text sent is the report's toString output, which holds the full stack trace and its
        // MD5.
        new AppUploadTask(report.toString()) {
            // Keeps the report on disk when the upload fails
            @Override
            public void onFailure() {
                save(report);
            }

            @Override
            public void onResponse(String responseText) {
            }
        }.upload();
    }

    /**
     * Uploads the stored text as it was read; the empty failure handler leaves the file in place.
     */
    protected void sendFile(File file) {
        ReportFileIo reportFileIo = new ReportFileIo();
        String reportText = reportFileIo.readText(file);
        new AppUploadTask(reportText) {
            @Override
            public void onFailure() {
            }

            // Removes the stored report once it has been uploaded
            @Override
            public void onResponse(String responseText) {
                ReportFileStore reportFileStore = new ReportFileStore();
                reportFileStore.deleteFile(file);
            }
        }.upload();
    }

    public final void sendStoredReports() {
        // Each file gets its own upload task with its own delete-on-response callback.
        for (File file : findReportFiles()) {
            sendFile(file);
        }
    }

    protected List<File> findReportFiles() {
        ReportDirectory reportDirectory = new ReportDirectory();
        // Wraps the directory listing in a fixed-size list view over the array.
        return Arrays.asList(reportDirectory.listReports());
    }

}
