/*
 * Finds, and can launch, the first listed package that is installed at its required version. Both
 * public methods go through findFirstInstalled, so they agree on which package counts, and the
 * list's order decides which package wins.
 */
package com.weltedor.weltedor.helper.packages;

import android.content.Context;
import android.content.Intent;

import com.weltedor.weltedor.model.status.NotificationConfig.AndroidConfig.RelevantPackage;
import com.weltedor.weltedor.ui.common.packagemanager.PackageVersionChecker;

import java.util.List;

/**
 * Looks for the packages a server notice names, each at the version it gives.
 */
public class PackageChecker {

    public static boolean isAnyInstalled(Context context, List<RelevantPackage> packages) {
        return findFirstInstalled(context, packages) != null;
    }

    public static void launchFirstInstalled(Context context, List<RelevantPackage> packages) {
        RelevantPackage installed = findFirstInstalled(context, packages);
        if (installed == null) {
            return;
        }
        // The launch intent is null for a package with no launcher activity, and then nothing is
        // started.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(installed.getPackageName());
        if (launch != null) {
            context.startActivity(launch);
        }
    }

    /**
     * Returns the first match in list order, or null for a null list, an empty list or no match.
     */
    private static RelevantPackage findFirstInstalled(Context context, List<RelevantPackage> packages) {
        if (packages == null) {
            return null;
        }
        for (RelevantPackage relevantPackage : packages) {
            if (PackageVersionChecker.isPackageVersionInstalled(context,
                    relevantPackage.getPackageName(), relevantPackage.getVersion())) {
                return relevantPackage;
            }
        }
        return null;
    }
}
