package com.evtetec.util;

/**
 * Stand-in for the platform's StringUtil.
 */
public class StringUtil {

	/** Non-null and not blank. */
	public static boolean hasValue(String value) {
		return value != null && value.trim().length() > 0;
	}
}
