/*
 * Sends requests through ContextTaskQueue and CallTask from an OptionsActivity_, then reads both
 * the callback's outcome and any new dialog. The local HttpServer answers every path with
 * answerCode and answerBody, so a test sets the raw answer just before sending. send clears the
 * outcome, notes the latest dialog, enqueues the task, and waits until a Recorder stores either a
 * response or an ErrorInfo. It returns the dialog shown since then, or null. The title, message
 * and button helpers read that dialog, and button treats a missing or hidden button as absent.
 */
package com.weltedor.weltedor.errorbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.weltedor.stub.BackendServer;
import com.weltedor.weltedor.R;
import com.weltedor.weltedor.async.ContextTaskQueue;
import com.weltedor.weltedor.async.task.CallTask;
import com.weltedor.weltedor.data.network.ApiClient;
import com.weltedor.weltedor.model.id.IdResponse;
import com.weltedor.weltedor.model.params.RequestParams;
import com.weltedor.weltedor.model.params.RequestParamsFactory;
import com.weltedor.weltedor.model.pid.PidResponse;
import com.weltedor.weltedor.model.request.CallRequest;
import com.weltedor.weltedor.model.request.account.TelegramAccountFactory;
import com.weltedor.weltedor.model.response.BaseResponse;
import com.weltedor.weltedor.presenter.ErrorInfo;
import com.weltedor.weltedor.presenter.ResultCallback;
import com.weltedor.weltedor.testing.Await;
import com.weltedor.weltedor.testing.TestBackend;
import com.weltedor.weltedor.ui.options.OptionsActivity_;
import com.weltedor.weltedor.ui.options.SubscriptionActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;

/**
 * A failed request or a server notice shows its dialog: ResultCallback, ErrorMapper,
 * ErrorDispatcher and the chain, hosted by the options screen. Error codes the replacement server
 * never sends, unreadable answers, HTTP errors and notices come from a small HTTP server of this
 * test, reached by a real request (CallRequest and ApiClient) to its address.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorDialogTest {

    /**
     * Answers the request that goes to the backend rather than to the local server.
     */
    private final BackendServer server = TestBackend.start();
    private HttpServer local;
    /**
     * Volatile because the HttpServer handler reads these on its own thread while the test thread
     * writes them.
     */
    private volatile int answerCode;
    private volatile String answerBody;
    private OptionsActivity_ activity;

    /**
     * Written by the Recorder and polled by send. Null means no outcome has arrived yet.
     */
    private final AtomicReference<Object> outcome = new AtomicReference<>();
    /**
     * Counts how many times a retry action has run.
     */
    private final AtomicInteger retries = new AtomicInteger();

    /**
     * Stores the success data or the ErrorInfo in outcome. Whether a dialog appears is left to
     * ResultCallback.
     */
    private class Recorder<O extends BaseResponse> extends ResultCallback<O> {
        Recorder(Context context) {
            super(context);
        }

        @Override
        protected void onSuccess(O data) {
            outcome.set(data);
        }

        @Override
        protected void onFailure(ErrorInfo info) {
            outcome.set(info);
        }
    }

    /** The report upload call, sent to this test's server. */
    private static class LocalCall extends CallRequest {
        /**
         * The full address of the local server, passed to api.sendReport.
         */
        private final String url;

        LocalCall(Context context, String url) {
            // The inherited fields are filled before createApi runs.
            license = RequestParamsFactory.create(context);
            cache = ApiClient.getInstance(context);
            this.context = context;
            this.url = url;
            createApi();
        }

        @Override
        protected Call createCall() {
            return api.sendReport(url, license.build());
        }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the address is built.
        local = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        local.createContext("/", exchange -> {
            // The body is read on each exchange, so the answer set just before a request is the
            // one sent.
            byte[] bytes = answerBody.getBytes(StandardCharsets.UTF_8);
            // An empty body passes length 0, which HttpServer treats as a chunked body of any
            // length. Closing the stream right away still sends no bytes.
            exchange.sendResponseHeaders(answerCode, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        local.start();
        activity = Robolectric.buildActivity(OptionsActivity_.class).setup().get();
    }

    @After
    public void tearDown() {
        local.stop(0);
    }

    private AlertDialog requestLocal(int code, String body, ResultCallback<IdResponse> callback) {
        answerCode = code;
        answerBody = body;
        // The address is built from the port the server actually got.
        return send(new LocalCall(activity, "http://127.0.0.1:" + local.getAddress().getPort() + "/call"),
                callback, null);
    }

    private AlertDialog send(CallRequest request, ResultCallback<?> callback, RequestParams params) {
        // Clearing the outcome first means the wait can only end on this request's result.
        outcome.set(null);
        Dialog before = ShadowDialog.getLatestDialog();
        request.setCallback(callback);
        ContextTaskQueue.create(activity).enqueue(new CallTask(request, params));
        Await.until(() -> outcome.get() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Identity with the earlier latest dialog means no dialog was shown, and then null is
        // returned.
        return dialog == before ? null : (AlertDialog) dialog;
    }

    private static String error(int code) {
        // For example, error(1001) gives errorCode 1001, header "Header 1001" and message "Message
        // 1001".
        return "{\"status\":\"error\",\"errorCode\":" + code + ",\"errorHeader\":\"Header " + code
                + "\",\"errorMsg\":\"Message " + code + "\"}";
    }

    private static String notice(int act, String more) {
        // more is added inside the notification object, so it must start with a comma or be empty.
        return "{\"status\":\"ok\",\"id\":\"7\",\"notification\":{\"act\":" + act + ",\"header\":\"Update\","
                + "\"msg\":\"A new version is out.\",\"button\":\"Download\",\"url\":\"http://127.0.0.1:8090/support\""
                + more + "}}";
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String button(AlertDialog dialog, int which) {
        Button button = dialog.getButton(which);
        // A hidden button counts as missing, so assertNull covers both cases.
        return button == null || button.getVisibility() != View.VISIBLE ? null : button.getText().toString();
    }

    @Test
    public void aRequestTheServerRefusesShowsItsVerdictWithoutRetry() {
        // Logged in, with agreement accepted and an empty profileId, the server refuses with code
        // 1000. Its dialog has no retry button even though a retry action is set.
        TestBackend.logIn(activity);
        RequestParams params = RequestParamsFactory.create(activity);
        params.putParam("acceptedAgreement", "1");
        params.putParam("profileId", "");

        AlertDialog dialog = send(TelegramAccountFactory.create(activity),
                new Recorder<PidResponse>(activity).setRetryAction(retries::incrementAndGet), params);

        assertEquals(1000, ((ErrorInfo) outcome.get()).getModel().getCode());
        assertEquals("No profile", title(dialog));
        assertEquals("Enter the number or the id of the profile.", message(dialog));
        assertEquals("OK", button(dialog, AlertDialog.BUTTON_NEGATIVE));
        assertNull(button(dialog, AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void unreadableAnswersHttpErrorsAndNoServerShowTheirDialogs() throws Exception {
        // A 200 answer with an HTML body cannot be read. The positive button then runs the retry
        // action once.
        AlertDialog dialog = requestLocal(200, "<html>Service down</html>",
                new Recorder<IdResponse>(activity).setRetryAction(retries::incrementAndGet));
        assertEquals("Unexpected answer", title(dialog));
        assertEquals("The server sent an answer the app cannot read.", message(dialog));
        assertEquals("OK", button(dialog, AlertDialog.BUTTON_NEGATIVE));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Await.idle(50);
        assertEquals(1, retries.get());

        // A 500 answer with an empty body yields no model and offers no retry.
        dialog = requestLocal(500, "", new Recorder<>(activity));
        assertNull(button(dialog, AlertDialog.BUTTON_POSITIVE));
        assertEquals("Server error 500", title(dialog));
        assertEquals("The server could not handle the request. Try again later.", message(dialog));
        assertNull(((ErrorInfo) outcome.get()).getModel());

        // With the server stopped, the same address refuses the connection, so the answer values
        // no longer matter.
        local.stop(0);
        dialog = requestLocal(200, "", new Recorder<>(activity));
        assertEquals("Server unreachable", title(dialog));
        assertEquals("The server cannot be reached. Try again later.", message(dialog));
    }

    @Test
    public void theCodesThatCallForASubscriptionOfferSubscribe() {
        // Codes 1001 and 1002 show Subscribe in place of retry, even though a retry action is set.
        for (int code : new int[]{1001, 1002}) {
            AlertDialog dialog = requestLocal(200, error(code),
                    new Recorder<IdResponse>(activity).setRetryAction(retries::incrementAndGet));
            assertEquals("Header " + code, title(dialog));
            assertEquals("Message " + code, message(dialog));
            assertEquals("OK", button(dialog, AlertDialog.BUTTON_NEGATIVE));
            assertEquals("Subscribe", button(dialog, AlertDialog.BUTTON_POSITIVE));
            // Each dialog is dismissed so that the next request's dialog is a new one.
            dialog.dismiss();
        }
        // None of these codes shows a positive button. The code is passed as the assertion
        // message.
        for (int code : new int[]{1000, 1100, 1102, 1300}) {
            AlertDialog dialog = requestLocal(200, error(code), new Recorder<>(activity));
            assertEquals("Message " + code, message(dialog));
            assertNull(String.valueOf(code), button(dialog, AlertDialog.BUTTON_POSITIVE));
            dialog.dismiss();
        }

        AlertDialog dialog = requestLocal(200, error(1002), new Recorder<>(activity));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Await.idle(50);
        assertEquals(SubscriptionActivity_.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Subscribe opens the subscription screen, and no retry ran at any point in this test.
        assertEquals(0, retries.get());
    }

    @Test
    public void aServerNoticeShowsItsDialogAndTheAnswerStillArrives() {
        // Even with setShowError(false), the notice dialog shows and the success data still
        // reaches the callback.
        AlertDialog dialog = requestLocal(200, notice(2, ",\"button2\":\"Later\""),
                new Recorder<IdResponse>(activity).setShowError(false));

        assertEquals("7", ((IdResponse) outcome.get()).getId());
        assertEquals("Update", title(dialog));
        assertEquals("A new version is out.", message(dialog));
        assertTrue(shadowOf(dialog).isCancelable());
        assertNull(button(dialog, AlertDialog.BUTTON_NEGATIVE));
        Button link = dialog.findViewById(R.id.urlButton);
        Button later = dialog.findViewById(R.id.urlButton2);
        assertEquals("Download", link.getText().toString());
        assertEquals("Later", later.getText().toString());

        // The first button opens the notice's url as a VIEW intent, and the second closes the
        // dialog.
        link.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:8090/support", view.getDataString());
        later.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void noticeActsAndTheInstalledPackageVariant() {
        // Act 1 shows only OK, cannot be cancelled or closed by an outside touch, and has no url
        // button.
        AlertDialog dialog = requestLocal(200, notice(1, ""), new Recorder<>(activity));
        assertEquals("OK", button(dialog, AlertDialog.BUTTON_NEGATIVE));
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        assertNull(dialog.findViewById(R.id.urlButton));
        dialog.dismiss();

        // Act 3 has no OK, shows the url button and hides the second button.
        dialog = requestLocal(200, notice(3, ""), new Recorder<>(activity));
        assertNull(button(dialog, AlertDialog.BUTTON_NEGATIVE));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.urlButton).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.urlButton2).getVisibility());
        dialog.dismiss();

        installWithLauncher("org.telegram.messenger", "5.1");
        String packages = ",\"payload\":{\"android\":{\"relevantPackage\":[{\"package\":\"com.whatsapp\","
                + "\"version\":\"1.0\"},{\"package\":\"org.telegram.messenger\",\"version\":\"%s\"}],"
                + "\"relevantPackageMessage\":\"Telegram is installed.\"}}";
        // A listed version of 5.0 against the installed 5.1 keeps the notice's own message. The
        // first listed package is not installed.
        dialog = requestLocal(200, notice(3, String.format(packages, "5.0")), new Recorder<>(activity));
        assertEquals("A new version is out.", message(dialog));
        dialog.dismiss();

        // Listing 5.1, the installed version, switches to the package message, hides the url
        // button and turns the second button into Open, which launches that package.
        dialog = requestLocal(200, notice(3, String.format(packages, "5.1")), new Recorder<>(activity));
        assertEquals("Telegram is installed.", message(dialog));
        assertEquals(View.GONE, dialog.findViewById(R.id.urlButton).getVisibility());
        Button open = dialog.findViewById(R.id.urlButton2);
        assertEquals("Open", open.getText().toString());
        open.performClick();
        assertEquals("org.telegram.messenger",
                shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    /**
     * The PackageInfo provides the installed version, and the launcher ResolveInfo lets the
     * package manager find an activity to start for that package.
     */
    private void installWithLauncher(String packageName, String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = packageName;
        resolve.activityInfo.name = packageName + ".Main";
        resolve.activityInfo.applicationInfo = info.applicationInfo;
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(main, resolve);
    }
}
