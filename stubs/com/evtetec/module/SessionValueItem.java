package com.evtetec.module;

/**
 * Stand-in for the platform's SessionValueItem: one value the platform keeps in the session.
 */
public class SessionValueItem {

	private Object value;

	public SessionValueItem(Object value) {
		this.value = value;
	}
	public Object getValue() {
		return value;
	}
}
