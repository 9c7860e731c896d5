package com.weltedor.weltedor.testing;

import android.content.Context;
import android.provider.Settings;

import com.weltedor.stub.BackendServer;
import com.weltedor.weltedor.async.ContextTaskQueue;
import com.weltedor.weltedor.async.task.CallTask;
import com.weltedor.weltedor.helper.CachedSessionInfo;
import com.weltedor.weltedor.model.request.LicenseRepository;
import com.weltedor.weltedor.model.user.UserResponse;
import com.weltedor.weltedor.presenter.ErrorInfo;
import com.weltedor.weltedor.presenter.ResultCallback;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The replacement server, and the device identity a real device has (its ANDROID_ID), which the
 * app sends to the server.
 */
public final class TestBackend {

    private TestBackend() {
    }

    public static BackendServer start() {
        // Set before any request, since the app sends the ANDROID_ID to the server.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        return BackendServer.get();
    }

    /** Loads the user's data as the screens do and keeps it in the session. */
    public static void logIn(Context context) {
        AtomicReference<UserResponse> user = new AtomicReference<>();
        LicenseRepository userCall = LicenseRepository.create(context);
        userCall.setCallback(new ResultCallback<UserResponse>(context) {
            @Override
            protected void onSuccess(UserResponse data) {
                user.set(data);
            }

            // A failure leaves user unset, so the wait below fails at its deadline rather than at
            // once.
            @Override
            protected void onFailure(ErrorInfo info) {
            }
        }.setShowError(false));
        ContextTaskQueue.create(context).enqueue(new CallTask(userCall));
        Await.until(() -> user.get() != null);
        // Stored only after the load has answered, so the session holds the server's user.
        CachedSessionInfo.getInstance(context).update(user.get());
    }
}
