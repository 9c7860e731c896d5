/*
 * Uninstalls every package a report marks as deprecated or malware, one system uninstall prompt at
 * a time. A permission step runs first, then each package name becomes a package URI and an
 * uninstall intent, and the chain blocks on the io scheduler until each intent's result comes
 * back. Results are logged on the main thread, and an optional listener hears onSuccess once all
 * prompts are done or onFailure on the first error.
 */
package com.weltedor.weltedor.ui.common.packagemanager;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.weltedor.weltedor.async.asyncui.AsyncActivity;

import java.util.HashSet;
import java.util.Set;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import reactive.activity.result.ActivityResultEvent;
import reactive.activity.result.ActivityResultStarter;
import timber.log.Timber;

public class PackageUninstaller {
    private UninstallListener listener;

    public void setListener(UninstallListener listener) {
        this.listener = listener;
    }

    public void uninstallPackages(AsyncActivity activity, PackagesReport packagesReport) {
        // A set merges both lists so a name present in both is prompted for only once; HashSet
        // gives no fixed prompt order.
        Set<String> packagesToUninstall = new HashSet<>();
        packagesToUninstall.addAll(packagesReport.getDeprecatedPackages());
        packagesToUninstall.addAll(packagesReport.getMalwarePackages());

        Completable checkPermission;
        // From Android P on, the delete-packages permission is requested and a denial becomes
        // NoPermissionException; on older versions the step completes at once. An empty report
        // still runs this step and then reports success with no prompts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            checkPermission = new RxPermissions(activity)
                    .request(Manifest.permission.REQUEST_DELETE_PACKAGES)
                    .flatMapCompletable(PackageUninstaller::checkUninstallPermission);
        } else {
            checkPermission = Completable.complete();
        }

        // each uninstall intent blocks until its activity result arrives
        activity.addDisposable(checkPermission
                .andThen(Observable.fromIterable(packagesToUninstall))
                .map(PackageUninstaller::buildPackageUri)
                .map(PackageUninstaller::createUninstallIntent)
                .map(intent -> PackageUninstaller.awaitUninstallResult(activity, intent))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(this::notifyComplete)
                .subscribe(PackageUninstaller::showUninstallResult, this::notifyFailure));
    }

    private void notifyFailure(Throwable throwable) throws Exception {
        if (this.listener != null) {
            listener.onFailure();
        }
    }

    private static void showUninstallResult(ActivityResultEvent activityResult) throws Exception {
        String message = activityResult.isOk() ? "Owww yeah" : "Ohhh noooo(((";
        Timber.d(message);
    }

    /**
     * Runs once the stream ends, whether each uninstall was accepted or declined, since results
     * are only logged.
     */
    private void notifyComplete() throws Exception {
        if (this.listener != null) {
            this.listener.onSuccess();
        }
    }

    private static CompletableSource checkUninstallPermission(Boolean isGranted) throws Exception {
        return isGranted ? Completable.complete() : Completable.error(new NoPermissionException());
    }

    private static Uri buildPackageUri(String packageName) throws Exception {
        return Uri.parse("package:" + packageName);
    }


    private static Intent createUninstallIntent(Uri packageLocation) throws Exception {
        // EXTRA_RETURN_RESULT asks the system to send an activity result back, which
        // awaitUninstallResult waits on.
        return new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageLocation)
                .putExtra(Intent.EXTRA_RETURN_RESULT, true);
    }

    private static ActivityResultEvent awaitUninstallResult(AsyncActivity activity, Intent uninstallIntent) throws Exception {
        // blockingFirst holds the io thread until the first result for request code 9999 arrives,
        // so prompts appear one after another.
        return ActivityResultStarter.start(activity, uninstallIntent, 9999).blockingFirst();
    }

    public interface UninstallListener {
        void onSuccess();

        void onFailure();
    }

    private static class NoPermissionException extends Exception {}
}
