/*
 * Turns a Unix timestamp in seconds into a short status text. It gives an online label, an unknown
 * label, a minutes-ago text for times within the last hour of today, or a day word or date
 * followed by the "at" word and a clock time. Words and date patterns come from string resources,
 * and the locale is built from the language in R.string.locale. The context field must be set
 * before use, as RelativeTimeFormatterImpl does.
 */
package com.weltedor.weltedor.helper;

import android.content.Context;
import android.text.format.DateFormat;

import com.weltedor.weltedor.R;
import com.weltedor.weltedor.app.App;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class RelativeTimeFormatter {

    Context context;

    private String formatDate(Date date) {
        // The locale has only a language, taken from the locale resource. It drives the date
        // patterns and the French word order below.
        Locale locale = new Locale(App.getString(context, R.string.locale));
        String textResult = "";
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        boolean isToday = isToday(then);
        boolean isYesterday = isYesterday(then);
        int minutes = minutesSince(then);
        // minutesSince gives -1 for anything outside the past hour of today, so this branch covers
        // older times and earlier days. For example, 23:50 seen at 00:10 is not today, so it shows
        // as yesterday at 23:50 rather than 20 minutes ago.
        if (minutes == -1 || minutes < 0) {
            SimpleDateFormat dayWithYearFormatter = new SimpleDateFormat(App.getString(context, R.string.withYearPattern), locale);
            SimpleDateFormat dayWithoutYearFormatter = new SimpleDateFormat(App.getString(context, R.string.withoutYearPattern), locale);
            SimpleDateFormat newTimeFormatter = new SimpleDateFormat(App.getString(context, R.string.notAmPmPattern), locale);
            SimpleDateFormat newAmPmTimeFormatter = new SimpleDateFormat(App.getString(context, R.string.amPmPattern), locale);

            if (isToday) {
                textResult += App.getString(context, R.string.today).toLowerCase();
            }
            if (isYesterday) {
                textResult += App.getString(context, R.string.yesterday).toLowerCase();
            }

            // Neither today nor yesterday: the date pattern without the year for this calendar
            // year, and the one with the year otherwise.
            if (!isToday && !isYesterday) {
                SimpleDateFormat formatter = isThisYear(then) ? dayWithoutYearFormatter : dayWithYearFormatter;
                textResult += formatter.format(date);
            }
            textResult += " " + App.getString(context, R.string.at) + " ";
            // Follows the device's 24-hour setting when choosing the time pattern.
            SimpleDateFormat timeFormatter = is24HourFormat() ? newTimeFormatter : newAmPmTimeFormatter;
            textResult += timeFormatter.format(date);
        } else {
            // French puts the ago word first (ago, 5, min). Other languages give 5, min, ago.
            if (locale.getLanguage().equals("fr")) {
                textResult = "" + App.getString(context, R.string.ago) + " " + minutes + " " + App.getString(context, R.string.min);
            } else {
                textResult = "" + minutes + " " + App.getString(context, R.string.min) + " " + App.getString(context, R.string.ago);
            }
        }
        return textResult;
    }

    private boolean is24HourFormat() {
        return DateFormat.is24HourFormat(context);
    }

    private boolean isThisYear(Calendar reference) {
        final Calendar now = Calendar.getInstance();
        return (reference.get(Calendar.YEAR) == now.get(Calendar.YEAR));
    }

    private boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    // Minutes elapsed when the reference lies within the last hour of today, else -1
    private int minutesSince(Calendar reference) {
        long oneHour = TimeUnit.HOURS.toMillis(1L);

        final Calendar now = Calendar.getInstance();
        long t1 = now.getTimeInMillis();
        long t2 = reference.getTimeInMillis();
        long diffInMillis = t1 - t2;

        // A time later today gives a negative difference that also passes this check. TimeUnit
        // truncates toward zero, so 30 seconds ahead gives 0, while 90 seconds ahead gives -1 and
        // falls back to the dated form.
        if (isToday(reference) && diffInMillis < oneHour) {
            long diffInMinutes = TimeUnit.MILLISECONDS.toMinutes(diffInMillis);
            return (int) diffInMinutes;
        }
        return -1;
    }

    private boolean isPreviousDay(Calendar reference, Calendar current) {
        // Cloned so the caller's calendar is not shifted. Subtracting a day also rolls the year,
        // so on 1 January the previous day is 31 December of the year before.
        Calendar previous = (Calendar) current.clone();
        previous.add(Calendar.DAY_OF_YEAR, -1);
        return isSameDay(reference, previous);
    }

    private boolean isYesterday(Calendar reference) {
        final Calendar now = Calendar.getInstance();
        return isPreviousDay(reference, now);
    }

    private boolean isToday(Calendar reference) {
        return isSameDay(reference, Calendar.getInstance());
    }

    public String formatTimestamp(boolean online, long timestamp) {
        if (online) {
            return App.getString(context, R.string.online);
        }

        // Zero means no known time.
        if (timestamp == 0) {
            return App.getString(context, R.string.unknown);
        }

        Date date = new Date();
        // The timestamp is in seconds, and Date expects milliseconds.
        date.setTime(timestamp * 1000);
        return formatDate(date);
    }

}
