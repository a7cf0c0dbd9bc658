package com.evtetec.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for the platform's DateUtil.
 */
public class DateUtil {

	/** The current time as yyyy-MM-dd HH:mm:ss. */
	public static String getNow() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The date the text gives in the pattern, or null when it does not parse. */
	public static Date getDate(String date, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	public static Date addDateDay(Date date, int days) {
		return add(date, Calendar.DATE, days);
	}

	public static Date addDateMonth(Date date, int months) {
		return add(date, Calendar.MONTH, months);
	}

	public static Date addDateYear(Date date, int years) {
		return add(date, Calendar.YEAR, years);
	}

	private static Date add(Date date, int field, int amount) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(field, amount);
		return calendar.getTime();
	}
}
