/*
 * Wraps one calendar day for a date picker. Its label is the localized "today" or "yesterday"
 * text, or else the date formatted with a pattern and locale from string resources. lastThirtyDays
 * builds the 30 consecutive days ending on the day DateUtils.getCalendar returns.
 */
package com.weltedor.weltedor.ui.statistics.util;

import com.weltedor.weltedor.R;
import com.weltedor.weltedor.app.App;
import com.weltedor.weltedor.time.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DayItem {

    private SimpleDateFormat formatter;
    private Calendar calendar;

    public DayItem(Calendar calendar) {
        this.calendar = calendar;
        Locale locale = new Locale(App.getInstance().getString(R.string.locale));
        // The locale tag and pattern both come from string resources, so each translation controls
        // how dates look.
        formatter = new SimpleDateFormat(App.getInstance().getString(R.string.picker_pattern), locale);
    }

    /**
     * Starts 29 days back and steps one day at a time, giving 30 days oldest first. Cloning gives
     * each item its own calendar, since cal keeps moving.
     */
    public static List<DayItem> lastThirtyDays() {
        List<DayItem> list = new ArrayList<>();
        Calendar cal = DateUtils.getCalendar();
        cal.add(Calendar.DATE, -29);
        for (int i = 0; i < 30; i++) {
            list.add(new DayItem((Calendar) cal.clone()));
            cal.add(Calendar.DATE, 1);
        }
        return list;
    }

    private boolean isToday() {
        Calendar tmpCal = Calendar.getInstance();
        return calendar.get(Calendar.YEAR) == tmpCal.get(Calendar.YEAR)
                && calendar.get(Calendar.DAY_OF_YEAR) == tmpCal.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Subtracting a day rolls over months and years, and YEAR plus DAY_OF_YEAR then matches 31
     * December when today is 1 January.
     */
    private boolean isYesterday() {
        Calendar tmpCal = Calendar.getInstance();
        tmpCal.add(Calendar.DAY_OF_MONTH, -1);
        return calendar.get(Calendar.YEAR) == tmpCal.get(Calendar.YEAR)
                && calendar.get(Calendar.DAY_OF_YEAR) == tmpCal.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Today and yesterday are judged against Calendar.getInstance(), not the calendar DateUtils
     * supplies.
     */
    public String getLabel() {
        if (isToday()) {
            return App.getInstance().getApplicationContext().getResources().getString(R.string.today_date);
        } else if (isYesterday()) {
            return App.getInstance().getApplicationContext().getResources().getString(R.string.yesterday_date);
        } else {
            return formatter.format(calendar.getTime());
        }
    }

    public Calendar getCalendar() {
        return calendar;
    }
}
