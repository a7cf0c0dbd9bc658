/*
 * Reads and deletes archived operator logs in TG_HORIZON_Total_Archive and their SQL entries in
 * TG_HORIZON_SQL_Archive. Every method is static and keeps no state. Each one builds SQL text plus
 * a positional parameter list and passes both to Access, which runs the statement and maps rows
 * onto OperatorTotalLog or OperatorSQLLog. Search methods add optional filters, appending each "?"
 * in the same step as its value so placeholders and parameters stay in line. Paged searches get a
 * Pages object from Context, sized by a count over the same query.
 */
package com.evtetec.log.common;

import com.evtetec.context.Context;
import com.evtetec.db.Access;
import com.evtetec.log.util.LogUtil;
import com.evtetec.log.entity.OperatorSQLLog;
import com.evtetec.log.entity.OperatorTotalLog;
import com.evtetec.module.Pages;
import com.evtetec.util.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * <p/>
 * 操作日志处理类
 * </p>
 */
public class OperatorLogBackupCommon {
	private static Logger logger = Logger.getLogger(OperatorLogBackupCommon.class);

	/**
	 * 获得操作日志的SQL
	 */
	private static final String FIND_OPERLOGS = " Select r.id,r.logdef_id,t.module_id,t.log_name,t.log_type,t.save_type,module.app_name as module_name,r.user_id,r.user_name,r.dept_name,r.ip,r.oper_time,r.http_request,r.http_bytes,r.http_referrer, r.oper_result,r.user_agent,r.back_userid,r.back_username,r.back_time from  TG_HORIZON_Total_Archive r,TG_HORIZON_Def t,TS_HORIZON_Module module where r.logdef_id = t.id and t.module_id=module.id ";

	/**
	 * Same columns as the list query, limited to one archive id. Because of the inner joins, a row
	 * whose definition or module row is missing is not returned.
	 */
	private static final String FIND_OPERLOG = " Select r.id,r.logdef_id,t.module_id,t.log_name,t.log_type,t.save_type,module.app_name as module_name,r.user_id,r.user_name,r.dept_name,r.ip,r.oper_time,r.http_request,r.http_bytes,r.http_referrer, r.oper_result,r.user_agent ,r.back_userid,r.back_username,r.back_time from  TG_HORIZON_Total_Archive r,TG_HORIZON_Def t,TS_HORIZON_Module module where r.logdef_id = t.id  and t.module_id=module.id and r.id=? ";

	private static final String SQL_DELETE_OPER_TOTALLOG = "delete from TG_HORIZON_Total_Archive where id=?";

	/**
	 * SQL archive rows point to their total log through log_id, so one id list serves both delete
	 * statements.
	 */
	private static final String SQL_DELETE_OPER_SQLLOG = "delete from TG_HORIZON_SQL_Archive where log_id=?";

	private static final String SQL_DELETE_OPER_TOTALLOG_ALL = "delete from TG_HORIZON_Total_Archive";

	private static final String SQL_DELETE_OPER_SQLLOG_ALL = "delete from TG_HORIZON_SQL_Archive";

	/**
	 * The query ends on a join condition, so callers add filters that begin with " and ".
	 */
	private static final String FIND_SQLLOGS = "select r.* from TG_HORIZON_SQL_Archive r,TG_HORIZON_Total_Archive t where r.log_id=t.id ";

	private static final String FIND_SQLLOG = "select * from TG_HORIZON_SQL_Archive where id=? ";

	/**
	 * <p>
	 * 删除操作日志;
	 * </p>
	 * 
	 * @param ids
	 *            日志编号数组
	 * @return boolean 操作结果
	 */
	public static boolean delete(String[] ids) {
		// Null or empty input returns false without touching the database.
		if (ids == null || ids.length == 0) {
			logger.debug("未获得日志编号数组！");
			return false;
		}
		// Each id becomes its own one-element parameter list, so ids {"a","b"} give [["a"],["b"]]
		// and each delete statement runs once per id.
		List lstDelConditions = new ArrayList(ids.length);
		List lstParameters = null;
		int iLen = ids.length;
		for (int i = 0; i < iLen; i++) {
			lstParameters = new ArrayList(1);
			lstParameters.add(ids[i]);
			lstDelConditions.add(lstParameters);
		}
		// LinkedHashMap keeps insertion order, so total-log deletes are submitted before SQL-log
		// deletes. Both entries share the same parameter list object.
		LinkedHashMap mapSqlParameters = new LinkedHashMap(2);
		//操作日志
		mapSqlParameters.put(SQL_DELETE_OPER_TOTALLOG, lstDelConditions);
		//SQL日志
		mapSqlParameters.put(SQL_DELETE_OPER_SQLLOG, lstDelConditions);
		return Access.executeMultiUpdate(mapSqlParameters);
	}

	/**
	 * 清空归档表
	 */
	public static boolean deleteAll() {
		// The values are null because these statements have no placeholders; every row in both
		// archive tables is removed.
		LinkedHashMap mapSqlParameters = new LinkedHashMap(2);
		//TG_HORIZON_Total_Archive表
		mapSqlParameters.put(SQL_DELETE_OPER_TOTALLOG_ALL, null);
		//TG_HORIZON_SQL_Archive表
		mapSqlParameters.put(SQL_DELETE_OPER_SQLLOG_ALL, null);
		return Access.executeMultiUpdate(mapSqlParameters);
	}

	/**
	 * <p>
	 * 获得操作日志集合
	 * </p>
	 * 
	 * @return List 操作日志集合
	 */
	public static List getLogObject(String userId, String userName, String moduleId, String logType, String operatorTimeBegin, String operatorTimeEnd, String logName, boolean isPage, Context context) {
		StringBuffer sbSql = new StringBuffer(FIND_OPERLOGS);
		//设置参数
		List lstConditions = new ArrayList(6);
		Pages pages = null;
		if (StringUtil.hasValue(userId)) {
			// User id, user name and log name match as trimmed substrings, so "ab" becomes "%ab%"
			// under LIKE. Module id and log type are exact and not trimmed.
			lstConditions.add("%" + userId.trim() + "%");
			sbSql.append(" and r.user_id like ?");
		}
		if (StringUtil.hasValue(userName)) {
			lstConditions.add("%" + userName.trim() + "%");
			sbSql.append(" and r.user_name like ?");
		}
		if (StringUtil.hasValue(moduleId)) {

			lstConditions.add(moduleId);
			sbSql.append(" and t.module_id=?");
		}
		if (StringUtil.hasValue(logType)) {
			lstConditions.add(logType);
			sbSql.append(" and t.log_type=?");
		}
		if (StringUtil.hasValue(operatorTimeBegin)) {
			// The begin date is converted with flag true and used as an inclusive lower bound; the
			// end date uses false and an exclusive upper bound.
			operatorTimeBegin = LogUtil.getSQLDate(operatorTimeBegin, true);
			sbSql.append(" and r.oper_time>=?");
			lstConditions.add(operatorTimeBegin);
		}
		if (StringUtil.hasValue(operatorTimeEnd)) {
			operatorTimeEnd = LogUtil.getSQLDate(operatorTimeEnd, false);
			sbSql.append(" and r.oper_time<?");
			lstConditions.add(operatorTimeEnd);

		}
		if (StringUtil.hasValue(logName)) {
			lstConditions.add("%" + logName.trim() + "%");
			sbSql.append(" and t.log_name like ?");
		}
		sbSql.append(" order by r.oper_time desc ");
		String sql = sbSql.toString();
		logger.debug("sql=" + sql);
		//查询并返回数组，分页
		if (!isPage) {
			// Unpaged searches return every match, newest first.
			return Access.getMultiObject(sql, lstConditions, OperatorTotalLog.class);
		}
		// A count runs over the same SQL and parameters first, and context turns that total into
		// the page to fetch. Context must be non-null whenever isPage is true.
		pages = context.getPages(Access.getRsCount(sql, lstConditions));
		return Access.getPagingObject(sql, lstConditions, pages, OperatorTotalLog.class);
	}

	/**
	 * 获得单条SQL日志
	 * 
	 * @param sqlId
	 *            SQL日志ID
	 */
	public static OperatorSQLLog getSQLLogDetail(String sqlId) {
		// A blank id returns null without a query.
		if (!StringUtil.hasValue(sqlId)) {
			logger.debug("未获得SQL日志编号！");
			return null;
		}
		//设置参数
		List lstConditions = new ArrayList(1);
		if (StringUtil.hasValue(sqlId)) {
			lstConditions.add(sqlId.trim());
		}
		return (OperatorSQLLog) Access.getSingleObject(FIND_SQLLOG, lstConditions, OperatorSQLLog.class);
	}

	/**
	 * 获得操作日志的SQL日志
	 * 
	 * @param logId
	 *            操作日志ID
	 * @param tableId
	 *            表ID
	 */
	public static List getSQLLogObject(String logId, String tableId, Context context) {
		// Both filters are optional; with neither, every SQL log whose parent total log exists is
		// returned, ordered by order_no.
		StringBuffer sbSql = new StringBuffer(FIND_SQLLOGS);
		//设置参数
		List lstConditions = new ArrayList(1);
		if (StringUtil.hasValue(logId)) {
			sbSql.append(" and t.id=? ");
			lstConditions.add(logId.trim());
		}
		if (StringUtil.hasValue(tableId)) {
			sbSql.append(" and r.table_id=? ");
			lstConditions.add(tableId.trim());
		}
		sbSql.append(" order by r.order_no");
		String sql = sbSql.toString();
		// Paging here depends on whether a context is passed, not on a flag as in getLogObject.
		if (context != null) {
			Pages pages = context.getPages(Access.getRsCount(sql, lstConditions));
			return Access.getPagingObject(sql, lstConditions, pages, OperatorSQLLog.class);
		} else {
			return Access.getMultiObject(sql, lstConditions, OperatorSQLLog.class);
		}
	}

	/**
	 * 获得所有操作日志的SQL日志
	 */
	public static List getAllSQLLogObject() {
		// No filters and no ordering; rows come back in whatever order the database returns them.
		return Access.getMultiObject(FIND_SQLLOGS, null, OperatorSQLLog.class);
	}

	/**
	 * <p>
	 * 获得单条操作日志
	 * </p>
	 * 
	 * @return OperatorTotalLog 操作日志
	 */
	public static OperatorTotalLog getLogDetailObject(String id) {
		// Unlike getSQLLogDetail, the id is passed without trimming.
		if (!StringUtil.hasValue(id)) {
			logger.debug("未获得日志编号！");
			return null;
		}
		List lstConditions = new ArrayList(1);
		lstConditions.add(id);
		return (OperatorTotalLog) Access.getSingleObject(FIND_OPERLOG, lstConditions, OperatorTotalLog.class);
	}

	/**
	 * 获得所有的日志
	 */
	public static List getAllLogs() {
		// Every archived log that still joins to its definition and module, newest first.
		return Access.getMultiObject(FIND_OPERLOGS, null, OperatorTotalLog.class);
	}
}
