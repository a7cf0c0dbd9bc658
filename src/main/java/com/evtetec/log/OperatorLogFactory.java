package com.evtetec.log;

import com.evtetec.context.ContextFactoryProxy;
import com.evtetec.log.common.LoginLogBackupCommon;
import com.evtetec.log.common.LoginLogCommon;
import com.evtetec.log.common.OperatorLogBackupCommon;
import com.evtetec.log.common.OperatorLogCommon;
import com.evtetec.log.util.LogUtil;
import com.evtetec.log.util.ParseSQLParamXMLUtil;
import com.evtetec.log.entity.BackupInfo;
import com.evtetec.log.entity.LogSetting;
import com.evtetec.log.entity.LoginLog;
import com.evtetec.module.OperatorLogContext;
import com.evtetec.log.entity.OperatorSQLLog;
import com.evtetec.log.entity.OperatorTotalLog;
import com.evtetec.util.StringUtil;

import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * 日志系统工厂类，提供日志管理相关的操作
 * 
 *
 */
public class OperatorLogFactory{
	/**
	 * 日志输出工具类
	 */
	private static Logger logger=Logger.getLogger(OperatorLogFactory.class);
	
	/**
	 * 日志定义规则操作
	 */
	private static LogRuleInterface logRule=new LogRuleImpl();
	
	/**
	 * 日志操作
	 */
	private static OperatorLogInterface operLog=new OperatorLogImpl();

	/**
	 * 保存日志，所有模块需要记录日志的处理调用该方法
	 * @param request 请求对象
	 */
	public static void saveOperatorLog(HttpServletRequest request){
		// No SQL statements are attached to the context, only the request data.
		saveOperatorLog(request, null);
	}
	
	/**
	 * 保存日志，所有模块需要记录日志的处理调用该方法
	 * @param request 请求对象
	 * @param mapSqlAndParamters 保存的SQL集合
	 */
	public static void saveOperatorLog(HttpServletRequest request,LinkedHashMap mapSqlAndParamters){
		//根据request对象获取OperatorLogContext对象
		OperatorLogContext logContext=getOperatorLogContext(request);
		
		//若该日志已配置日志记录规则，并且是启用状态（1），则记录日志，否则不予处理
		if(isDefineLog(logContext.getServletPath(), logContext.getIdentifier())){
			// The rule check above matches on the servlet path and the tenant code. The SQL map is
			// attached only when an active rule is found.
			logContext.putOperateSqlAndParameters(mapSqlAndParamters);
			//交由日志线程进行保存
			OperatorLogThread logThread = OperatorLogThread.getInstance();
			// Saving is handed to the shared log thread, so this method returns before the record
			// is written and reports no failure to its caller.
			logThread.put(logContext);
		} else {
			// Requests with no rule, a stopped rule or an empty servlet path end here and leave no
			// log.
			logger.debug("未定义日志配置规则，不能保存日志！");
		}
	}

	/**
	 * 是否定义了日志记录规则，由于部分需求要求不需要记录日志，具体也是通过日志规则定义来配置和控制，同时也是进行记录之前的一个判断
	 * @param operUrl 操作路径（操作地址）
	 * @param identifier 客户标识
	 * @return boolean
	 */
	public static boolean isDefineLog(String operUrl,String identifier){
		// An empty operUrl is rejected before any rule lookup and yields false.
		return logRule.isDefineLog(operUrl,identifier);
	}

	/**
	 * 保存日志记录规则
	 * @param logSetting 日志记录规则对象
	 * @return boolean
	 */
	public static boolean saveOperatorLogRule(LogSetting logSetting){
		// Adding assigns a new UUID to the rule; updating keeps its existing ID.
		return logRule.save(logSetting,true);
	}
	
	/**
	 * 修改日志记录规则
	 * @param logSetting 日志记录规则对象
	 * @return boolean
	 */
	public static boolean updateOperatorLogRules(LogSetting logSetting){
		return logRule.save(logSetting,false);
	}
	
	/**
	 * 修改日志记录规则的有效（启用、停用）状态
	 * @param id 日志记录编号
	 * @param status 数据状态：1：启用；0：停用
	 * @return 是否修改成功
	 */
	public static boolean shiftLogSettingActiveStatus(String id,String status){
		// Only "1" or "0" is accepted; anything else returns false without touching the rule.
		return logRule.shiftActiveStatus(id,status);
	}
	
	/**
	 * 删除日志记录规则
	 * @param ids 日志配置规则的编号数组
	 * @return 是否删除成功
	 */
	public static boolean deleteOperatorLogRule(String[] ids){
		// Fails as a whole if any selected rule is still used elsewhere.
		return logRule.delete(ids);
	}
	
	/**
	 * 获取日志记录规则的列表
	 * @return List
	 */
	public static List getOperatorLogRules(){
		return logRule.getRules(null, null, null, null);
	}
	
	/**
	 * 根据日志记录规则ID，获取相应的日志记录规则对象
	 * @param ruleId 日志记录规则ID
	 * @return LogSetting
	 */
	public static LogSetting getOperatorLogRuleById(String ruleId){
		// An empty ID returns null without a lookup.
		return logRule.getRuleById(ruleId);
	}
	
	/**
	 * 根据日志记录类型、业务模块、日志名称、操作地址等参数查询相应的日志记录规则列表
	 * @param logType 日志记录类型
	 * @param moduleId 日志所属的业务模块
	 * @param logName 日志名称（日志描述）
	 * @param operUrl 相关操作地址
	 * @return List
	 */
	public static List getOperatorLogRules(String logType,String moduleId,String logName,String operUrl){
		return logRule.getRules(logType, moduleId, logName, operUrl);
	}
	
	/**
	 * 根据指定的日志ID，批量删除操作日志
	 * @param ids 要删除的日志ID数组
	 * @return boolean
	 */
	public static boolean deleteOperatorLog(String[] ids){
		// A null or empty array deletes nothing and returns false.
		return operLog.delete(ids);
	}
	
	/**
	 * 删除所有操作日志
	 * @return boolean
	 */
	public static boolean deleteAllOperatorLogs(){
		return OperatorLogCommon.externalDel();
	}
	
	/**
	 * 根据指定的日志ID，批量备份操作日志
	 * @param ids 要备份的日志ID数组
	 * @param backupInfo 备份人信息对象
	 * @return boolean
	 */
	public static boolean backupOperatorLogs(String[] ids,BackupInfo backupInfo){
		return operLog.backup(ids,backupInfo);
	}
	
	/**
	 * 备份所有操作日志
	 * @param backupInfo 备份人信息对象
	 * @return boolean
	 */
	public static boolean backupOperatorLogs(BackupInfo backupInfo){
		return operLog.backupAll(backupInfo);
	}
	
	/**
	 * 获取所有操作日志信息
	 * @return List
	 */
	public static List getOperatorLogs(){
		// Reads OperatorLogCommon directly instead of going through operLog.
		return OperatorLogCommon.getAllLogs();
	}
	
	/**
	 * 根据指定的日志ID，获取日志信息对象
	 * @param id 操作日志主键ID
	 * @return OperatorTotalLog
	 */
	public static OperatorTotalLog getOperatorLogById(String id){
		return operLog.getLogById(id);
	}
	
	/**
	 * 根据操作对象、日志记录对象、操作类型、日志所在模块及发生时间条件获取操作日志信息
	 * @param logName 操作对象
	 * @param userId 操作人员编号
	 * @param userName 操作人员姓名
	 * @param moduleId 操作来源编号
	 * @param logType 操作类型
	 * @param operatorTimeBegin 操作时间段起始时间
	 * @param operatorTimeEnd 操作时间段结束时间
	 * @param saveType 保存类型
	 * @param isOverdue 是否为过期日志
	 * @return List
	 */
	public static List getOperatorLogs(String logName,String userId,String userName,String moduleId,String logType,String operatorTimeBegin,String operatorTimeEnd,String saveType,boolean isOverdue){
		return operLog.getLogs(logName, userId, userName, moduleId, logType, operatorTimeBegin, operatorTimeEnd, saveType, isOverdue);
	}
	
	/**
	 * 获取所有日志SQL操作信息
	 * @return List
	 */
	public static List getOperatorSQLLogs(){
		return operLog.getSQLLogs(null, null);
	}
	
	/**
	 * 根据指定的日志SQL ID，获取日志SQL信息对象
	 * @param id 日志SQL主键ID
	 * @return OperatorSQLLog
	 */
	public static OperatorSQLLog getOperatorSQLLogById(String id){
		return operLog.getSQLLogById(id);
	}
	
	/**
	 * 根据日志ID、表名获取日志SQL操作信息
	 * @param logId 日志ID
	 * @param tableId 表名
	 * @return List
	 */
	public static List getOperatorSQLLogs(String logId,String tableId){
		return operLog.getSQLLogs(logId, tableId);
	}
	
	/**
	 * 解析SQL参数信息
	 * @param sqlParameter sql结构
	 * @return LinkedHashMap
	 */
	public static LinkedHashMap getOperatorSQLParameter(String sqlParameter){
		// A null or empty parameter string yields null, not an empty map, so callers must check
		// for null.
		if(StringUtil.hasValue(sqlParameter)){
			return ParseSQLParamXMLUtil.ReadParamXML(sqlParameter);
		} else {
			logger.debug("未获得SQL语句参数信息");
			return null;
		}
	}
	
	/**
	 * 保存登录日志
	 * @param loginLog 登录日志对象
	 * @return boolean
	 */
	public static boolean saveLoginLogs(LoginLog loginLog){
		return LoginLogCommon.add(loginLog,true);
	}
	
	/**
	 * 获取所有的LoginLog登录日志
	 * @return List
	 */
	public static List getLoginLogs(){
		return LoginLogCommon.getAllLog();
	}
	
	/**
	 * 根据指定的日志ID，获取登录日志对象
	 * @param id 登录日志主键ID
	 * @return LoginLog
	 */
	public static LoginLog getLoginLogById(String id){
		return LoginLogCommon.getLogDetailObject(id);
	}
	
	/**
	 * 根据查询条件获取登录日志的集合信息
	 * @param userLoginId 用户登录名称，即用户编号
	 * @param userName 操作人员姓名
	 * @param operTimeBegin 登录日志发生时间段起始时间
	 * @param operTimeEnd 登录日志发生时间段结束时间
	 * @param logType 日志登录类型：1：登录成功；0：登录失败
	 * @param saveType 保存类型
	 * @param isOverdue 是否为过期日志
	 * @return List
	 */
	public static List getLoginLogs(String userLoginId,String userName,String operTimeBegin,String operTimeEnd,String logType,String saveType,boolean isOverdue){
		// LoginLogCommon.getLogObject takes the user name before the login ID and the log type
		// before the time range. Keep this mapping when changing either signature.
		return LoginLogCommon.getLogObject(userName,userLoginId,logType,operTimeBegin,operTimeEnd,saveType,false,null,isOverdue);
	}
	
	/**
	 * 根据ID删除登录日志
	 * @param ids 日志ID数组
	 * @return boolean
	 */
	public static boolean deleteLoginLog(String[] ids){
		return LoginLogCommon.externalDelByIds(ids);
	}
	
	/**
	 * 根据用户登录名删除登录日志
	 * @param userLoginIds 用户登录名数组
	 * @return boolean
	 */
	public static boolean deleteLoginLogByUserIds(String[] userLoginIds){
		return LoginLogCommon.externalDelByUserIds(userLoginIds);
	}
	
	/**
	 * 根据登录人名称删除登录日志
	 * @param userNames 登录人名称数组
	 * @return boolean
	 */
	public static boolean deleteLoginLogByUserNames(String[] userNames){
		return LoginLogCommon.externalDelByUserNames(userNames);
	}
	
	/**
	 * 删除所有登录日志
	 * @return boolean
	 */
	public static boolean deleteAllLoginLogs(){
		return LoginLogCommon.externalDelAll();
	}
	
	/**
	 * 根据传递进来的日志ID，备份登录日志
	 * @param ids 登录日志的主键ID数组
	 * @param backupInfo 备份人信息对象
	 * @return boolean
	 */
	public static boolean backupLoginLogs(String[] ids,BackupInfo backupInfo){
		return LoginLogCommon.externalBackup(ids,backupInfo);
	}
	
	/**
	 * 备份所有的登录日志
	 * @param backupInfo 备份人信息对象
	 * @return boolean
	 */
	public static boolean backupAllLoginLogs(BackupInfo backupInfo){
		return LoginLogCommon.externalBackup(backupInfo);
	}
	
	/**
	 * 根据传递进来的日志ID，批量删除已备份的操作日志
	 * @param ids 要删除的已备份的日志ID数组
	 * @return boolean
	 */
	public static boolean deleteBackupOperatorLogs(String[] ids){
		return OperatorLogBackupCommon.delete(ids);
	}
	
	/**
	 * 删除所有已备份的操作日志
	 * @return boolean
	 */
	public static boolean deleteAllBackupOperatorLogs(){
		return OperatorLogBackupCommon.deleteAll();
	}
	
	/**
	 * 获取所有已备份的操作日志信息
	 * @return List
	 */
	public static List getBackupOperatorLogs(){
		return OperatorLogBackupCommon.getAllLogs();
	}
	
	/**
	 * 根据指定的日志ID，获取已备份的日志信息对象
	 * @param id 已备份的操作日志ID
	 * @return OperatorTotalLog
	 */
	public static OperatorTotalLog getBackupOperatorLogById(String id){
		return OperatorLogBackupCommon.getLogDetailObject(id);
	}
	
	/**
	 * 根据操作对象、日志记录对象、操作类型、日志所在模块及发生时间条件获取已备份的操作日志信息
	 * @param logName 操作对象
	 * @param userId 操作人员编号
	 * @param userName 操作人员姓名
	 * @param moduleId 操作来源编号
	 * @param logType 操作类型
	 * @param operatorTimeBegin 操作时间段起始时间
	 * @param operatorTimeEnd 操作时间段结束时间
	 * @return List
	 */
	public static List getBackupOperatorLogs(String logName,String userId,String userName,String moduleId,String logType,String operatorTimeBegin,String operatorTimeEnd){
		// getLogObject takes userId first and logName after the time range, not in this method's
		// order.
		return OperatorLogBackupCommon.getLogObject(userId,userName,moduleId,logType,operatorTimeBegin,operatorTimeEnd,logName,false,null);
	}
	
	/**
	 * 获取所有已备份的日志SQL操作信息
	 * @return List
	 */
	public static List getBackupOperatorSQLLogs(){
		return OperatorLogBackupCommon.getAllSQLLogObject();
	}
	
	/**
	 * 根据指定的已备份的日志SQL ID，获取日志SQL信息对象
	 * @param id 日志SQL主键ID
	 * @return OperatorSQLLog
	 */
	public static OperatorSQLLog getBackupOperatorSQLLogById(String id){
		return OperatorLogBackupCommon.getSQLLogDetail(id);
	}
	
	/**
	 * 根据已备份的日志ID，获取已备份的日志SQL信息
	 * @param logId 已备份的日志ID
	 * @param tableId 表名
	 * @return List
	 */
	public static List getBackupOperatorSQLLogs(String logId,String tableId){
		return OperatorLogBackupCommon.getSQLLogObject(logId,tableId,null);
	}
	
	/**
	 * 根据日志ID，批量删除已备份的登录日志
	 * @param ids 要删除的已备份的登录日志ID数组
	 * @return boolean
	 */
	public static boolean deleteBackupLoginLog(String[] ids){
		return LoginLogBackupCommon.delete(ids);
	}
	
	/**
	 * 根据用户登录ID，批量删除已备份的登录日志
	 * @param userLoginIds 用户登录ID
	 * @return boolean
	 */
	public static boolean deleteBackupLoginLogByUserLoginIds(String[] userLoginIds){
		return LoginLogBackupCommon.deleteByUserLoginIds(userLoginIds);
	}
	
	/**
	 * 根据操作人员姓名，批量删除已备份的登录日志
	 * @param userNames 操作人员姓名
	 * @return boolean
	 */
	public static boolean deleteBackupLoginLogByUserNames(String[] userNames){
		return LoginLogBackupCommon.deleteByUserNames(userNames);
	}
	
	/**
	 * 删除所有已备份的登录日志
	 * @return boolean
	 */
	public static boolean deleteBackupAllLoginLogs(){
		return LoginLogBackupCommon.deleteAll();
	}
	
	/**
	 * 获取所有已备份的登录日志信息
	 * @return List
	 */
	public static List getBackupLoginLogs(){
		return LoginLogBackupCommon.getAllLog();
	}
	
	/**
	 * 根据指定的登录日志ID，获取已备份的登录日志对象
	 * @param id 登录日志主键ID
	 * @return LoginLog
	 */
	public static LoginLog getBackupLoginLogById(String id){
		return LoginLogBackupCommon.getLogDetailObject(id);
	}
	
	/**
	 * 根据查询条件获取已备份的登录日志的集合信息
	 * @param loginName 登录人名称，即用户登录名称
	 * @param userName 操作人员姓名
	 * @param operTimeBegin 登录日志发生时间段起始时间
	 * @param operTimeEnd 登录日志发生时间段结束时间
	 * @param loginType 日志登录类型：1：登录成功；0：登录失败
	 * @return List
	 */
	public static List getBackupLoginLogs(String loginName,String userName,String operTimeBegin,String operTimeEnd,String loginType){
		// The backup lookup also takes the user name before the login name and the login type
		// before the time range.
		return LoginLogBackupCommon.getLogObject(userName,loginName,loginType,operTimeBegin,operTimeEnd,false,null);
	}
	
	/**
	 * 记录操作日志环境内容
	 * @param request 网络请求对象
	 * @return OperatorLogContext
	 */
	private static OperatorLogContext getOperatorLogContext(HttpServletRequest request){
		// init stores the new context through the setter from LogUtil, and the next line reads it
		// back from ContextFactoryProxy, so the two calls must stay in this order.
		InitOperatorLogContext.init(request,LogUtil.getContextSetter());
		return ContextFactoryProxy.getAbstractContext().getOperatorLogContext();
	}
}
