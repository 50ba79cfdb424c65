/*
 * Builds the texts shown for a scheduled meeting and converts between the stored ConfScheduledLog
 * and the ImConfScheduleInfo bean. The texts are the invite message, the summary, the time range,
 * the duration and the relative start, and every date and time is formatted with the locale from
 * LanguageUtil.getSavedLocale. The same bean, serialized to JSON, travels with a sent invite and
 * becomes the input data of the scheduling workers. sendInvite joins buildInviteText and
 * toScheduleInfo. createClickIntent builds the same details-screen intent that the reminder worker
 * builds. All members are static and keep no state.
 */
package com.zenrimex.cyvabex.conf.scheduled;

import android.content.Context;
import android.content.Intent;

import com.zenrimex.cyvabex.bean.GsonUtils;
import com.zenrimex.cyvabex.bean.ImConfScheduleInfo;
import com.zenrimex.cyvabex.conf.text.PhoneNumberFormatter;
import com.zenrimex.cyvabex.manager.MtcUserManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.cyvabex.R;
import com.cyvabex.ui.LanguageUtil;

import java.text.DateFormat;
import java.util.concurrent.TimeUnit;

public class ConfScheduledHelper {

    /**
     * Fifteen minutes, which is 900,000 ms. ConfScheduledManager uses it twice: when saving, to
     * choose state 1, and when scheduling, to place the reminder worker before the start.
     */
    public static final long REMIND_LEAD_MILLIS = TimeUnit.MINUTES.toMillis(15);

    /**
     * Lower bound of the start times the meeting lists show: local midnight of today, so the
     * meetings of the whole day stay listed.
     */
    public static long getQueryStartTime() {
        // Calendar.getInstance uses the device's default time zone, so this midnight follows the
        // device clock setting.
        java.util.Calendar today = java.util.Calendar.getInstance();
        today.set(java.util.Calendar.HOUR_OF_DAY, 0);
        today.set(java.util.Calendar.MINUTE, 0);
        today.set(java.util.Calendar.SECOND, 0);
        today.set(java.util.Calendar.MILLISECOND, 0);
        return today.getTimeInMillis();
    }

    static String buildInviteText(final Context context, final ConfScheduledLog scheduledInfo) {
        // Sections are separated by blank lines. The conference number is used twice: it is
        // inserted into the invite URL resource, and it appears in the dial-in summary after
        // PhoneNumberFormatter has formatted it.
        return context.getString(R.string.conf_scheduled_invite, ProfileManager.getInstance().getDisplayName()) + "\n"
                + "\n"
                + buildScheduleSummary(context, scheduledInfo) + "\n"
                + context.getString(R.string.conf_chairman) + ": " + scheduledInfo.getChairmanName() + "\n"
                + "\n"
                + context.getString(R.string.conf_scheduled_link) + ": " + context.getString(R.string.discover_conf_invite_url, scheduledInfo.getConfNumber()) + "\n"
                + "\n"
                + context.getString(R.string.discover_conf_invite_summary, PhoneNumberFormatter.formatPhoneNumber(scheduledInfo.getConfNumber()));
    }

    public static String buildScheduleSummary(final Context context, final ConfScheduledLog scheduledInfo) {
        // The result has two lines: the title, then the start date and time followed by the
        // formatted duration in parentheses. For example, a duration of 90 shows as "1" plus the
        // hour unit and "30" plus the minute unit.
        return context.getString(R.string.conf_scheduled_title) + ": " + scheduledInfo.getTitle() + "\n"
                + context.getString(R.string.conf_scheduled_time) + ":" + formatDateTime(context, scheduledInfo.getStartTime()) + " (" + formatDuration(context, scheduledInfo.getDuration()) + ")";
    }

    public static String buildTimeRangeText(final Context context, final ConfScheduledLog scheduledInfo) {
        // The end time is the start plus the duration converted from minutes to milliseconds. For
        // example, 45 minutes adds 2,700,000 ms.
        return scheduledInfo.getTitle() + "\n" +
                formatClockTime(context, scheduledInfo.getStartTime()) + "-" + formatClockTime(context, scheduledInfo.getStartTime() + scheduledInfo.getDuration() * 60 * 1000);
    }

    /**
     * Splits the duration, given in minutes, into whole hours and a remainder, and leaves out a
     * zero part. So 60 gives only the hour part, 5 gives only the minute part, and 0 or any
     * negative value gives an empty string.
     */
    public static String formatDuration(Context context, int duration) {
        StringBuilder result = new StringBuilder();
        int h = duration / 60;
        if (h > 0) {
            result.append(h).append(context.getString(R.string.conf_scheduled_hour));
        }
        int m = duration - h * 60;
        if (m > 0) {
            result.append(m).append(context.getString(R.string.conf_scheduled_minute));
        }
        return result.toString();
    }

    /**
     * Returns a "starts in ..." text when the start is at most two hours away, otherwise an empty string.
     */
    public static String formatRelativeStart(Context context, long startTime) {
        long delta = startTime - System.currentTimeMillis();
        if (delta < 0 || delta > TimeUnit.HOURS.toMillis(2)) {
            return "";
        }
        // Minutes are rounded up, so a start 61 s away reads as 2 minutes. For example, 5,430 s
        // gives hour 1; the remaining 1,830 s is 30.5 min, which rounds up to 31.
        long secondDelta = delta / 1000;
        int hour = (int) (secondDelta / 60 / 60),
         minute = (int) Math.ceil((secondDelta - hour * 60 * 60) / 60f);
        // Rounding up can reach a full hour. For example, 3,599 s gives hour 0 and a 60-minute
        // ceiling, which becomes 1 hour and 0 minutes.
        if (minute == 60) {
            hour++;
            minute = 0;
        }
        // Whole hours use the hour-only text, for example exactly 7,200 s. A delta under one
        // second reaches the last branch with minute 0.
        if (minute == 0 && hour > 0) {
            return context.getString(R.string.conf_scheduled_after_hour, hour);
        } else if (hour > 0) {
            return context.getString(R.string.conf_scheduled_after_hour_and_minute, hour, minute);
        } else {
            return context.getString(R.string.conf_scheduled_after_minute, minute);
        }
    }

    static void sendInvite(Context context, Person person, ConfScheduledLog scheduledLog) {
        // The invite goes out as readable text, with the schedule bean attached as JSON;
        // toScheduleInfo has set its infoType to "ConfSchedule".
        MtcUserManager.sendText(person, buildInviteText(context, scheduledLog), GsonUtils.toJson(ConfScheduledHelper.toScheduleInfo(scheduledLog)));
    }

    static String formatDate(Context context, long time) {
        // A new DateFormat is created on each call with the saved locale, so a changed app
        // language applies to the next text built.
        return DateFormat.getDateInstance(DateFormat.MEDIUM, LanguageUtil.getSavedLocale(context)).format(time);
    }

    static String formatTime(Context context, long time) {
        return DateFormat.getTimeInstance(DateFormat.SHORT, LanguageUtil.getSavedLocale(context)).format(time);
    }

    public static String formatDateTime(Context context, long time) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, LanguageUtil.getSavedLocale(context)).format(time);
    }

    private static String formatClockTime(Context context, long time) {
        return DateFormat.getTimeInstance(DateFormat.SHORT, LanguageUtil.getSavedLocale(context)).format(time);
    }

    /**
     * Opens the meeting's details, as the reminder does.
     */
    public static Intent createClickIntent(Context context, ConfScheduledLog scheduledLog) {
        Intent intent = new Intent(context, ConfScheduledInfoActivity.class);
        // NEW_TASK allows starting the activity from a non-activity context, such as a worker's
        // application context. CLEAR_TOP with SINGLE_TOP reuses an existing details screen on top
        // of the stack instead of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The log goes in as a Parcelable. Only the fields that writeToParcel writes reach the
        // activity.
        intent.putExtra("extra_scheduled_info", scheduledLog);
        return intent;
    }

    /**
     * The state stays 0 from the constructor, and type and calendarEventId are not set. The end
     * time is derived from the duration in minutes; for example, a 30-minute duration puts the end
     * 1,800,000 ms after the start.
     */
    public static ConfScheduledLog toConfScheduledLog(ImConfScheduleInfo scheduledInfo) {
        ConfScheduledLog scheduledLog = new ConfScheduledLog();
        scheduledLog.withUuid(scheduledInfo.getUuid());
        scheduledLog.withConfNumber(scheduledInfo.getConfNumber());
        scheduledLog.withTitle(scheduledInfo.getTitle());
        scheduledLog.withChairman(scheduledInfo.getChairmanUid());
        scheduledLog.withChairmanName(scheduledInfo.getChairmanName());
        scheduledLog.withStartTime(scheduledInfo.getStartTime());
        scheduledLog.withDuration(scheduledInfo.getDuration());
        scheduledLog.withEndTime(scheduledInfo.getStartTime() + TimeUnit.MINUTES.toMillis(scheduledInfo.getDuration()));
        return scheduledLog;
    }

    /**
     * The end time and state are not carried. A receiver rebuilds the end through
     * toConfScheduledLog. The fixed infoType marks the bean as a scheduled-meeting payload.
     */
    public static ImConfScheduleInfo toScheduleInfo(ConfScheduledLog scheduledLog) {
        ImConfScheduleInfo scheduledInfo = new ImConfScheduleInfo();
        scheduledInfo.setUuid(scheduledLog.getUuid());
        scheduledInfo.setConfNumber(scheduledLog.getConfNumber());
        scheduledInfo.setTitle(scheduledLog.getTitle());
        scheduledInfo.setChairmanUid(scheduledLog.getChairman());
        scheduledInfo.setChairmanName(scheduledLog.getChairmanName());
        scheduledInfo.setStartTime(scheduledLog.getStartTime());
        scheduledInfo.setDuration(scheduledLog.getDuration());
        scheduledInfo.setInfoType("ConfSchedule");
        return scheduledInfo;
    }

}
