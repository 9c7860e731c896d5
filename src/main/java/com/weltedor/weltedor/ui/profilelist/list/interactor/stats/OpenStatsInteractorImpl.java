package com.weltedor.weltedor.ui.profilelist.list.interactor.stats;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.weltedor.weltedor.R;
import com.weltedor.weltedor.ui.statistics.ClockActivity_;

/**
 * Opens ClockActivity_ for a profile, delaying the start while the container screen is shown.
 */
public class OpenStatsInteractorImpl implements OpenStatsListener {

    FragmentActivity activity;

    @Override
    public void onOpenStats(int profileId) {
        // A fragment in fragment_placeholder is the container screen that the navigator opens.
        boolean containerShown = this.activity.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder) != null;
        ClockActivity_.IntentBuilder builder = ClockActivity_.intent(activity)
                .pid(profileId);
        if(containerShown){
            // Then the start runs 500 ms later on the main thread.
            new Handler(Looper.getMainLooper()).postDelayed(builder::start, 500);
        } else {
            builder.start();
        }
    }
}
