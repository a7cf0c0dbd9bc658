package com.evtetec.util;

import com.evtetec.module.SessionValueItem;

import javax.servlet.http.HttpSession;

/**
 * Stand-in for the platform's SessionUtil: reads the signed-in user from the SessionValueItems the
 * platform keeps in the session under its HZ_SESSION_* keys.
 */
public class SessionUtil {

	public static String getUserId(HttpSession session) {
		return getValue(session, "HZ_SESSION_USER_ID");
	}

	public static String getUserName(HttpSession session) {
		return getValue(session, "HZ_SESSION_USER_NAME");
	}

	public static String getDeptName(HttpSession session) {
		return getValue(session, "HZ_SESSION_DEPT_NAME");
	}

	private static String getValue(HttpSession session, String key) {
		SessionValueItem item = (SessionValueItem) session.getAttribute(key);
		return item == null ? null : (String) item.getValue();
	}
}
