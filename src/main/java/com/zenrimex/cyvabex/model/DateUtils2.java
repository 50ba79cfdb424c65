/*
 * Parses and formats dates with a new SimpleDateFormat on each call, using the default locale when
 * none is given.
 */
package com.zenrimex.cyvabex.model;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils2 {
	public static long parseDate(String date, String format, Locale locale) {
		if (!TextUtils.isEmpty(date)) {
			SimpleDateFormat sdf;
			try {
				if (locale == null) {
					locale = Locale.getDefault();
				}
				sdf = new SimpleDateFormat(format, locale);
				return sdf.parse(date).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Returned for an empty or null date and for text the pattern cannot parse.
		return -1;
	}
	
	public static String formatDate(long timestamp, String format, Locale locale) {
		if (locale == null) {
			locale = Locale.getDefault();
		}
		SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
		return sdf.format(new Date(timestamp));
	}
}
