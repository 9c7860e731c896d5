package com.weltedor.weltedor.helper.license;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.weltedor.weltedor.model.agreement.AgreementResponse;

/**
 * Holds the user agreement loaded from the server and tells whether the user has accepted it.
 * Acceptance is stored with the agreement's version, so a new version has to be accepted again.
 */
public class LicenseManager {

    /**
     * Both fields stay null until update is called with a server answer.
     */
    private String agreement;
    private String version;

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("LICENSE_AGREEMENT_STORAGE", Context.MODE_PRIVATE);
    }

    /**
     * Replaces both values, so a later answer with a new version makes an earlier acceptance count
     * no more.
     */
    public void update(AgreementResponse response) {
        agreement = response.getAgreement();
        version = response.getAgreementVersion();
    }

    /**
     * The agreement's markdown text; null until it is loaded.
     */
    public String getUrl() {
        return agreement;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Stores the version loaded at this moment; with none loaded it stores "", which later matches
     * no loaded version except "".
     */
    public void accept(Context context) {
        getPreferences(context).edit()
                .putString("ACCEPTED_VERSION", version != null ? version : "")
                .apply();
    }

    /**
     * While the current version is not loaded, an earlier acceptance of any version counts.
     */
    public boolean isAccepted(Context context) {
        // Null means acceptance was never stored or has been cleared.
        String acceptedVersion = getPreferences(context).getString("ACCEPTED_VERSION", null);
        // Example: "3" accepted and "4" loaded gives false; "3" accepted and nothing loaded yet
        // gives true.
        return acceptedVersion != null && (version == null || acceptedVersion.equals(version));
    }

    /**
     * commit writes synchronously, so acceptance is gone before the method returns. Static so it
     * works without the shared instance.
     */
    @SuppressLint("ApplySharedPref")
    public static void clearAcceptance(Context context) {
        getPreferences(context).edit().clear().commit();
    }
}
