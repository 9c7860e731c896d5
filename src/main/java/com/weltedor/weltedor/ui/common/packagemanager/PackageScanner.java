/*
 * Sorts the device's installed packages into a report by matching their names against three lists
 * given at construction. Each package lands in at most one bucket, chosen in a fixed order: the
 * app itself is skipped, then malware, then flagged or below-minimum deprecated, then deprecated
 * at or above the minimum counts as safe.
 */
package com.weltedor.weltedor.ui.common.packagemanager;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PackageScanner {
    private List<String> malwarePackages;
    private List<String> deprecatedPackages;
    private List<String> flaggedPackages;

    public PackageScanner(List<String> malwarePackages, List<String> deprecatedPackages, List<String> flaggedPackages) {
        this.malwarePackages = malwarePackages;
        this.deprecatedPackages = deprecatedPackages;
        this.flaggedPackages = flaggedPackages;
    }

    /**
     * A deprecated-list entry counts as updated once its version code reaches AppInfo's minimum;
     * with the minimum at 22, version 22 passes and 21 does not.
     */
    private boolean isUpdatedVersion(PackageInfo packageInfo) {
        return deprecatedPackages.contains(packageInfo.packageName)
                && packageInfo.versionCode >= AppInfo.getMinVersionCode();
    }

    private boolean isDeprecatedOrFlagged(PackageInfo packageInfo) {
        boolean isFlagged = flaggedPackages.contains(packageInfo.packageName);
        boolean isDeprecated = deprecatedPackages.contains(packageInfo.packageName)
                && packageInfo.versionCode < AppInfo.getMinVersionCode();
        return isFlagged || isDeprecated;
    }

    private boolean isMalware(PackageInfo packageInfo) {
        return malwarePackages.contains(packageInfo.packageName);
    }

    public PackagesReport scanInstalledPackages(PackageManager packageManager) {
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
        List<String> safePackages = new ArrayList<>();
        List<String> deprecatedPackages = new ArrayList<>();
        List<String> malwarePackages = new ArrayList<>();

        // Packages on none of the lists match no branch and are left out of the report entirely;
        // the local lists shadow the fields, which the helper methods still read.
        for (PackageInfo packageInfo : installedPackages) {
            if (AppInfo.getAppPackageName().equals(packageInfo.packageName)) {
                // ignore current app
            } else if (isMalware(packageInfo)) {
                malwarePackages.add(packageInfo.packageName);
            } else if (isDeprecatedOrFlagged(packageInfo)) {
                deprecatedPackages.add(packageInfo.packageName);
            } else if (isUpdatedVersion(packageInfo)) {
                safePackages.add(packageInfo.packageName);
            }
        }

        return new PackagesReport(safePackages, deprecatedPackages, malwarePackages);
    }
}
