/*
 * Prepares a ClockActivity: reads its extras, creates its collaborators and binds its views.
 * During onCreate, viewNotifier is made current so that registerOnViewChangedListener adds this
 * activity to it. The pid extra and the collaborators are set before super.onCreate, and the
 * previous notifier is restored afterwards. Each setContentView overload then notifies
 * viewNotifier, which calls onViewChanged; that method looks up the views, wires the four buttons
 * and runs the base class's setup steps. IntentBuilder writes extras under the same keys that
 * injectExtras reads.
 */
package com.weltedor.weltedor.ui.statistics;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltedor.weltedor.R;
import com.weltedor.weltedor.async.ContextTaskQueue;
import com.weltedor.weltedor.cache.ContextRangeCache;
import com.weltedor.weltedor.helper.CachedSessionInfo;
import com.weltedor.weltedor.helper.ContextActionBarConfigurator;
import com.weltedor.weltedor.helper.TimerFactory;
import com.weltedor.weltedor.model.params.RequestParamsFactory;
import com.weltedor.weltedor.model.request.LicenseRepository;
import com.weltedor.weltedor.model.request.online.OnlineFactory;
import com.weltedor.weltedor.ui.prompt.manager.ContextPromptManager;
import com.weltedor.weltedor.ui.statistics.clockpie.ClockPieView;
import com.weltedor.weltedor.ui.statistics.intervaltable.AnimatedExpandableListView;
import com.weltedor.weltedor.ui.statistics.intervaltable.transform.ListReverser;
import com.weltedor.weltedor.ui.statistics.util.SharedLastPeriodStorage;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of ClockActivity that reads its extras, fills its fields and binds its views; it is
 * started through IntentBuilder.
 */
@SuppressLint("Registered")
public final class ClockActivity_ extends ClockActivity implements HasViews, OnViewChangedListener {

    /**
     * IntentBuilder writes all three keys; injectExtras reads only PID_EXTRA, into pid.
     */
    public static final String PID_EXTRA = "pid";
    public static final String PID_TEXT_EXTRA = "pidText";
    public static final String FROM_NOTIFICATION_EXTRA = "fromNotification";

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, which is put back after
        // super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        // Collaborators and pid must exist before super.onCreate and before the layout triggers
        // the setup steps that use them.
        injectComponents(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, so views are bound after super.onCreate.
        setContentView(R.layout.activity_clock);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView call reaches onViewChanged, which rebinds the views and runs the
        // whole setup chain, including loadData, again.
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewNotifier.notifyViewChanged(this);
    }

    private void injectComponents(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras();
        // taskQueue belongs to AsyncActivity and is what loadUserData and loadRanges enqueue their
        // tasks on.
        taskQueue = ContextTaskQueue.create(this);
        toolbarController = ContextActionBarConfigurator.create(this);
        rangeCache = ContextRangeCache.create(this);
        lastPeriodStorage = SharedLastPeriodStorage.getInstance(this);
        timerFactory = new TimerFactory();
        listReverser = new ListReverser();
        onlineRequest = OnlineFactory.create(this);
        onlineParams = RequestParamsFactory.create(this);
        userRequest = LicenseRepository.create(this);
        sessionInfo = CachedSessionInfo.getInstance(this);
        promptManager = ContextPromptManager.create(this);
    }

    /**
     * Extras missing from the intent leave their fields as they are.
     */
    private void injectExtras() {
        // getExtras returns null when the intent carries no extras, so both checks are needed
        // before reading.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(PID_EXTRA)) {
                // When the key is absent, pid keeps its int default of 0.
                pid = extras.getInt(PID_EXTRA);
            }
        }
    }

    /**
     * Callers chain pid and the other setters on the returned builder and then start the activity.
     */
    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id gives null; only the four buttons are null-checked, while setupViews
        // dereferences the other views directly.
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.clockToolbar);
        clockPieView = (ClockPieView) hasViews.internalFindViewById(R.id.clockPie);
        intervalList = (AnimatedExpandableListView) hasViews.internalFindViewById(R.id.intervalList);
        dayLabel = (TextView) hasViews.internalFindViewById(R.id.dayLabel);
        previousDayButton = hasViews.internalFindViewById(R.id.previousDayButton);
        nextDayButton = hasViews.internalFindViewById(R.id.nextDayButton);
        firstHalfButton = hasViews.internalFindViewById(R.id.firstHalfButton);
        secondHalfButton = hasViews.internalFindViewById(R.id.secondHalfButton);
        emptyView = hasViews.internalFindViewById(R.id.emptyView);
        loadingProgress = hasViews.internalFindViewById(R.id.loadingProgress);
        if (previousDayButton != null) {
            // Each button forwards to the matching base-class method, which also keeps the day
            // index within range.
            previousDayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClockActivity_.this.showPreviousDay();
                }
            });
        }
        if (nextDayButton != null) {
            nextDayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClockActivity_.this.showNextDay();
                }
            });
        }
        if (firstHalfButton != null) {
            firstHalfButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClockActivity_.this.showFirstHalf();
                }
            });
        }
        if (secondHalfButton != null) {
            secondHalfButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClockActivity_.this.showSecondHalf();
                }
            });
        }
        // The view fields are bound above, so the setup steps run after the lookups.
        setupToolbar();
        setupViews();
        loadData();
        showHelp();
    }

    public static class IntentBuilder extends ActivityIntentBuilder<IntentBuilder> {

        public IntentBuilder(Context context) {
            super(context, ClockActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Only an Activity can receive a result, so any other context starts the activity
            // without the request code.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        public IntentBuilder pid(int pid) {
            // Stored under PID_EXTRA, which injectExtras reads back into pid.
            return super.extra(PID_EXTRA, pid);
        }

        public IntentBuilder pidText(String pidText) {
            return super.extra(PID_TEXT_EXTRA, pidText);
        }

        public IntentBuilder fromNotification(boolean fromNotification) {
            return super.extra(FROM_NOTIFICATION_EXTRA, fromNotification);
        }
    }
}
