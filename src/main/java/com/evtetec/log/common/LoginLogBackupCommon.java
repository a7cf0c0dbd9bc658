/*
 * Reads and deletes rows of the login log archive table TG_HORIZON_Login_Archive, each read joined
 * to TG_HORIZON_Def for the definition's name and save type. All reads start from
 * SELECT_LOGIN_LOGS and append filters as " and ..." clauses with matching positional parameters.
 * Deletes by id, login name or real name wrap each value in its own parameter list for
 * Access.executeMultiUpdate. Methods taking an array or id log at debug level and return false or
 * null when it is null or empty, before any query.
 */
package com.evtetec.log.common;

import com.evtetec.context.Context;
import com.evtetec.db.Access;
import com.evtetec.log.util.LogUtil;
import com.evtetec.log.entity.LoginLog;
import com.evtetec.module.Pages;
import com.evtetec.util.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 登录日志备份的各种方法
 *
 */
public class LoginLogBackupCommon {
	/**
	 * Used only for debug messages when a required id or array is missing.
	 */
	private static Logger logger = Logger.getLogger(LoginLogBackupCommon.class);
	private static final String DELETE_LOGIN_LOG =
		"delete from TG_HORIZON_Login_Archive where id=?";
	private static final String DELETE_LOGIN_LOG_ALL =
		"delete from TG_HORIZON_Login_Archive";
	private static final String DELETE_LOGIN_LOG_USERID =
		"delete from TG_HORIZON_Login_Archive where login_name=?";
	private static final String DELETE_LOGIN_LOG_USERNAME =
		"delete from TG_HORIZON_Login_Archive where real_name=?";
	/**
	 * Already ends with the join condition and a trailing space, so callers append " and ..."
	 * directly; logs without a matching definition row are never returned.
	 */
	private static final String SELECT_LOGIN_LOGS =
		"select log.id,log.login_name,log.real_name,log.login_type,log.ip,log.dept_name,log.login_result,log.login_time, "
        + "log.logdef_id,logdef.log_name,logdef.save_type,log.back_userid,log.back_username,log.back_time "
        + "from TG_HORIZON_Login_Archive log,TG_HORIZON_Def logdef where log.logdef_id= logdef.id ";

	/**
	 * 删除登录日志备份
	 * @param ids 日志编号
	 * @return true/false
	 */
	public static boolean delete(String[] ids){
		
		// A null or empty array returns false without touching the database.
		if(ids == null||ids.length==0){
			logger.debug("未获得日志编号数组！");
			return false;
		}

		// One single-value parameter row per id pairs DELETE_LOGIN_LOG with each id.
		List lstDelConditions = new ArrayList(ids.length);
		List lstParameters = null;
		int iLen = ids.length;
		for(int i=0; i<iLen; i++){
			lstParameters = new ArrayList(1);
			lstParameters.add(ids[i]);
			lstDelConditions.add(lstParameters);
		}

		LinkedHashMap mapSqlParameters = new LinkedHashMap(1);
		mapSqlParameters.put(DELETE_LOGIN_LOG, lstDelConditions);
		return Access.executeMultiUpdate(mapSqlParameters);
	}
	
	/**
	 * 根据用户登录名删除登录日志备份
	 * @param userLoginIds 用户登录名编号数组
	 * @return true/false
	 */
	public static boolean deleteByUserLoginIds(String[] userLoginIds){
		if(userLoginIds == null||userLoginIds.length==0){
			logger.debug("未获得用户登录名数组！");
			return false;
		}
		
		// Values are matched exactly against login_name and, unlike the read methods, are not
		// trimmed.
		List lstDelConditions = new ArrayList(userLoginIds.length);
		List lstParameters = null;
		int iLen = userLoginIds.length;
		for(int i=0; i<iLen; i++){
			lstParameters = new ArrayList(1);
			lstParameters.add(userLoginIds[i]);
			lstDelConditions.add(lstParameters);
		}

		LinkedHashMap mapSqlParameters = new LinkedHashMap(1);
		mapSqlParameters.put(DELETE_LOGIN_LOG_USERID, lstDelConditions);
		return Access.executeMultiUpdate(mapSqlParameters);
		
	}
	
	/**
	 * 根据用户名删除登录日志备份
	 * @param userNames 用户名数组
	 * @return true/false
	 */
	public static boolean deleteByUserNames(String[] userNames){
		if(userNames == null||userNames.length==0){
			logger.debug("未获得用户名数组！");
			return false;
		}

		// Matched exactly against real_name, untrimmed.
		List lstDelConditions = new ArrayList(userNames.length);
		List lstParameters = null;
		int iLen = userNames.length;
		for(int i=0; i<iLen; i++){
			lstParameters = new ArrayList(1);
			lstParameters.add(userNames[i]);
			lstDelConditions.add(lstParameters);
		}

		LinkedHashMap mapSqlParameters = new LinkedHashMap(1);
		mapSqlParameters.put(DELETE_LOGIN_LOG_USERNAME, lstDelConditions);
		return Access.executeMultiUpdate(mapSqlParameters);
	}
	
	/**
	 * 删除所有登录日志备份
	 * @return true/false
	 */
	public static boolean deleteAll(){
		LinkedHashMap mapSqlParameters = new LinkedHashMap(1);
		// The unconditional delete has no placeholders, so null stands in its parameter list.
		mapSqlParameters.put(DELETE_LOGIN_LOG_ALL, null);
		return Access.executeMultiUpdate(mapSqlParameters);
	}
	
	/**
	 * 获取登录日志详细信息
	 * @param id 日志编号
	 * @return 日志信息
	 */
	public static LoginLog getLogDetailObject(String id){
		// Null or blank ids return null with no query.
		if(!StringUtil.hasValue(id)){
			logger.debug("未获得日志编号！");
			return null;
		}
		
		String sql = SELECT_LOGIN_LOGS;
		 List lstConditions = new ArrayList(1);	 
		sql += " and log.id=?";
		lstConditions.add(id.trim());

		return (LoginLog)Access.getSingleObject(sql,lstConditions,LoginLog.class);	
	}
	
	/**
	 * 获取登录日志分页信息
	 * @param realName 用户名
	 * @param loginName 登录名
	 * @param loginType 登录类型
	 * @param loginStartTime 登录开始日期
	 * @param loginEndTime 登录结束日期
	 * @param isPage 是否分页
	 * @param context
	 * @return 满足条件的登录日志
	 */
	public static List getLogObject(String realName,String loginName,String loginType,String loginStartTime,String loginEndTime,boolean isPage,Context context){
		// Clause and parameter are appended together so placeholders stay aligned; names are
		// contains matches, login type is exact and untrimmed.
		List lstConditions = new java.util.ArrayList();
		StringBuffer sbSql = new StringBuffer();
		sbSql.append(SELECT_LOGIN_LOGS);
		
		if(StringUtil.hasValue(realName)){
			sbSql.append(" and log.REAL_NAME like ? ");
			lstConditions.add("%"+realName.trim()+"%");
		}
		
		if(StringUtil.hasValue(loginName)){
			sbSql.append(" and log.LOGIN_NAME like ? ");
			lstConditions.add("%"+loginName.trim()+"%");
		}
		
		if(StringUtil.hasValue(loginType)){
			sbSql.append(" and log.LOGIN_TYPE=? ");
			lstConditions.add(loginType);
		}
		
		 if(StringUtil.hasValue(loginStartTime)){
			 // Both bounds pass through LogUtil.getSQLDate, flagged true for the start and false
			 // for the end; the start is inclusive (>=) and the end exclusive (<).
			 loginStartTime = LogUtil.getSQLDate(loginStartTime,true);
			 sbSql.append(" and log.LOGIN_TIME>=?");
			 lstConditions.add(loginStartTime);
		 }
		 if(StringUtil.hasValue(loginEndTime)){
			 loginEndTime = LogUtil.getSQLDate(loginEndTime,false);
			 sbSql.append(" and log.LOGIN_TIME<?");
			 lstConditions.add(loginEndTime);
		 }
		 sbSql.append(" order by log.LOGIN_TIME desc");
		 
		 String sql = sbSql.toString();
		 // With paging the same SQL and parameters are counted first so context can build Pages,
		 // then only that page is fetched; context is used only when isPage is true.
		 if(!isPage){
			 return Access.getMultiObject(sql,lstConditions,LoginLog.class);
		 }else{
				Pages pages = context.getPages(Access.getRsCount(sql,lstConditions));
				return Access.getPagingObject(sql,lstConditions,pages,LoginLog.class);
		 }
	}
	
	/**
	 * 获取所有的登录日志的集合
	 * @return
	 */
	public static List getAllLog(){
		
		// No filters are added, so a null parameter list is passed and every joined archive row is
		// returned.
		return Access.getMultiObject(SELECT_LOGIN_LOGS,null,LoginLog.class);
	}
	
	/**
	 * 根据日志编号获取登录日志
	 * @param ids
	 * @return List
	 */
	public static List getLogByIds(String[] ids){
		if(ids == null||ids.length==0){
			logger.debug("未获得日志编号数组！");
			return null;
		}
		// Runs one query per id through getLogDetailObject, keeping results in input order; a
		// blank id leaves null at its position.
		List lstLog = new ArrayList(ids.length);
		int len = ids.length;
		for(int i=0; i<len; i++){
			lstLog.add(getLogDetailObject(ids[i]));
		}
		return lstLog;		
	}
	
	/**
	 * 根据用户登录名编号获取登录日志信息
	 * @param userLoginIds
	 * @return
	 */
	public static List getLogByLoginIds(String[] userLoginIds){
		if(userLoginIds == null||userLoginIds.length==0){
			logger.debug("未获得用户登录名数组！");
			return null;
		}
		
	    String sql = SELECT_LOGIN_LOGS;
	    List lstConditions = new ArrayList(userLoginIds.length);
		int len = userLoginIds.length;
		// One placeholder per value builds the IN list, e.g. three login names give "in (?,?,?)";
		// a null element throws on trim.
		sql += " and log.login_name in (";
		for(int i=0; i<len;i++){
			sql += (i == 0 ? "?" : ",?");
			lstConditions.add(userLoginIds[i].trim());
		 }
		sql += ")";
		return Access.getMultiObject(sql,lstConditions,LoginLog.class);
	}
	
	/**
	 * 根据用户名获取该用户登录日志
	 * @param userNames
	 * @return List
	 */
	public static List getLogByUserNames(String[] userNames){
		if(userNames == null||userNames.length==0){
			logger.debug("未获得用户名数组！");
			return null;
		}
		
	    String sql = SELECT_LOGIN_LOGS;
	    List lstConditions = new ArrayList(userNames.length);
		int len = userNames.length;
		// Same IN-list construction as for login names, against real_name.
		sql += " and log.real_name in (";
		for(int i=0; i<len;i++){
			sql += (i == 0 ? "?" : ",?");
			lstConditions.add(userNames[i].trim());
		 }
		sql += ")";
		return Access.getMultiObject(sql,lstConditions,LoginLog.class);			
	}


}
