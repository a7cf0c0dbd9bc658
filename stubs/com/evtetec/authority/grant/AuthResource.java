package com.evtetec.authority.grant;

/**
 * Stand-in for the platform's AuthResource: one resource granted within a business.
 */
public class AuthResource {

	private String bizId;
	private String resId;

	public AuthResource(String bizId, String resId) {
		this.bizId = bizId;
		this.resId = resId;
	}
	public String getBizId() {
		return bizId;
	}
	public String getResId() {
		return resId;
	}
}
