/*
 * Formats call durations, counts whole years since a date, and encodes the current year and month
 * as one number. formatDuration reuses one static StringBuilder, Formatter and argument array,
 * clearing the builder on each call.
 */
package com.zenrimex.cyvabex.utils;

import android.content.Context;

import com.cyvabex.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class TimeUtils {

    private static StringBuilder builder = new StringBuilder();
    private static Formatter formatter = new Formatter(builder, Locale.getDefault());
    private static final Object[] formatArgs = new Object[5];
    public static int sizeLimit = 13;

    public static String formatDuration(Context context, long duration) {
        int seconds = toSeconds(duration);
        // Durations under an hour use the short pattern. For 3,725,000 ms, seconds is 3725, so the
        // long pattern gets 1, 62, 2, 3725 and 5. Each pattern picks whichever of the five
        // arguments it needs.
        int patternId = seconds < 3600 ? R.string.durationformatshort : R.string.durationformatlong;
        String pattern = context.getString(patternId);
        builder.setLength(0);
        // hours, total minutes, minutes of hour, total seconds, seconds of minute
        formatArgs[0] = seconds / 3600;
        formatArgs[1] = seconds / 60;
        formatArgs[2] = (seconds / 60) % 60;
        formatArgs[3] = seconds;
        formatArgs[4] = seconds % 60;
        // toString copies the builder's contents, so the returned string is unaffected when the
        // next call clears the builder.
        return formatter.format(pattern, formatArgs).toString();
    }

    public static int toSeconds(long millis) {
        // Rounds up to whole seconds, so 1 ms and 1000 ms both give 1, 1500 ms gives 2, and 0
        // gives 0.
        return (int) Math.ceil(millis / 1000f);
    }

    /**
     * A start in the current or a later year gives 0. Otherwise the year difference drops by one
     * when the current month and day are not past the start's. For example, a gap of 24 years with
     * the current month earlier than the start month gives 23. Calendar months count from 0.
     */
    public static int yearsSince(Date start) {
        Calendar end = Calendar.getInstance();
        Calendar snap = Calendar.getInstance();
        snap.setTime(start);
        int diff = end.get(Calendar.YEAR) - snap.get(Calendar.YEAR);
        if (diff <= 0) return 0;
        int curMonth = end.get(Calendar.MONTH);
        int curDay = end.get(Calendar.DAY_OF_MONTH);
        int snapMonth = snap.get(Calendar.MONTH);
        int snapDay = snap.get(Calendar.DAY_OF_MONTH);
        if (curMonth < snapMonth ||
                (curMonth == snapMonth && curDay <= snapDay)) {
            diff--;
        }
        return diff >= 0 ? diff : 0;
    }

    public static int currentYearMonth() {
        Calendar calendar = Calendar.getInstance();
        // The month is 0-based, hence the +1: the third month of year Y gives Y*100 + 3.
        return calendar.get(Calendar.YEAR) * 100 + calendar.get(Calendar.MONTH) + 1;
    }
}
