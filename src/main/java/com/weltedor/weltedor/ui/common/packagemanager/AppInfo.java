/*
 * Supplies the app's own package name and the minimum accepted version code.
 */
package com.weltedor.weltedor.ui.common.packagemanager;

public class AppInfo {
    public static String getAppPackageName() {
        return "com.weltedor.weltedor";
    }

    public static int getMinVersionCode() {
        return 22;
    }
}
