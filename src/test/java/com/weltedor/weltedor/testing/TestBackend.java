package com.weltedor.weltedor.testing;

import android.provider.Settings;

import com.weltedor.stub.BackendServer;

import org.robolectric.RuntimeEnvironment;

/**
 * The replacement server, and the device identity a real device has (its ANDROID_ID), which the
 * app sends to the server.
 */
public final class TestBackend {

    private TestBackend() {
    }

    public static BackendServer start() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        return BackendServer.get();
    }
}
