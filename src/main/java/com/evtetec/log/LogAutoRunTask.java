/*
 * A scheduled task that backs up and deletes operator logs and login logs under a fixed "system"
 * backup identity.
 */
package com.evtetec.log;

import com.evtetec.log.common.LoginLogCommon;
import com.evtetec.log.common.OperatorLogCommon;
import com.evtetec.log.entity.BackupInfo;
import com.evtetec.task.schedule.AbstractEntityTask;
import com.evtetec.util.DateUtil;

/**
 * 登录及操作日志的自动备份任务类
 * 
 *
 */
public class LogAutoRunTask extends AbstractEntityTask{
	public boolean execute(String identifier){
		BackupInfo backInfo=new BackupInfo();
		backInfo.setBackUserid("system");
		backInfo.setBackUsername("系统后台管理员");
		backInfo.setBackTime(DateUtil.getNow());
		// Both calls always run, because the login backup is not skipped when the operator backup
		// fails.
		boolean isOperOk=OperatorLogCommon.autoBackDelete(backInfo);
		boolean isLogOk=LoginLogCommon.autoBackDelete(backInfo);
		if(isOperOk&&isLogOk){
			return true;
		}
		return false;
	}
}
