/*
 * Sends a real add-Telegram-profile call through the app's task queue to the stub backend, then
 * checks the profile the server stored. A Recorder callback writes either the parsed response or
 * the failure info into a shared AtomicReference. addTelegram polls that reference until it is set
 * and returns it, so the caller decides by casting which outcome it expects.
 */
package com.weltedor.weltedor.model.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.weltedor.stub.BackendServer;
import com.weltedor.weltedor.async.ContextTaskQueue;
import com.weltedor.weltedor.async.task.CallTask;
import com.weltedor.weltedor.model.params.RequestParams;
import com.weltedor.weltedor.model.params.RequestParamsFactory;
import com.weltedor.weltedor.model.pid.PidResponse;
import com.weltedor.weltedor.model.request.account.TelegramAccountFactory;
import com.weltedor.weltedor.presenter.ErrorInfo;
import com.weltedor.weltedor.presenter.ResultCallback;
import com.weltedor.weltedor.testing.Await;
import com.weltedor.weltedor.testing.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CallRequestTest {

    private final BackendServer server = TestBackend.start();
    private Application app;

    /**
     * Shared between the callback that sets it and the polling in addTelegram; it stays null until
     * either onSuccess or onFailure runs.
     */
    private final AtomicReference<Object> result = new AtomicReference<>();

    /**
     * Inner class so its constructor can pass the test's app to ResultCallback; app is assigned in
     * logIn, so a Recorder must be made only after that has run.
     */
    private class Recorder<O extends com.weltedor.weltedor.model.response.BaseResponse>
            extends ResultCallback<O> {
        Recorder() {
            super(app);
            // Turning off error display means a failure is only recorded in result, not shown.
            setShowError(false);
        }

        @Override
        protected void onSuccess(O data) {
            result.set(data);
        }

        @Override
        protected void onFailure(ErrorInfo info) {
            result.set(info);
        }
    }

    @Before
    public void logIn() {
        app = RuntimeEnvironment.getApplication();
        TestBackend.logIn(app);
    }

    private Object addTelegram(String number) {
        TelegramAccountFactory request = TelegramAccountFactory.create(app);
        request.setCallback(new Recorder<PidResponse>());
        RequestParams params = RequestParamsFactory.create(app);
        // These are the call's form fields: the agreement flag and the number, which becomes the
        // profile's id on the server.
        params.putParam("acceptedAgreement", "1");
        params.putParam("profileId", number);
        ContextTaskQueue.create(app).enqueue(new CallTask(request, params));
        // Waits for either callback, since success and failure both set result.
        Await.until(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void addsATelegramProfileOnTheServer() {
        PidResponse response = (PidResponse) addTelegram("+15550001");

        // The pid in the response finds the profile the server created; its network, number and
        // owner are checked.
        BackendServer.Profile profile = server.profile(response.getPid());
        assertNotNull(profile);
        assertEquals("telegram", profile.network);
        assertEquals("+15550001", profile.profileId);
        assertEquals(server.lastUserId(), profile.userId);
    }
}
