/*
 * Tests the scan of installed packages and how the main screen uses it. The first test installs
 * fake packages through shadowOf(PackageManager) and checks how PackageScanner sorts them into a
 * report using its three lists. The second test starts the main screen against the test backend
 * and confirms the report dialog. It then answers each uninstall activity in turn, and finally
 * runs a PackageUninstaller alone to see which thread its listener runs on. The uninstalls run one
 * at a time: the next uninstall intent appears only after the previous one has received its
 * result.
 */
package com.weltedor.weltedor.ui.common.packagemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.weltedor.weltedor.testing.Await;
import com.weltedor.weltedor.testing.TestBackend;
import com.weltedor.weltedor.ui.profilelist.ProfileListActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PackageScannerTest {

    /**
     * Adds a PackageInfo with a name and version code to Robolectric's package manager, which is
     * all the scanner reads here.
     */
    private void install(PackageManager pm, String name, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionCode = versionCode;
        shadowOf(pm).installPackage(info);
    }

    @Test
    public void sortsInstalledPackagesByTheLists() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        install(pm, "bad.app", 1);
        install(pm, "old.app", 21);
        install(pm, "new.app", 22);
        install(pm, "flagged.app", 99);
        install(pm, "other.app", 1);

        // Worked case: bad.app is in both the first and second lists but is reported only as
        // malware. old.app and new.app share the second list, yet only old.app (version 21,
        // against 22) is reported deprecated. flagged.app from the third list is deprecated at
        // version 99, and other.app, in no list, appears nowhere.
        PackagesReport report = new PackageScanner(
                Collections.singletonList("bad.app"),
                Arrays.asList("old.app", "new.app", "bad.app"),
                Collections.singletonList("flagged.app")).scanInstalledPackages(pm);

        assertEquals(Collections.singletonList("bad.app"), report.getMalwarePackages());
        // Sorted before comparing, so the assertion does not depend on scan order.
        assertEquals(Arrays.asList("flagged.app", "old.app"),
                sorted(report.getDeprecatedPackages()));
        assertTrue(report.hasFlaggedPackages());
    }

    @Test
    public void theMainScreenOffersToRemoveFlaggedAppsAndOpensTheirUninstallScreensInTurnThenTellsTheEnd() {
        TestBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        // declared in the manifest, so granted at install
        shadowOf(app).grantPermissions(Manifest.permission.REQUEST_DELETE_PACKAGES);
        // Two packages that the server's lists are expected to flag; the dialog text counts one
        // outdated and one harmful.
        install(app.getPackageManager(), "com.onlinespy.tracker", 30);
        install(app.getPackageManager(), "org.telegram.messenger", 5);

        ProfileListActivity_ activity = Robolectric.buildActivity(ProfileListActivity_.class).setup().get();
        // The report dialog appears only after the screen has loaded data from the test backend,
        // so the test waits for its fragment tag.
        Await.until(() -> activity.getSupportFragmentManager().findFragmentByTag("packages_report") != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("packages_report")).getDialog();
        assertEquals("Installed apps", ((TextView) dialog.findViewById(
                android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("1 outdated and 1 harmful apps are installed. Remove them?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // Confirming the dialog starts the first uninstall screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowActivity screen = shadowOf(activity);
        java.util.Set<String> asked = new java.util.HashSet<>();
        // One round per flagged package, in whatever order the uninstaller picks; the set collects
        // the names to check both were asked.
        for (int i = 0; i < 2; i++) {
            Await.until(() -> screen.peekNextStartedActivityForResult() != null);
            Intent uninstall = screen.getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
            // The uninstall screen is asked to return a result, which the uninstaller waits for
            // before moving on.
            assertTrue(uninstall.getBooleanExtra(Intent.EXTRA_RETURN_RESULT, false));
            // The scheme-specific part of the package: URI is the package name.
            asked.add(uninstall.getData().getSchemeSpecificPart());
            Await.idle(100);
            // While the first uninstall is unanswered, no second one starts, even after idling.
            assertNull(screen.peekNextStartedActivityForResult());
            // Feeding RESULT_OK back releases the next uninstall.
            screen.receiveResult(uninstall, Activity.RESULT_OK, null);
        }
        assertEquals(new java.util.HashSet<>(Arrays.asList("com.onlinespy.tracker", "org.telegram.messenger")),
                asked);

        // The end of the uninstalls is told on the main thread.
        java.util.List<Boolean> onMainThread = new java.util.ArrayList<>();
        // A fresh uninstaller given a one-package report, so only the threading of its listener is
        // tested.
        PackageUninstaller uninstaller = new PackageUninstaller();
        uninstaller.setListener(new PackageUninstaller.UninstallListener() {
            @Override
            public void onSuccess() {
                // Records whether the callback ran on the main looper.
                onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
            }

            @Override
            public void onFailure() {
            }
        });
        uninstaller.uninstallPackages(activity, new PackageScanner(Collections.singletonList("com.onlinespy.tracker"),
                Collections.emptyList(), Collections.emptyList()).scanInstalledPackages(app.getPackageManager()));
        Await.until(() -> screen.peekNextStartedActivityForResult() != null);
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        Await.until(() -> !onMainThread.isEmpty());
        // Exactly one success call, made on the main thread.
        assertEquals(Collections.singletonList(true), onMainThread);
    }

    private static java.util.List<String> sorted(java.util.List<String> list) {
        java.util.List<String> copy = new java.util.ArrayList<>(list);
        Collections.sort(copy);
        return copy;
    }
}
