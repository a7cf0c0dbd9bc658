package com.evtetec.log;

import com.evtetec.log.entity.BackupInfo;
import com.evtetec.module.OperatorLogContext;
import com.evtetec.log.entity.OperatorSQLLog;
import com.evtetec.log.entity.OperatorTotalLog;

import java.util.List;

/**
 * <p>Description:操作日志接口，提供调用操作日志的标准的API方法<br>
 *                通过此接口的方法，可以完成操作日志的新增保存，删除，查询，备份等功能。<br>
 *                在不同的业务逻辑层中，将日志定义信息存放到上下文中，在视图层的servlet或action中，<br>
 *                调用此API方法完成日志的新增保存逻辑</p>
 */
@SuppressWarnings({"rawtypes"})
public interface OperatorLogInterface {

	/**
	 * 保存操作日志的操作记录。
	 * @param logContext 操作日志上下文信息
	 */
	public boolean save(OperatorLogContext logContext);
	
	/**
	 * 删除操作日志记录，在参数中输入需要的日志记录编号。
	 */
	public boolean delete(String[] ids);
	
	/**
	 * 备份操作日志记录，在参数中输入需要的日志记录编号
	 */
	public boolean backup(String[] id,BackupInfo backupInfo);
	
	/**
	 * 备份所有的操作日志记录。
	 * @param backupInfo 备份人信息
	 */
	public boolean backupAll(BackupInfo backupInfo);
	
	/**
	 * 通过查询条件获得操作日志总记录列表。
	 */
	public List getLogs(String logName,String userId,String userName,String moduleId,String logType,String operatorTimeBegin,String operatorTimeEnd,String saveType, boolean isOverdue);
	
	/**
	 * 通过日志记录编号，获得日志记录详细信息
	 */
	public OperatorTotalLog getLogById(String id);
	
	/**
	 * 通过日志编号和所操作的表编号，查询符合条件的日志的SQL语句信息
	 */
	public List getSQLLogs(String logId,String tableId);
	
	/**
	 * 通过日志的SQL语句编号，得到此编号对应的SQL语句的详细信息
	 */
	public OperatorSQLLog getSQLLogById(String id);
}
