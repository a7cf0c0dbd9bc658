/*
 * Manages operation logs kept as rows in a total-log table, each with SQL detail rows and each
 * linked to a definition that sets its save type and retention cycle. Queries start from the SQL
 * constants, append optional filters, and pass the SQL with positional parameters to Access.
 * checkLog sorts logs into undoable, deletable, backup-able and overdue groups by save type and a
 * date check. externalOperator runs that check and then calls delete or backup. backup copies a
 * log and its SQL rows into archive tables and then removes the originals with the same delete
 * statements.
 */
package com.evtetec.log.common;

import com.evtetec.context.Context;
import com.evtetec.db.Access;
import com.evtetec.log.util.LogUtil;
import com.evtetec.log.entity.BackupInfo;
import com.evtetec.log.entity.OperatorSQLLog;
import com.evtetec.log.entity.OperatorTotalLog;
import com.evtetec.module.Pages;
import com.evtetec.util.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class OperatorLogCommon {
	private static Logger logger = Logger.getLogger(OperatorLogCommon.class);

	/**
	 * Joins each log row to its definition and module, taking module_name from the module's
	 * app_name. It ends in a where clause with no ORDER BY, so callers can append " and ..."
	 * filters and their own ordering.
	 */
	private static final String SQL_FOR_PAGING_OBJECT = " Select r.id,r.logdef_id,t.module_id,t.log_name,t.log_type,"
			+ "t.save_type,module.app_name as module_name,r.user_id,r.user_name,r.dept_name,r.ip,r.oper_time,r.http_request,r.http_bytes,r.http_referrer, r.oper_result,"
			+ "r.user_agent,t.save_cycle,t.cycle_value"
			+ " from "
			+ " TG_HORIZON_Total r,"
			+ "TG_HORIZON_Def t,"
			+ "TS_HORIZON_Module module"
			+ " where r.logdef_id = t.id and t.module_id=module.id ";

	/**
	 * Module id, module name and log name come from the log row itself here, not from the
	 * definition or module tables, and one log id is bound.
	 */
	private static final String FIND_OPERLOG = " Select r.id,r.logdef_id,r.module_id,"
			+ "r.module_name,r.log_name,r.log_name_type,r.operate_type,t.log_type,t.save_type,r.user_id,r.user_name,r.dept_name,r.ip,"
			+ "r.oper_time,r.http_request,r.http_bytes,r.http_referrer, r.oper_result,"
			+ "r.user_agent,t.save_cycle,t.cycle_value"
			+ " from "
			+ " TG_HORIZON_Total r,"
			+ "TG_HORIZON_Def t"
			+ " where r.logdef_id = t.id  and r.id=? ";

	/**
	 * Joins SQL rows to their parent log so that a filter on t.id selects every SQL entry of one
	 * log.
	 */
	private static final String FIND_SQLLOGS = "select r.* from TG_HORIZON_SQL r,TG_HORIZON_Total t where r.log_id=t.id ";

	private static final String FIND_SQLLOG = "select * from TG_HORIZON_SQL where id=? ";

	private static final String SQL_DELETE_OPER_TOTALLOG = "delete from TG_HORIZON_Total where id=?";

	/**
	 * Deletes by log_id, so one parent id removes all of that log's SQL rows.
	 */
	private static final String SQL_DELETE_OPER_SQLLOG = "delete from TG_HORIZON_SQL where log_id=?";

	/**
	 * Wraps each id in a one-element parameter list. The same list of lists feeds both statements,
	 * and the LinkedHashMap passes them in insertion order: the log rows first, then their SQL
	 * rows.
	 */
	public static boolean delete(String[] pks) {
		List lstDelConditions = new ArrayList(pks.length);
		int iLen = pks.length;
		for (int i = 0; i < iLen; i++) {
			List lstParameters = new ArrayList(1);
			lstParameters.add(pks[i]);
			lstDelConditions.add(lstParameters);
		}

		LinkedHashMap mapSqlParameters = new LinkedHashMap(2);
		mapSqlParameters.put(SQL_DELETE_OPER_TOTALLOG, lstDelConditions);
		mapSqlParameters.put(SQL_DELETE_OPER_SQLLOG, lstDelConditions);
		return Access.executeMultiUpdate(mapSqlParameters);
	}

	/**
	 * The 20 values added per log follow the column order of SQL_TOTAL exactly, with the three
	 * backup-info values placed between user_agent and module_id. Adding or moving a column needs
	 * the same change in the list below.
	 */
	public static boolean backup(String[] pks, BackupInfo backupInfo) {
		String SQL_TOTAL = "insert into TG_HORIZON_Total_Archive(id,logdef_id,user_id,user_name,dept_name,ip,oper_time,oper_result,http_request,http_bytes,http_referrer,"
				+ "user_agent,back_userid,back_username,back_time,module_id,module_name,log_name,log_name_type,operate_type)"
				+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		LinkedHashMap mapSqlParameters = new LinkedHashMap(3);
		List lstLog = new ArrayList(pks.length);
		int iLen = pks.length;
		for (int i = 0; i < iLen; i++) {
			OperatorTotalLog operLog = OperatorLogCommon.getLogDetailObject(pks[i]);
			List lstTotalLog = new ArrayList();
			lstTotalLog.add(operLog.getId());
			lstTotalLog.add(operLog.getLogdefId());
			lstTotalLog.add(operLog.getUserId());
			lstTotalLog.add(operLog.getUserName());
			lstTotalLog.add(operLog.getDeptName());
			lstTotalLog.add(operLog.getIp());
			lstTotalLog.add(operLog.getOperTime());
			lstTotalLog.add(operLog.getOperResult());
			lstTotalLog.add(operLog.getHttpRequest());
			lstTotalLog.add(operLog.getHttpBytes());
			lstTotalLog.add(operLog.getHttpReferrer());
			lstTotalLog.add(operLog.getUserAgent());
			lstTotalLog.add(backupInfo.getBackUserid());
			lstTotalLog.add(backupInfo.getBackUsername());
			lstTotalLog.add(backupInfo.getBackTime());
			lstTotalLog.add(operLog.getModuleId());
			lstTotalLog.add(operLog.getModuleName());
			lstTotalLog.add(operLog.getLogName());
			lstTotalLog.add(operLog.getLogNameType());
			lstTotalLog.add(operLog.getOperateType());
			lstLog.add(lstTotalLog);
		}

		// Each SQL row becomes 11 values in the column order of this insert. For example, 2 logs
		// with 3 and 0 SQL rows give 2 total rows and 3 SQL rows.
		String SQL_LOG = "insert into TG_HORIZON_SQL_Archive(id,log_id,oper_type,table_id,SQLLOG_SQL,sql_parameter,create_time,order_no,back_userid,back_username,back_time) values(?,?,?,?,?,?,?,?,?,?,?)";
		List lstSQLLog = new ArrayList();
		int jLen = pks.length;
		for (int j = 0; j < jLen; j++) {
			// Passing a null context returns every SQL row of the log unpaged, ordered by
			// order_no.
			List lstSQLLogIns = OperatorLogCommon.getSQLLogObject(pks[j], null, null);
			if (lstSQLLogIns != null && lstSQLLogIns.size() > 0) {
				int kLen = lstSQLLogIns.size();
				for (int k = 0; k < kLen; k++) {
					List lstSubSQL = new ArrayList(kLen);
					OperatorSQLLog sqlLog = (OperatorSQLLog) lstSQLLogIns.get(k);
					lstSubSQL.add(sqlLog.getId());
					lstSubSQL.add(sqlLog.getLogId());
					lstSubSQL.add(sqlLog.getOperType());
					lstSubSQL.add(sqlLog.getTableId());
					lstSubSQL.add(sqlLog.getSqllogSql());
					lstSubSQL.add(sqlLog.getSqlParameter());
					lstSubSQL.add(sqlLog.getCreateTime());
					lstSubSQL.add(sqlLog.getOrderNo());
					lstSubSQL.add(backupInfo.getBackUserid());
					lstSubSQL.add(backupInfo.getBackUsername());
					lstSubSQL.add(backupInfo.getBackTime());
					lstSQLLog.add(lstSubSQL);
				}
			}
		}
		List lstDelConditions = new ArrayList(pks.length);
		int mLen = pks.length;
		for (int m = 0; m < mLen; m++) {
			List lstParameters = new ArrayList(1);
			lstParameters.add(pks[m]);
			lstDelConditions.add(lstParameters);
		}
		// Insertion order gives the statement order: both archive inserts run before the deletes.
		// The SQL archive insert is left out when there are no SQL rows, so no statement goes with
		// an empty parameter list.
		mapSqlParameters.put(SQL_TOTAL, lstLog);
		if (lstSQLLog != null && lstSQLLog.size() > 0) {
			mapSqlParameters.put(SQL_LOG, lstSQLLog);
		}
		mapSqlParameters.put(SQL_DELETE_OPER_TOTALLOG, lstDelConditions);
		mapSqlParameters.put(SQL_DELETE_OPER_SQLLOG, lstDelConditions);

		return Access.executeMultiUpdate(mapSqlParameters);
	}

	/**
	 * No filter and no ORDER BY are added, so row order is whatever the database returns.
	 */
	public static List getAllLogs() {
		return Access.getMultiObject(OperatorLogCommon.SQL_FOR_PAGING_OBJECT, null, OperatorTotalLog.class);
	}

	public static OperatorSQLLog getSQLLogDetail(String sqlId) {
		if (!StringUtil.hasValue(sqlId)) {
			logger.debug("\u672a\u83b7\u5f97SQL\u65e5\u5fd7\u7f16\u53f7\uff01");
			return null;
		}
		List lstConditions = new ArrayList(1);
		// This check always passes after the guard above. The id is trimmed, unlike in
		// getLogDetailObject.
		if (StringUtil.hasValue(sqlId)) {
			lstConditions.add(sqlId.trim());
		}
		return (OperatorSQLLog) Access.getSingleObject(FIND_SQLLOG, lstConditions, OperatorSQLLog.class);
	}

	public static List getLogObject(String userId, String userName, String moduleId, String logType,
			String operatorTimeBegin, String operatorTimeEnd, String logName, String saveType, boolean isPage,
			Context context, boolean isOverdue) {
		// Each filter appends its "?" and adds its value together, keeping the placeholders and
		// the parameter list in the same order.
		StringBuffer sbSql = new StringBuffer(SQL_FOR_PAGING_OBJECT);
		List lstConditions = new ArrayList(6);

		if (StringUtil.hasValue(userId)) {
			lstConditions.add(userId);
			sbSql.append(" and r.user_id=?");
		}
		if (StringUtil.hasValue(userName)) {
			// Name filters match substrings: "ann" becomes "%ann%".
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
		if (StringUtil.hasValue(saveType)) {
			lstConditions.add(saveType);
			sbSql.append(" and t.save_type=?");
		}
		if (StringUtil.hasValue(operatorTimeBegin)) {
			// The begin date is converted with true and matched inclusively (>=). The end date
			// below is converted with false and matched exclusively (<).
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
		// There are four modes. With neither flag set, every match is returned. The overdue modes
		// load all matches and filter them in memory. Plain paging counts rows first and then lets
		// Access fetch one page.
		if (!isPage && !isOverdue) {
			return Access.getMultiObject(sql, lstConditions, OperatorTotalLog.class);
		} else if (isPage && isOverdue) {
			List lstTotal = Access.getMultiObject(sql, lstConditions, OperatorTotalLog.class);
			List lstOverdue = OperatorLogCommon.getFilterObject(lstTotal);
			if (lstOverdue != null && lstOverdue.size() > 0) {
				Pages pages = context.getPages(lstOverdue.size());
				// getPageOrderNo is 1-based, so a page starting at record 11 takes subList from
				// index 10. The end bound comes from LogUtil.getPageEndOrderNo.
				return lstOverdue.subList(pages.getPageOrderNo() - 1, LogUtil.getPageEndOrderNo(pages));
			} else {
				return null;
			}
		} else if (isPage && !isOverdue) {
			Pages pages = context.getPages(Access.getRsCount(sql, lstConditions));
			return Access.getPagingObject(sql, lstConditions, pages, OperatorTotalLog.class);
		} else {
			List lstTotal = Access.getMultiObject(sql, lstConditions, OperatorTotalLog.class);
			return OperatorLogCommon.getFilterObject(lstTotal);
		}
	}

	public static List getFilterObject(List lstLog) {
		// Operation type "3" puts every log that passes the date check into the fourth list. isId
		// false keeps whole log objects there. An empty result becomes null.
		List lstTotal = OperatorLogCommon.checkLog(lstLog, false, "3");
		if (lstTotal != null && lstTotal.size() > 0) {
			List lstOverdue = (List) lstTotal.get(3);
			if (lstOverdue != null && lstOverdue.size() > 0) {
				return lstOverdue;
			}
		}

		return null;
	}

	// Returns four lists in order: undoable row numbers, deletable, backup-able and overdue logs
	public static List checkLog(List lstLog, boolean isId, String operType) {
		List listTotal = new ArrayList(4);
		List lstUndo = new ArrayList();
		List lstDelete = new ArrayList();
		List lstBackUp = new ArrayList();
		List lstOverdue = new ArrayList();

		if (lstLog != null && lstLog.size() > 0) {
			int len = lstLog.size();
			for (int i = 0; i < len; i++) {
				OperatorTotalLog log = (OperatorTotalLog) lstLog.get(i);
				// A blank or unknown id leaves a null entry, which blocks the operation like an
				// ineligible log.
				if (log == null) {
					lstUndo.add(String.valueOf(i + 1));
					continue;
				}
				String saveType = log.getSaveType();
				String saveCycle = log.getSaveCycle();
				String cycleValue = log.getCycleValue();
				boolean bCompDate = false;
				// Save type "3" skips the date check for every operation except "6". For example,
				// with operation "3" every save-type-3 log counts as overdue. The cycle value must
				// parse as an int, otherwise Integer.parseInt throws NumberFormatException.
				if (!operType.equals("6") && saveType.equals("3")) {
					bCompDate = true;
				} else {
					bCompDate = LogUtil.compare2Date(log.getOperTime(), Integer.parseInt(cycleValue), saveCycle);
				}
				if (!bCompDate) {
					// Undo entries are 1-based positions in the input list: the third log becomes
					// "3".
					lstUndo.add(String.valueOf(i + 1));
				} else {
					// Operation "1" accepts save types "1" and "3", and operation "2" accepts "2"
					// and "3". An eligible log with any other save type goes to undo.
					if (operType.equals("1")) {
						if (saveType.equals("1")) {
							if (isId) {
								lstDelete.add(log.getId());
							} else {
								lstDelete.add(log);
							}
						} else if (saveType.equals("3")) {
							if (isId) {
								lstDelete.add(log.getId());
							} else {
								lstDelete.add(log);
							}
						} else {
							lstUndo.add(String.valueOf(i + 1));
						}
					} else if (operType.equals("2")) {
						if (saveType.equals("2")) {
							if (isId) {
								lstBackUp.add(log.getId());
							} else {
								lstBackUp.add(log);
							}
						} else if (saveType.equals("3")) {
							if (isId) {
								lstBackUp.add(log.getId());
							} else {
								lstBackUp.add(log);
							}
						} else {
							lstUndo.add(String.valueOf(i + 1));
						}
					} else if (operType.equals("3")) {
						if (isId) {
							lstOverdue.add(log.getId());
						} else {
							lstOverdue.add(log);
						}
					} else if (operType.equals("6")) {
						if (saveType.equals("1")) {
							if (isId) {
								lstDelete.add(log.getId());
							} else {
								lstDelete.add(log);
							}
						}
						if (saveType.equals("2")) {
							if (isId) {
								lstBackUp.add(log.getId());
							} else {
								lstBackUp.add(log);
							}
						}
					}
				}
			}
		}
		listTotal.add(lstUndo);
		listTotal.add(lstDelete);
		listTotal.add(lstBackUp);
		listTotal.add(lstOverdue);
		return listTotal;
	}

	/**
	 * A blank logId or tableId simply drops that filter. If both are blank, every SQL row is
	 * returned.
	 */
	public static List getSQLLogObject(String logId, String tableId, Context context) {
		StringBuffer sbSql = new StringBuffer(FIND_SQLLOGS);
		List lstConditions = new ArrayList(2);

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
		if (context != null) {
			// With a context, the matching rows are counted first so that Pages can size the page
			// before Access fetches it.
			Pages pages = context.getPages(Access.getRsCount(sql, lstConditions));
			return Access.getPagingObject(sql, lstConditions, pages, OperatorSQLLog.class);
		} else {
			return Access.getMultiObject(sql, lstConditions, OperatorSQLLog.class);
		}
	}

	public static OperatorTotalLog getLogDetailObject(String id) {
		if (!StringUtil.hasValue(id)) {
			logger.debug("\u672a\u83b7\u5f97\u65e5\u5fd7\u7f16\u53f7\uff01");
			return null;
		}
		List lstConditions = new ArrayList(1);
		lstConditions.add(id);
		return (OperatorTotalLog) Access.getSingleObject(FIND_OPERLOG, lstConditions, OperatorTotalLog.class);
	}

	/**
	 * One query runs per id. Blank or unknown ids keep their slot as null, so checkLog's row
	 * numbers line up with positions in ids.
	 */
	public static List getLogByIds(String[] ids) {
		if (ids == null || ids.length == 0) {
			logger.debug("\u672a\u83b7\u5f97\u65e5\u5fd7\u7f16\u53f7\u6570\u7ec4\uff01");
			return null;
		} else {
			List lstLog = new ArrayList(ids.length);
			System.out.println("666666ids.length=====" + ids.length);
			int len = ids.length;
			for (int i = 0; i < len; i++) {
				lstLog.add(getLogDetailObject(ids[i]));
			}
			return lstLog;
		}
	}

	/**
	 * Passes isTip true, so any ineligible id makes the whole batch return false before anything
	 * is archived.
	 */
	public static boolean externalBackup(String[] ids, BackupInfo backupInfo) {
		if (ids == null || ids.length == 0) {
			logger.debug("\u672a\u83b7\u5f97\u65e5\u5fd7\u7f16\u53f7\u6570\u7ec4\uff01");
			return false;
		} else {
			if (!LogUtil.validateBackupInfo(backupInfo)) {
				logger.debug("\u5907\u4efd\u4eba\u4fe1\u606f\u5bf9\u8c61\u4e0d\u7b26\u5408\u8981\u6c42\uff01");
				return false;
			}
			List lstLog = getLogByIds(ids);
			return externalOperator(lstLog, "2", backupInfo, true);
		}

	}

	/**
	 * Passes isTip false, so ineligible logs are only logged, and every eligible log is still
	 * archived.
	 */
	public static boolean externalBackup(BackupInfo backupInfo) {
		if (!LogUtil.validateBackupInfo(backupInfo)) {
			logger.debug("\u5907\u4efd\u4eba\u4fe1\u606f\u5bf9\u8c61\u4e0d\u7b26\u5408\u8981\u6c42\uff01");
			return false;
		}
		List lstLog = getAllLogs();
		return externalOperator(lstLog, "2", backupInfo, false);
	}

	public static boolean externalDel(String[] ids) {
		if (ids == null || ids.length == 0) {
			logger.debug("\u672a\u83b7\u5f97\u65e5\u5fd7\u7f16\u53f7\u6570\u7ec4\uff01");
			return false;
		} else {
			List lstLog = getLogByIds(ids);
			return externalOperator(lstLog, "1", null, true);
		}
	}

	public static boolean externalDel() {
		List lstLog = getAllLogs();
		return externalOperator(lstLog, "1", null, false);
	}

	/**
	 * Runs operation "6" over every log: save type "1" logs that pass the date check are deleted,
	 * and save type "2" logs are archived.
	 */
	public static boolean autoBackDelete(BackupInfo backupInfo) {
		List lstLog = getAllLogs();
		return externalOperator(lstLog, "6", backupInfo, false);
	}

	private static boolean externalOperator(List lstLog, String operType, BackupInfo backupInfo, boolean isTip) {
		// isId true makes the lists hold ids, which the toArray calls below store into String
		// arrays.
		List lstTotal = OperatorLogCommon.checkLog(lstLog, true, operType);
		if (lstTotal != null && lstTotal.size() > 0) {
			// Operation "6" ignores the undo list entirely. For the others, undo entries are
			// always logged but stop the call only when isTip is set.
			if (!operType.equals("6")) {
				List lstUndo = (List) lstTotal.get(0);
				if (lstUndo != null && lstUndo.size() > 0) {
					logger.debug(LogUtil.getErrorMessage(lstUndo, operType));
					if (isTip) {
						return false;
					}
				}
			}
			if ("1".equals(operType)) {
				List lstDelete = (List) lstTotal.get(1);
				if (lstDelete != null && lstDelete.size() > 0) {
					boolean isOk = OperatorLogCommon.delete((String[]) lstDelete
							.toArray(new String[lstDelete.size()]));
					if (!isOk) {
						logger.debug("\u64cd\u4f5c\u65e5\u5fd7\u5220\u9664\u5931\u8d25\uff0c\u8bf7\u518d\u8bd5\u4e00\u6b21\u3002");
						return false;
					} else {
						return true;
					}
				} else {
					logger.debug("\u6ca1\u6709\u7b26\u5408\u5220\u9664\u89c4\u5219\u7684\u65e5\u5fd7\uff01");
					return false;
				}
			} else if ("2".equals(operType)) {
				List lstBackup = (List) lstTotal.get(2);
				if (lstBackup != null && lstBackup.size() > 0) {
					boolean isOk = OperatorLogCommon.backup((String[]) lstBackup.toArray(new String[lstBackup.size()]),
							backupInfo);
					if (!isOk) {
						logger.debug("\u64cd\u4f5c\u65e5\u5fd7\u5f52\u6863\u5931\u8d25\uff0c\u8bf7\u518d\u8bd5\u4e00\u6b21\u3002");
						return false;
					} else {
						return true;
					}
				} else {
					logger.debug("\u6ca1\u6709\u7b26\u5408\u5f52\u6863\u89c4\u5219\u7684\u65e5\u5fd7\uff01");
					return false;
				}
			} else if ("6".equals(operType)) {
				// The delete and backup sets here never overlap, because checkLog fills them from
				// save types "1" and "2". Delete runs before backup.
				List lstDelete = (List) lstTotal.get(1);
				List lstBackup = (List) lstTotal.get(2);
				boolean isDelOk = true;
				boolean isBackOk = true;
				if (lstDelete != null && lstDelete.size() > 0) {
					isDelOk = OperatorLogCommon.delete((String[]) lstDelete.toArray(new String[lstDelete.size()]));
				}

				if (lstBackup != null && lstBackup.size() > 0) {
					isBackOk = OperatorLogCommon.backup((String[]) lstBackup.toArray(new String[lstBackup.size()]),
							backupInfo);
				}

				// An empty delete or backup set counts as done, so this is true when every delete
				// and backup that ran succeeded.
				if (isDelOk && isBackOk) {
					return true;
				} else {
					logger.debug("\u64cd\u4f5c\u5931\u8d25\uff01");
					return false;
				}
			}
		}
		// Also reached for operation codes other than "1", "2" and "6".
		return false;
	}

	/**
	 * Maps log objects to their ids in list order. A null or empty list gives null rather than an
	 * empty array.
	 */
	private static String[] getIdsByList(List lstOverdue) {
		if (lstOverdue == null || lstOverdue.size() <= 0) {
			return null;
		} else {
			String[] ids = new String[lstOverdue.size()];
			int len = lstOverdue.size();
			for (int i = 0; i < len; i++) {
				OperatorTotalLog log = (OperatorTotalLog) lstOverdue.get(i);
				ids[i] = log.getId();
			}
			return ids;
		}
	}

}
