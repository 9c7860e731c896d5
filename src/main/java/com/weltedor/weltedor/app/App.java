/*
 * Holds process-wide state. onCreate publishes the instance through a static field, starts the
 * shared elapsed timer, registers a lifecycle tracker and sends reports stored on disk. The
 * tracker points currentActivity at the activity most recently created or resumed, and clears it
 * when that activity is destroyed. getReportStorage is null until onCreate has run, and
 * getCurrentActivity is null while no tracked activity is alive.
 */
package com.weltedor.weltedor.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.fatal.reporter.handler.StoredReportSender;
import com.weltedor.weltedor.helper.ElapsedTimer;

/**
 * The application: a process-wide instance for the helpers that have no context of their own, the
 * report storage, and the activity currently in front.
 */
public class App extends Application {

    private static App instance;

    private StoredReportSender reportStorage;
    private Activity currentActivity;

    /**
     * Null until onCreate has run.
     */
    public static App getInstance() {
        return instance;
    }

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The timer starts here, in onCreate, before any activity is created.
        ElapsedTimer.getInstance().start();
        registerActivityLifecycleCallbacks(new CurrentActivityTracker());
        reportStorage = new StoredReportSender();
        // Reports kept on disk after a failed upload are sent again at each start.
        reportStorage.sendStoredReports();
    }

    public StoredReportSender getReportStorage() {
        return reportStorage;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    private class CurrentActivityTracker implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            currentActivity = activity;
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Only the tracked activity may clear the field. For example, A starts B and B is
            // resumed, so currentActivity is B; when A is destroyed later, B stays current instead
            // of being lost.
            if (currentActivity == activity) {
                currentActivity = null;
            }
        }
    }
}
