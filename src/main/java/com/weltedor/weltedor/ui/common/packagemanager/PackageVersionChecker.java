package com.weltedor.weltedor.ui.common.packagemanager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageVersionChecker {
    /**
     * Returns false when the package is not installed or has no version name. The versionName must
     * match exactly, including case.
     */
    public static boolean isPackageVersionInstalled(Context context, String packageName, String versionName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return packageInfo.versionName != null && packageInfo.versionName.equals(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
