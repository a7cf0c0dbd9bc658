/*
 * Serializable holder for one backup record: who made it (user ID and name), when it was made, and
 * which database identifier it belongs to. All four are plain strings exposed through getters and
 * setters with no checks.
 */
package com.evtetec.log.entity;

import java.io.Serializable;

public class BackupInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String backUserid;
	private String backUsername;
	private String backTime;
	private String dbIdentifier;
	public String getBackTime() {
		return backTime;
	}
	public void setBackTime(String backTime) {
		this.backTime = backTime;
	}
	public String getBackUserid() {
		return backUserid;
	}
	public void setBackUserid(String backUserid) {
		this.backUserid = backUserid;
	}
	public String getBackUsername() {
		return backUsername;
	}
	public void setBackUsername(String backUsername) {
		this.backUsername = backUsername;
	}
	public String getDbIdentifier() {
		return dbIdentifier;
	}
	public void setDbIdentifier(String dbIdentifier) {
		this.dbIdentifier = dbIdentifier;
	}
	
	
}
