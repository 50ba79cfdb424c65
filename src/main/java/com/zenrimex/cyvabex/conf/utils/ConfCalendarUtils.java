package com.zenrimex.cyvabex.conf.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledLog;
import com.zenrimex.cyvabex.dialog.rx.RxDialogs;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.cyvabex.R;

import java.util.TimeZone;

import io.reactivex.Observable;
import io.realm.Realm;

/**
 * Scheduled meetings in the device calendar: one event per meeting, from its start to its end,
 * titled with the meeting title and holding the meeting number.
 */
public class ConfCalendarUtils {

    private ConfCalendarUtils() {
    }

    /**
     * Explains why the calendar is needed; the positive button opens the app's system settings,
     * where the permission can be given. Emits which button was pressed.
     */
    public static Observable<Boolean> showPermissionDialog(FragmentActivity activity, String title, String message) {
        return new RxDialogs.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveText(activity.getString(R.string.OK))
                .setNegativeText(activity.getString(R.string.Cancel))
                .build()
                .show()
                .doOnNext(positive -> {
                    if (positive) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                });
    }

    /**
     * Writes the meeting to the first calendar of the device; returns the new event's id, or 0
     * when there is no calendar or the write failed.
     */
    public static long insertEvent(Context context, ConfScheduledLog log) {
        long calendarId = findCalendarId(context);
        if (calendarId < 0) {
            return 0;
        }
        ContentValues values = eventValues(log);
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        Uri uri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
        return uri == null ? 0 : ContentUris.parseId(uri);
    }

    /**
     * Writes the stored meeting's current times and title to its calendar event.
     */
    public static int updateEvent(Context context, long eventId) {
        if (eventId <= 0) {
            return 0;
        }
        try (Realm realm = RealmHelper.getRealm()) {
            ConfScheduledLog log = realm.where(ConfScheduledLog.class).equalTo("calendarEventId", eventId).findFirst();
            if (log == null) {
                return 0;
            }
            return context.getContentResolver().update(
                    ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId), eventValues(log), null, null);
        }
    }

    /**
     * Removes the event; returns how many were removed.
     */
    public static int deleteEvent(Context context, long eventId) {
        if (eventId <= 0) {
            return 0;
        }
        return context.getContentResolver().delete(
                ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId), null, null);
    }

    private static ContentValues eventValues(ConfScheduledLog log) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DTSTART, log.getStartTime());
        values.put(CalendarContract.Events.DTEND, log.getEndTime());
        values.put(CalendarContract.Events.TITLE, log.getTitle());
        values.put(CalendarContract.Events.DESCRIPTION, log.getConfNumber());
        return values;
    }

    private static long findCalendarId(Context context) {
        ContentResolver resolver = context.getContentResolver();
        try (Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        return -1;
    }
}
