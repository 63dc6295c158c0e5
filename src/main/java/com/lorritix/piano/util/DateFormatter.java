package com.lorritix.piano.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {
	/**
	 * Makes a fresh SimpleDateFormat per call, since one instance is not thread-safe, and uses the
	 * default locale and time zone.
	 */
	public static String format(long date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(date));
	}
}
