/*
 * Checks that LicenseManager keeps an acceptance through the context across new instances, and
 * that the acceptance counts only until update loads a different agreement version.
 */
package com.weltedor.weltedor.helper.license;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.weltedor.weltedor.model.agreement.AgreementResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicenseManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static AgreementResponse agreement(String version) {
        // Parses JSON shaped like the server's reply, and only the version varies.
        return new Gson().fromJson("{\"status\":\"ok\",\"agreement\":\"Terms\",\"agreementVersion\":\""
                + version + "\"}", AgreementResponse.class);
    }

    @Test
    public void anAcceptanceHoldsUntilTheServerHasANewVersion() {
        LicenseManager firstStart = new LicenseManager();
        assertFalse(firstStart.isAccepted(context));
        firstStart.update(agreement("1"));
        // accept follows update, so the stored acceptance belongs to version 1 and does not cover
        // version 2 below.
        firstStart.accept(context);
        assertTrue(firstStart.isAccepted(context));

        // The next start: the earlier acceptance counts while the agreement loads, and not for a
        // new version.
        LicenseManager nextStart = new LicenseManager();
        assertTrue(nextStart.isAccepted(context));
        nextStart.update(agreement("2"));
        assertFalse(nextStart.isAccepted(context));
    }
}
