package com.evtetec.log;

import com.evtetec.config.action.ActionLogInfo;

import java.util.List;

/**
 * The action framework's hook: after an action has run, it hands in the action's log settings so
 * the request's operation log is saved.
 */
public interface ICoreLog {
	void autoSaveOperatorLog(List<ActionLogInfo> lstLogInfo);
}
