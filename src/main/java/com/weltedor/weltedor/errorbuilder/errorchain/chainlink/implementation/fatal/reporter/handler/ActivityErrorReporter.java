/*
 * Turns a fatal error into a report, shows it in ErrorActivity and then ends the process. The
 * inherited handle calls buildReport first, which stores the report in the shared field. It then
 * calls present, which reads that field to start the activity and then exits.
 */
package com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.fatal.reporter.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.weltedor.weltedor.helper.CachedSessionInfo;
import com.weltedor.weltedor.helper.ElapsedTimer;
import com.weltedor.weltedor.helper.SessionInfo;
import com.weltedor.weltedor.app.App;
import com.weltedor.weltedor.errorbuilder.source.ErrorDescriptor;
import com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.fatal.reporter.gui.ErrorActivity;
import com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.fatal.reporter.model.Report;
import com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.fatal.reporter.model.ReportBuilder;

import java.util.Calendar;

public class ActivityErrorReporter extends BaseFatalReporter {

    /**
     * Uses the application context from App and attaches the cached session's user id and name to
     * the report.
     */
    private void launchErrorActivity(Report report) {
        Context context = App.getInstance().getApplicationContext();
        SessionInfo sessionInfo = CachedSessionInfo.getInstance(context);
        Intent intent = ErrorActivity
                .createIntent(context, report, sessionInfo.getUserId(), sessionInfo.getUserName());
        // Any failure to start the activity is swallowed, so present still reaches the exit call.
        try {
            context.startActivity(intent);
        } catch (Throwable t) {
        }
    }

    @Override
    protected Report buildReport(ErrorDescriptor errorDescriptor) {
        // The time is taken when the report is built; memory figures are in megabytes, since
        // FatalReport prints them with an MB suffix.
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
        launchErrorActivity(report);
        // Runs after the start request and ends the process with status 0, whether or not the
        // activity could be started.
        System.exit(0);
    }
}
