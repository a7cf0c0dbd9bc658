package com.evtetec.module;

/**
 * Stand-in for the platform's AuthURI: a request the permission filter refused, and who sent it.
 */
public class AuthURI {

	private String id;
	private String url;
	private String userId;
	private String userName;
	private String deptName;
	private String ip;

	public AuthURI(String id, String url, String userId, String userName, String deptName, String ip) {
		this.id = id;
		this.url = url;
		this.userId = userId;
		this.userName = userName;
		this.deptName = deptName;
		this.ip = ip;
	}
	public String getId() {
		return id;
	}
	public String getUrl() {
		return url;
	}
	public String getUserId() {
		return userId;
	}
	public String getUserName() {
		return userName;
	}
	public String getDeptName() {
		return deptName;
	}
	public String getIp() {
		return ip;
	}
}
