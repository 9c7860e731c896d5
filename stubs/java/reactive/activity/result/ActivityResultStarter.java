package reactive.activity.result;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

/**
 * Replaces the starter of the reactive activity-result library (package reactive.activity.result),
 * which the registry does not serve: startActivityForResult through a headless support Fragment,
 * the result as an Observable.
 */
public final class ActivityResultStarter {

    static final String TAG = "ActivityResultStarter";

    private ActivityResultStarter() {
    }

    /**
     * On subscribe starts the activity (on the main thread), then emits its result once and
     * completes. The activity must be a FragmentActivity.
     */
    public static Observable<ActivityResultEvent> start(Activity activity, Intent intent, int requestCode) {
        return Observable.create(emitter -> {
            FragmentActivity host = (FragmentActivity) activity;
            Runnable launch = () -> getFragment(host).start(intent, requestCode, emitter);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                launch.run();
            } else {
                new Handler(Looper.getMainLooper()).post(launch);
            }
        });
    }

    private static ResultFragment getFragment(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        ResultFragment fragment = (ResultFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new ResultFragment();
            fragmentManager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }

    /**
     * Headless fragment that starts activities for a result and hands each result to the start
     * waiting for its request code.
     */
    public static class ResultFragment extends Fragment {

        private final Map<Integer, ObservableEmitter<ActivityResultEvent>> pending = new HashMap<>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Kept across a configuration change, so a result still finds its start.
            setRetainInstance(true);
        }

        void start(Intent intent, int requestCode, ObservableEmitter<ActivityResultEvent> emitter) {
            pending.put(requestCode, emitter);
            startActivityForResult(intent, requestCode);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            ObservableEmitter<ActivityResultEvent> emitter = pending.remove(requestCode);
            if (emitter == null) {
                return;
            }
            emitter.onNext(new ActivityResultEvent(resultCode, data));
            emitter.onComplete();
        }
    }
}
