/*
 * Static helpers that format and parse wall-clock times in milliseconds, either as yyyy-MM-dd
 * HH:mm:ss text in the default time zone or as English day-and-month-name dates with a zone, and
 * that read the system and boot-relative clocks.
 */
package net.renvevan.android.libs;

import android.os.SystemClock;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateTime {
	
	/**
	 * Durations in milliseconds, each built from the one above.
	 */
	public static final long LONG_SECOND = 1000;
	public static final long LONG_MINUTE = LONG_SECOND * 60;
	public static final long LONG_HOUR = LONG_MINUTE * 60;
	public static final long LONG_DAY = LONG_HOUR * 24;
	public static final long LONG_WEEK = LONG_DAY * 7;
	
	public static String GetSQLDate() {
		return GetSQLDate(GetTime());
	}
	
	public static String GetSQLDate(long i_time) {
		return GetSQLFormat().format(GetDate(i_time));
	}
	
	/**
	 * Returns -1 when the text does not parse, including null input.
	 */
	public static long GetSQLTime(String s_date) {
		try {
			return GetTime(GetSQLFormat().parse(s_date));
		} catch(Throwable o_exeption) {
			return -1;
		}
	}
	
	/**
	 * A new formatter is made on each call, so no SimpleDateFormat state is shared between
	 * threads.
	 */
	public static SimpleDateFormat GetSQLFormat() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}
	
	// GMT
	public static long GetGMTTime(String s_date) {
		try {
			return GetTime(GetGMTFormat().parse(s_date));
		} catch(Throwable o_exeption) {
			return -1;
		}
	}
	
	public static SimpleDateFormat GetGMTFormat() {
		// English symbols let day and month names parse whatever the device locale.
		return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", new DateFormatSymbols(Locale.ENGLISH));
	}
	
	// System clock
	public static final long GetTime() {
		return System.currentTimeMillis();
	}
	
	public static final long GetTime(Date i_date) {
		return i_date == null ? 0 : i_date.getTime();
	}
	
	public static final long GetTimeElapsed() {
		return SystemClock.elapsedRealtime();
	}
	
	public static final Date GetDate() {
		return new Date(GetTime());
	}
	
	public static final Date GetDate(long i_time) {
		return new Date(i_time);
	}
}
