/*
 * Parses dates with a caller's pattern, and formats dates or epoch milliseconds as yyyy-MM-dd
 * HH:mm:ss.
 */
package com.valnorix.cplusschool.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 按格式解析时间，格式不符时返回null
	 */
	public static Date parseDate(String date, String pattern) {
		try {
			// A new formatter is made per call; parse reads from the start of the string and can
			// ignore trailing text.
			return new SimpleDateFormat(pattern).parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * The millis go through Date, so formatting uses the default time zone.
	 */
	public static String formatMillis(long millis) {
		return formatDate(new Date(millis));
	}

	public static String formatDate(Date date) {
		return new SimpleDateFormat(PATTERN).format(date);
	}
}
