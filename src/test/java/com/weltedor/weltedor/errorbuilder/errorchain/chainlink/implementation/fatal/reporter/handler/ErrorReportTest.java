/*
 * Drives the fatal-error reporting path against the stub backend. A report is built from a wrapped
 * exception, and the reporter's launch step is invoked only to capture its intent. That intent
 * then starts ErrorActivity under Robolectric, and its dialog is read for the id the server
 * answered. The second test stops the server so uploads fail. It checks that the failed reports
 * land in the app's private "reports" directory, one of them under the report's hash, and then
 * runs App.onCreate again to flush them. The helpers share the test's server and app fields, and
 * openReportScreen returns only after the id view is visible, so callers may read it at once.
 */
package com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.fatal.reporter.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.weltedor.stub.BackendServer;
import com.weltedor.weltedor.R;
import com.weltedor.weltedor.app.App;
import com.weltedor.weltedor.errorbuilder.ErrorReporter;
import com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.fatal.reporter.gui.ErrorActivity;
import com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.fatal.reporter.model.Report;
import com.weltedor.weltedor.errorbuilder.source.NullErrorDescriptor;
import com.weltedor.weltedor.errorbuilder.source.wrapped.CauseOnlyError;
import com.weltedor.weltedor.helper.CachedSessionInfo;
import com.weltedor.weltedor.testing.Await;
import com.weltedor.weltedor.testing.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * A fatal error opens the report screen, which uploads the report to the server and shows the id
 * it answers; a report whose upload fails is kept on disk and sent at the next start. The
 * reporter's System.exit is not run: its intent is built by its own method, then started.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest {

    /**
     * Per test instance; the tests read its log of reports and requests, and the second test stops
     * it and calls BackendServer.get() before the kept reports are sent.
     */
    private final BackendServer server = TestBackend.start();
    private final App app = (App) RuntimeEnvironment.getApplication();

    /**
     * Calls the reporter's own launchErrorActivity so the intent is built as in a real crash;
     * setAccessible lets the call reach it whatever its visibility, and the intent is then taken
     * from the shadow application's queue of started activities instead of running.
     */
    private Intent reportScreenIntent(ActivityErrorReporter reporter, Report report) throws Exception {
        Method launch = ActivityErrorReporter.class.getDeclaredMethod("launchErrorActivity", Report.class);
        launch.setAccessible(true);
        launch.invoke(reporter, report);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The cast fails if the id names a view that is not a TextView.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * The id view turning visible marks the end of the upload attempt, whether it succeeded or
     * failed, so callers can assert on the shown id straight away.
     */
    private ErrorActivity openReportScreen(Report report) throws Exception {
        Intent intent = reportScreenIntent(new ActivityErrorReporter(), report);
        ErrorActivity activity = Robolectric.buildActivity(ErrorActivity.class, intent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Await.until(() -> dialog.findViewById(R.id.errorIdTextview).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void aFatalErrorOpensTheReportScreenWhichShowsTheIdTheServerGave() throws Exception {
        TestBackend.logIn(app);
        // A fixed pid lets the report's "PID" line be checked as 4321.
        ShadowProcess.setPid(4321);
        ActivityErrorReporter reporter = new ActivityErrorReporter();
        // Built before the intent so its hash and text can be compared with what the screen shows
        // and what the server got.
        Report report = reporter.buildReport(new NullErrorDescriptor(new IllegalStateException("boom")));

        Intent intent = reportScreenIntent(reporter, report);
        assertEquals(ErrorActivity.class.getName(), intent.getComponent().getClassName());
        // Masking keeps only NEW_TASK and CLEAR_TASK, so any other flags the reporter adds do not
        // affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                intent.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

        ErrorActivity activity = Robolectric.buildActivity(ErrorActivity.class, intent).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // These texts are set before the upload ends, so they are read without waiting.
        assertEquals("Error report: ", text(dialog, R.id.errorIdHelper));
        assertEquals("Hash: " + report.getHash(), text(dialog, R.id.hashInfo));
        assertEquals("Something went wrong. Please write to support and give them the report number above.",
                text(dialog, R.id.messageInfo));

        Await.until(() -> dialog.findViewById(R.id.errorIdTextview).getVisibility() == View.VISIBLE);
        // The server's list is indexed from zero while the ids it answers start at one: the report
        // at index 0 shows as "1", hence index + 1 below.
        int index = server.reports().indexOf(report.toString());
        assertTrue(report.toString().startsWith("Fatal  = true\n"));
        assertTrue(report.toString().contains("Cause  = java.lang.IllegalStateException: boom\n\tat "));
        assertTrue(report.toString().contains("PID    = 4321\n"));
        assertEquals(String.valueOf(index + 1), text(dialog, R.id.errorIdTextview));
        // The same index is used on the request log, which pairs this upload's form fields with
        // its report text.
        Map<String, String> sent = server.requests("report").get(index);
        assertEquals(String.valueOf(server.lastUserId()), sent.get("userId"));
        assertEquals(CachedSessionInfo.getInstance(app).getUserName(), sent.get("uhash"));
        // The progress bar is hidden again once the id is shown.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.progressBar).getVisibility());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A short idle wait lets the click be handled before isFinishing is checked.
        Await.idle(50);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reportsWhoseUploadFailsAreKeptAndSentAtTheNextStart() throws Exception {
        ShadowProcess.setPid(4321);
        Report fatal = new ActivityErrorReporter()
                .buildReport(new NullErrorDescriptor(new IllegalStateException("offline")));
        // This is the app's private directory where reports that failed to upload are kept, one
        // file each.
        File reports = app.getDir("reports", Context.MODE_PRIVATE);
        // With the server down, both uploads below fail.
        server.stop();
        try {
            openReportScreen(fatal);
            // "-1" is what the screen shows when the upload failed.
            assertEquals("-1", text(ShadowDialog.getLatestDialog(), R.id.errorIdTextview));
            // a failure that is only reported, with no screen
            new ErrorReporter().reportInBackground(new CauseOnlyError(new IllegalArgumentException("thumbnail")));
            // Two files: the fatal report and the background one, both kept after failing.
            Await.until(() -> reports.list().length == 2);
        } finally {
            // This sits in finally so the backend is back for the rest of the test even if an
            // assertion above fails.
            BackendServer.get();
        }
        assertTrue(new File(reports, fatal.getHash()).exists());

        // Running onCreate again acts as the next start: the kept files are sent, and the
        // directory empties as each one is removed.
        app.onCreate();

        Await.until(() -> reports.list().length == 0);
        assertTrue(server.reports().contains(fatal.toString()));
        // The background report is found by its cause text; it is marked non-fatal but carries the
        // same PID.
        String other = server.reports().stream().filter(r -> r.contains("thumbnail")).findFirst().get();
        assertTrue(other.startsWith("Fatal  = false\n"));
        assertTrue(other.contains("Cause  = java.lang.IllegalArgumentException: thumbnail\n\tat "));
        assertTrue(other.contains("PID    = 4321\n"));
    }
}
