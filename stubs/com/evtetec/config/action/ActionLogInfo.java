package com.evtetec.config.action;

/**
 * Stand-in for the platform's ActionLogInfo: an action's setting of whether its calls are logged.
 */
public class ActionLogInfo {

	private boolean writeLog;

	public ActionLogInfo(boolean writeLog) {
		this.writeLog = writeLog;
	}
	public boolean isWriteLog() {
		return writeLog;
	}
}
