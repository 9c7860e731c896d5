package com.weltedor.weltedor.ui.common.packagemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PackageScannerTest {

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

        PackagesReport report = new PackageScanner(
                Collections.singletonList("bad.app"),
                Arrays.asList("old.app", "new.app", "bad.app"),
                Collections.singletonList("flagged.app")).scanInstalledPackages(pm);

        assertEquals(Collections.singletonList("bad.app"), report.getMalwarePackages());
        assertEquals(Arrays.asList("flagged.app", "old.app"),
                sorted(report.getDeprecatedPackages()));
        assertTrue(report.hasFlaggedPackages());
    }

    @Test
    public void reportsNothingWhenNoListedPackageIsInstalled() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        install(pm, "other.app", 1);

        PackagesReport report = new PackageScanner(Collections.singletonList("bad.app"),
                Collections.singletonList("old.app"), Collections.<String>emptyList())
                .scanInstalledPackages(pm);

        assertFalse(report.hasFlaggedPackages());
    }

    private static java.util.List<String> sorted(java.util.List<String> list) {
        java.util.List<String> copy = new java.util.ArrayList<>(list);
        Collections.sort(copy);
        return copy;
    }
}
