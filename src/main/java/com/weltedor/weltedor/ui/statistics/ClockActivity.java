/*
 * Shows one profile's online sessions for a chosen day and half-day, drawing them on a clock pie
 * and in an expandable table. The subclass fills the fields and then calls setupToolbar,
 * setupViews, loadData and showHelp in that order, so setupViews has created the adapter and
 * controller before any data arrives. loadData fetches the user first when nobody is logged in,
 * then requests the profile's time ranges. showRanges turns them into sessions and stores them in
 * the range cache. showPeriod looks up the current day and half in that cache and refreshes both
 * views; the day and half buttons change dayIndex or secondHalf and call it again.
 */
package com.weltedor.weltedor.ui.statistics;

import android.annotation.SuppressLint;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.weltedor.weltedor.R;
import com.weltedor.weltedor.async.asyncui.AsyncActivity;
import com.weltedor.weltedor.async.task.CallTask;
import com.weltedor.weltedor.cache.RangeCache;
import com.weltedor.weltedor.data.boundary.Boundary;
import com.weltedor.weltedor.data.entry.Countdown;
import com.weltedor.weltedor.data.model.online.OnlineResponse;
import com.weltedor.weltedor.data.model.online.TimeRange;
import com.weltedor.weltedor.helper.ActionBarConfigurator;
import com.weltedor.weltedor.helper.SessionInfo;
import com.weltedor.weltedor.helper.TimerFactory;
import com.weltedor.weltedor.model.params.RequestParams;
import com.weltedor.weltedor.model.request.CallRequest;
import com.weltedor.weltedor.model.user.UserResponse;
import com.weltedor.weltedor.presenter.ErrorInfo;
import com.weltedor.weltedor.presenter.ResultCallback;
import com.weltedor.weltedor.session.EntryGroup;
import com.weltedor.weltedor.time.DateUtils;
import com.weltedor.weltedor.ui.prompt.TutorialFragmentGenerated;
import com.weltedor.weltedor.ui.prompt.manager.PromptManager;
import com.weltedor.weltedor.ui.statistics.clockpie.ClockPieView;
import com.weltedor.weltedor.ui.statistics.intervaltable.AnimatedExpandableListView;
import com.weltedor.weltedor.ui.statistics.intervaltable.IntervalAdapter;
import com.weltedor.weltedor.ui.statistics.intervaltable.listeners.ExpandableGroupController;
import com.weltedor.weltedor.ui.statistics.intervaltable.transform.ListReverser;
import com.weltedor.weltedor.ui.statistics.util.DayItem;
import com.weltedor.weltedor.ui.statistics.util.LastPeriodStorage;
import com.weltedor.weltedor.ui.statistics.util.TextFader;

import java.util.ArrayList;
import java.util.List;

/**
 * A profile's online sessions for one half-day of the last thirty days: sectors on a 12-hour clock
 * face and the same groups, newest first, in an expandable table.
 */
@SuppressLint("Registered")
public class ClockActivity extends AsyncActivity {
    /**
     * Read from the intent's "pid" extra by the subclass and sent as the "pid" request parameter
     * in loadRanges.
     */
    int pid;

    /**
     * Bound by id in the subclass's onViewChanged before any setup method runs.
     */
    Toolbar toolbar;
    ClockPieView clockPieView;
    AnimatedExpandableListView intervalList;
    TextView dayLabel;
    View previousDayButton;
    View nextDayButton;
    View firstHalfButton;
    View secondHalfButton;
    View emptyView;
    View loadingProgress;

    /**
     * Created by the subclass in injectComponents, before super.onCreate and before any view
     * exists.
     */
    ActionBarConfigurator toolbarController;
    RangeCache rangeCache;
    LastPeriodStorage lastPeriodStorage;
    TimerFactory timerFactory;
    ListReverser listReverser;
    CallRequest onlineRequest;
    RequestParams onlineParams;
    CallRequest userRequest;
    SessionInfo sessionInfo;
    PromptManager promptManager;

    /**
     * The last index is today, which is where setupViews starts and where the next-day button
     * stops.
     */
    private List<DayItem> days;
    private int dayIndex;
    /**
     * False means the first half-day; the choice is kept in lastPeriodStorage between openings.
     */
    private boolean secondHalf;
    /**
     * Stays false until the first showRanges call, so the empty view stays hidden while data is
     * still loading.
     */
    private boolean loaded = false;
    /**
     * The current period's groups, oldest first, as given to the pie; onSectorSelected maps pie
     * sectors to table rows against this list.
     */
    private List<EntryGroup> groups = new ArrayList<>();
    private IntervalAdapter intervalAdapter;
    private ExpandableGroupController groupController;

    protected void setupToolbar() {
        toolbarController.setToolbar(toolbar).configure();
    }

    /**
     * Starts on today, in the half-day chosen last time.
     */
    protected void setupViews() {
        days = DayItem.lastThirtyDays();
        dayIndex = days.size() - 1;
        secondHalf = lastPeriodStorage.getLastPeriod(this);

        clockPieView.createClockBitmap();
        clockPieView.setOnIntervalSelectedListener(this::onSectorSelected);

        intervalAdapter = new IntervalAdapter(this);
        // The controller reads the adapter from the list, so the adapter is set first.
        intervalList.setAdapter(intervalAdapter);
        groupController = new ExpandableGroupController(intervalList);
        intervalAdapter.setController(groupController);
        // The pie counts the row index from the end itself.
        intervalAdapter.setOnGroupClickedListener(clockPieView::setSelectedInterval);

        // The first label is set directly; later day changes go through TextFader in showDay.
        dayLabel.setText(days.get(dayIndex).getLabel());
        // Runs before any request returns, showing whatever the cache already holds, with the
        // empty view hidden because loaded is false.
        showPeriod();
    }

    /**
     * Shown only until the prompt has been seen once: the tutorial over the screen and the
     * prompt on how to see the full time.
     */
    protected void showHelp() {
        // The flag is read from the same key that is passed to showPrompts below.
        boolean seen = getSharedPreferences("PROMPTS_PREFERENCES", MODE_PRIVATE)
                .getBoolean("HOW_TO_SEE_FULL_TIME", false);
        // After a recreation the fragment manager may already hold the tutorial, and this check
        // keeps a second one from being added.
        if (!seen && getSupportFragmentManager().findFragmentById(R.id.tutorialContainer) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.tutorialContainer, TutorialFragmentGenerated.builder().build())
                    .commit();
        }
        promptManager.showPrompts("HOW_TO_SEE_FULL_TIME");
    }

    protected void loadData() {
        // Hidden again by either failure callback or at the end of showRanges.
        loadingProgress.setVisibility(View.VISIBLE);
        // Opened from a notification in a new process, the user is not known yet; the user data
        // is loaded first.
        if (!sessionInfo.isLoggedIn()) {
            loadUserData();
        } else {
            loadRanges();
        }
    }

    private void loadUserData() {
        userRequest.setCallback(new ResultCallback<UserResponse>(this) {
            @Override
            protected void onSuccess(UserResponse data) {
                // The session is updated before loadRanges so the ranges request runs with the
                // user known; a retry goes back through loadData and checks the login again.
                sessionInfo.update(data);
                loadRanges();
            }

            @Override
            protected void onFailure(ErrorInfo info) {
                loadingProgress.setVisibility(View.GONE);
            }
        }.setRetryAction(this::loadData));
        taskQueue.enqueue(new CallTask(userRequest));
    }

    private void loadRanges() {
        // The same params object is reused on every load, so the pid is simply put again.
        onlineParams.putParam("pid", String.valueOf(pid));
        onlineRequest.setCallback(new ResultCallback<OnlineResponse>(this) {
            @Override
            protected void onSuccess(OnlineResponse data) {
                showRanges(data.getRanges());
            }

            @Override
            protected void onFailure(ErrorInfo info) {
                loadingProgress.setVisibility(View.GONE);
            }
        }.setRetryAction(this::loadData));
        taskQueue.enqueue(new CallTask(onlineRequest, onlineParams));
    }

    /**
     * Ranges come oldest first; only the newest one may still be going. With a session still
     * going, the last piece is closed at the current time.
     */
    void showRanges(List<TimeRange> ranges) {
        List<Countdown> sessions = new ArrayList<>();
        boolean ongoing = false;
        // Only the last index passes true to createTimer; with three ranges, indexes 0 and 1 pass
        // false and index 2 passes true.
        for (int i = 0; i < ranges.size(); i++) {
            Countdown session = timerFactory.createTimer(ranges.get(i), i == ranges.size() - 1);
            // Ranges for which createTimer returns null are dropped from the group.
            if (session != null) {
                // Becomes true if any kept session reports itself as ongoing, and that flag goes
                // to the cache with the group.
                ongoing |= session.isOngoing();
                sessions.add(session);
            }
        }
        rangeCache.update(new EntryGroup(sessions), ongoing);

        // Set before showPeriod so that an empty period now shows the empty view.
        loaded = true;
        loadingProgress.setVisibility(View.GONE);
        showPeriod();
    }

    /**
     * The pie holds the groups oldest first and the table newest first.
     */
    void showPeriod() {
        // With thirty days, index 0 disables the previous button and index 29 disables the next
        // button.
        previousDayButton.setEnabled(dayIndex > 0);
        nextDayButton.setEnabled(dayIndex < days.size() - 1);
        firstHalfButton.setSelected(!secondHalf);
        secondHalfButton.setSelected(secondHalf);

        // The day's millis become the start of the chosen half-day, which is wrapped in a
        // Boundary, aligned and used as the cache key.
        long day = days.get(dayIndex).getCalendar().getTimeInMillis();
        Boundary boundary = new Boundary(DateUtils.getHalfDayStart(day, secondHalf));
        boundary.align();
        groups = rangeCache.lookup(boundary);

        // The old rows are reset while they are still in the table.
        groupController.resetSelection();
        clockPieView.setData(groups);
        // The table gets a reversed list: for groups A, B, C the pie holds A, B, C and the table
        // shows C, B, A.
        intervalAdapter.setGroups(listReverser.reverseGroups(groups));
        // The empty view appears only after data has loaded and the period has no groups.
        emptyView.setVisibility(loaded && groups.isEmpty() ? View.VISIBLE : View.GONE);
    }

    void onSectorSelected(int sector) {
        // Maps the pie's oldest-first index to the table's newest-first row: with 4 groups, sector
        // 0 becomes row 3 and sector 3 becomes row 0.
        int row = groups.size() - 1 - sector;
        groupController.selectGroup(row);
        // Also moves the list to that group, so a group below the visible rows comes into view.
        intervalList.setSelectedGroup(row);
    }

    void showPreviousDay() {
        // Keeps dayIndex within 0 to days.size() - 1, whatever the button state.
        if (dayIndex > 0) {
            dayIndex--;
            showDay();
        }
    }

    void showNextDay() {
        if (dayIndex < days.size() - 1) {
            dayIndex++;
            showDay();
        }
    }

    private void showDay() {
        TextFader.setTextWithFade(dayLabel, days.get(dayIndex).getLabel());
        showPeriod();
    }

    void showFirstHalf() {
        selectHalf(false);
    }

    void showSecondHalf() {
        selectHalf(true);
    }

    private void selectHalf(boolean secondHalf) {
        this.secondHalf = secondHalf;
        // Stored so that the next opening starts on this half-day in setupViews.
        lastPeriodStorage.setLastPeriod(this, secondHalf);
        showPeriod();
    }
}
