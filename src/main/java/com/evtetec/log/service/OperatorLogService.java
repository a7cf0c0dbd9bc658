/*
 * Records, reads, archives and deletes operation-log rows kept in TG_HORIZON_TOTAL (one row per
 * logged request) and TG_HORIZON_SQL (the statements that request ran, linked by LOG_ID). save
 * turns an OperatorLogContext into one total row plus one row per recognised statement, and
 * autoSaveOperatorLog only fills that context and queues it on OperatorLogThread for later
 * writing. Retention runs through checkLog, which sorts logs into undo, delete, backup and overdue
 * lists from their definition's save type and cycle; externalOperator then hands the id lists to
 * delete or backup. backup copies rows to the _ARCHIVE tables and removes the originals in one
 * executeMultiUpdate call, ordered by map insertion. All methods are static and share only the
 * logger.
 */
package com.evtetec.log.service;

import com.evtetec.config.action.ActionLogInfo;
import com.evtetec.context.Context;
import com.evtetec.context.ContextFactory;
import com.evtetec.context.ContextFactoryProxy;
import com.evtetec.db.Access;
import com.evtetec.module.Pages;
import com.evtetec.log.entity.BackupInfo;
import com.evtetec.log.entity.LogSetting;
import com.evtetec.log.entity.OperatorSQLLog;
import com.evtetec.log.entity.OperatorTotalLog;
import com.evtetec.log.thread.OperatorLogThread;
import com.evtetec.log.util.LogUtil;
import com.evtetec.log.util.ParseSQLParamXMLUtil;
import com.evtetec.module.AuthURI;
import com.evtetec.module.OperatorLogContext;
import com.evtetec.util.DateUtil;
import com.evtetec.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class OperatorLogService {
	
	private static final Logger logger = Logger.getLogger(OperatorLogService.class);

    /**
     * Resolves each id with its own query against the default database, so n ids cost n queries;
     * the result keeps the order of ids.
     */
    public static List<OperatorTotalLog> getLogByIds(String[] ids){
    	if(ids == null || ids.length == 0){
    		logger.debug("未获得日志id数组！");
    		// Null or empty input yields null rather than an empty list, so callers must check for
    		// null.
    		return null;
    	}

    	List<OperatorTotalLog> lstLog = new ArrayList<OperatorTotalLog>(ids.length);
    	for(int i = 0, len = ids.length; i < len; i ++){
    		// A blank id makes getLogDetailObject return null, which is added as a null element,
    		// keeping positions aligned with ids.
    		lstLog.add(OperatorLogService.getLogDetailObject(ids[i]));
    	}
    	
    	return lstLog;
    }
    
    /**
     * 获取日志明细对象
     * @param id 日志ID
     * @return 日志明细对象
     */
    public static OperatorTotalLog getLogDetailObject(String id){
    	// A blank id short-circuits to null without touching the database.
    	if(!StringUtil.hasValue(id)){
    		logger.debug("未获得日志id！");
            return null;
        }
    	
    	List<String> lstConditions = new ArrayList<String>(1);
    	lstConditions.add(id);
    	// The join with TG_HORIZON_DEF supplies SAVE_TYPE, SAVE_CYCLE and CYCLE_VALUE, which
    	// checkLog needs to judge retention; this overload queries the default database, the
    	// two-argument one a named database.
    	return (OperatorTotalLog) Access.getSingleObject("SELECT R.ID,R.LOGDEF_ID,R.MODULE_ID,R.MODULE_NAME,R.LOG_NAME,R.LOG_NAME_TYPE,R.OPERATE_TYPE"
                + ",T.LOG_TYPE,T.SAVE_TYPE,R.USER_ID,R.USER_NAME,R.DEPT_NAME,R.IP,R.OPER_TIME,R.HTTP_REQUEST,R.HTTP_BYTES,R.HTTP_REFERRER"
                + ",R.OPER_RESULT,R.USER_AGENT,T.SAVE_CYCLE,T.CYCLE_VALUE"
                + " FROM TG_HORIZON_TOTAL R, TG_HORIZON_DEF T"
                + " WHERE R.LOGDEF_ID = T.ID AND R.ID = ?", lstConditions, OperatorTotalLog.class);
    }
    
    /**
     * 检查日志是否符合删除、备份或过期条件
     * @param lstLog 日志总记录对象集合
     * @param isId 是否返回id List
     * @param operType 操作类型
     * @return 未处理、删除、备份、过期四个列表
     */
    public static List<List<Object>> checkLog(List<OperatorTotalLog> lstLog, boolean isId, String operType){
    	// The result always holds exactly four lists in fixed positions: 0 undo, 1 delete, 2
    	// backup, 3 overdue; externalOperator reads them by these indices.
    	List<List<Object>> listTotal = new ArrayList<List<Object>>(4);
    	
    	List<Object> lstUndo = new ArrayList<Object>();
    	List<Object> lstDelete = new ArrayList<Object>();
    	List<Object> lstBackUp = new ArrayList<Object>();
    	List<Object> lstOverdue = new ArrayList<Object>();
    	// Null or empty input still returns the four lists, all empty.
    	if(lstLog != null && lstLog.size() > 0){
    		for(int i = 0, len = lstLog.size(); i < len; i ++){
    			OperatorTotalLog log = lstLog.get(i);
    			String saveType = log.getSaveType();
    			String saveCycle = log.getSaveCycle();
    			String cycleValue = log.getCycleValue();
    			
    			boolean bCompDate = false;
    			// For any operation other than automatic ("6"), save type "3" skips the date test
    			// and counts as due at once; otherwise LogUtil.compare2Date decides from
    			// OPER_TIME, CYCLE_VALUE and SAVE_CYCLE. Integer.parseInt throws
    			// NumberFormatException when CYCLE_VALUE is not an integer.
    			if(!operType.equals("6") && saveType.equals("3")){
    				bCompDate = true;//保存方式为3时，除自动备份删除外不比较日期
    			}else{
    				bCompDate = LogUtil.compare2Date(log.getOperTime(), Integer.parseInt(cycleValue), saveCycle);
    			}

    			if(!bCompDate){
    				// The undo list stores 1-based positions as strings, not ids or objects,
    				// whatever isId is; e.g. if the second of three logs is not yet due, lstUndo
    				// gets "2", which LogUtil.getErrorMessage later reports.
    				lstUndo.add(String.valueOf(i + 1));
    			}else{
    				// Manual delete ("1") accepts save types "1" and "3"; a due log of type "2"
    				// goes to undo instead.
    				if(operType.equals("1")){
    					//如果是删除，查看保存方式为1（删除）或者3
    					if(saveType.equals("1")){
    						if(isId){
    							// isId chooses the payload: the id string when true, the whole log
    							// object when false. externalOperator passes true so it can copy
    							// the list into a String array.
    							lstDelete.add(log.getId());
    						}else{
    							lstDelete.add(log);
    						}
    					}else if(saveType.equals("3")){
    						if(isId){
    							lstDelete.add(log.getId());
    						}else{
    							lstDelete.add(log);
    						}
    					}else{
    						lstUndo.add(String.valueOf(i + 1));
    					}
    				}else if(operType.equals("2")){
    					//如果是备份，查看保存方式为2（备份）或者3
						if(saveType.equals("2")){
							// Backup ("2") mirrors delete: save types "2" and "3" qualify, and any
							// other type falls to undo below.
							if(isId){
								lstBackUp.add(log.getId());
	    					}else{
	    						lstBackUp.add(log);
	    					}
						}else if(saveType.equals("3")){
							if(isId){
								lstBackUp.add(log.getId());
	    					}else{
	    						lstBackUp.add(log);
	    					}
						}else{
	    					lstUndo.add(String.valueOf(i + 1));
	    				}
					}else if(operType.equals("3")){
						//如果是查看过期，直接返回对象 
						if(isId){
							// Overdue ("3") ignores save type: every due log is listed.
							lstOverdue.add(log.getId());
						}else{
							lstOverdue.add(log);
						}
					}else if(operType.equals("6")) {							
						// Automatic ("6") splits due logs by type, "1" to delete and "2" to
						// backup; a due log of type "3" lands in no list here, and a log not yet
						// due still goes to undo.
						if(saveType.equals("1")){
							if(isId){
								lstDelete.add(log.getId());
	    					}else{
	    						lstDelete.add(log);
	    					}
						}
							
						if(saveType.equals("2")){
							if(isId){
								lstBackUp.add(log.getId());
	    					}else{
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
     * 根据日志总记录和SQL日志记录进行备份
     * @param ids 日志总记录ID数组
     * @param backupInfo 备份信息对象
     * @return 是否成功
     */
    public static boolean backup(String[] ids, BackupInfo backupInfo){
    	// Builds three parameter batches: one archive row per total log, one archive row per SQL
    	// statement across all ids, and one single-id condition row per id for the deletes.
    	List<List<String>> lstLog = new ArrayList<List<String>>(ids.length);
    	List<List<String>> lstSQLLog = new ArrayList<List<String>>();
    	List<List<String>> lstDelConditions = new ArrayList<List<String>>(ids.length);
    	
    	for(String tempId : ids){
    		// Each log is re-read from the database named by backupInfo, so the archive row is
    		// built from that stored copy, not from objects held by the caller.
    		OperatorTotalLog operLog = OperatorLogService.getLogDetailObject(tempId, backupInfo.getDbIdentifier());
			List<String> lstTotalLog = new ArrayList<String>();
			// The 20 values below follow the column order of the TG_HORIZON_TOTAL_ARCHIVE insert
			// exactly; adding a column means changing both in step. The BACK_* values come from
			// backupInfo and are identical for every row of one call.
			lstTotalLog.add(operLog.getId());//日志总记录的(ID)主键字段
			lstTotalLog.add(operLog.getLogdefId());//日志定义的外键字段
			lstTotalLog.add(operLog.getUserId());//日志操作用户
			lstTotalLog.add(operLog.getUserName());//日志操作用户名称
			lstTotalLog.add(operLog.getDeptName());//日志操作单位名称
			lstTotalLog.add(operLog.getIp());//日志操作IP
			lstTotalLog.add(operLog.getOperTime());//日志操作时间
			lstTotalLog.add(operLog.getOperResult());//操作结果
			lstTotalLog.add(operLog.getHttpRequest());//请求信息
			lstTotalLog.add(operLog.getHttpBytes());//发送接收信息
			lstTotalLog.add(operLog.getHttpReferrer());//上一页地址
			lstTotalLog.add(operLog.getUserAgent());//来源
			lstTotalLog.add(backupInfo.getBackUserid());//备份操作用户
			lstTotalLog.add(backupInfo.getBackUsername());//备份操作用户名称
			lstTotalLog.add(backupInfo.getBackTime());//备份时间
			lstTotalLog.add(operLog.getModuleId());//模块适用范围
			lstTotalLog.add(operLog.getModuleName());//模块名称
			lstTotalLog.add(operLog.getLogName());//日志名称
			lstTotalLog.add(operLog.getLogNameType());//日志类型
			lstTotalLog.add(operLog.getOperateType());//日志操作类型
			lstLog.add(lstTotalLog);
			
			
			// Null tableId and context fetch every statement of this log unpaged, ordered by
			// ORDER_NO.
			List<OperatorSQLLog> lstSQLLogIns = OperatorLogService.getSQLLogObject(tempId, null, null, backupInfo.getDbIdentifier());
			if(lstSQLLogIns != null && lstSQLLogIns.size() > 0){
    			for(OperatorSQLLog sqlLog : lstSQLLogIns){
    				List<String> lstSubSQL = new ArrayList<String>();
					// Eleven values matching the TG_HORIZON_SQL_ARCHIVE column order; the original
					// statement ids are kept as archive keys.
					lstSubSQL.add(sqlLog.getId());//SQL日志主键
	    			lstSubSQL.add(sqlLog.getLogId());//日志总记录的外键字段
	    			lstSubSQL.add(sqlLog.getOperType());//SQL语句操作类型
	    			lstSubSQL.add(sqlLog.getTableId());//表Id
	    			lstSubSQL.add(sqlLog.getSqllogSql());//SQL语句
	    			lstSubSQL.add(sqlLog.getSqlParameter());//参数列表
	    			lstSubSQL.add(sqlLog.getCreateTime());//创建时间
	    			lstSubSQL.add(sqlLog.getOrderNo());//语句顺序
	    			lstSubSQL.add(backupInfo.getBackUserid());//备份操作用户
        			lstSubSQL.add(backupInfo.getBackUsername());//备份操作用户名称
        			lstSubSQL.add(backupInfo.getBackTime());//备份时间
	    			
	    			lstSQLLog.add(lstSubSQL);
    			}
    		}
    		// One-element condition row per id; the same list feeds both delete statements.
    		List<String> tempList = new ArrayList<String>(1);
    		tempList.add(tempId);
    		lstDelConditions.add(tempList);
    	}

    	// LinkedHashMap keeps insertion order, so the archive inserts are queued before the
    	// deletes that remove the source rows. Keys are the SQL texts, so each statement appears
    	// once with all its parameter rows.
    	Map<String, List<List<String>>> mapSqlParameters = new LinkedHashMap<String, List<List<String>>>(3);
    	mapSqlParameters.put("INSERT INTO TG_HORIZON_TOTAL_ARCHIVE(ID,LOGDEF_ID,USER_ID,USER_NAME,DEPT_NAME,IP,OPER_TIME,OPER_RESULT,HTTP_REQUEST,HTTP_BYTES,HTTP_REFERRER,USER_AGENT,BACK_USERID,BACK_USERNAME,BACK_TIME,MODULE_ID,MODULE_NAME,LOG_NAME,LOG_NAME_TYPE,OPERATE_TYPE) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", lstLog);
    	
    	// The statement archive insert is added only when at least one statement row exists; a log
    	// without statements contributes only to the total archive and the deletes.
    	if(lstSQLLog != null && lstSQLLog.size() > 0){
			mapSqlParameters.put("INSERT INTO TG_HORIZON_SQL_ARCHIVE(ID,LOG_ID,OPER_TYPE,TABLE_ID,SQLLOG_SQL,SQL_PARAMETER,CREATE_TIME,ORDER_NO,BACK_USERID,BACK_USERNAME,BACK_TIME) VALUES(?,?,?,?,?,?,?,?,?,?,?)", lstSQLLog);
		}
    	
    	mapSqlParameters.put("DELETE FROM TG_HORIZON_TOTAL WHERE ID = ?", lstDelConditions);
    	mapSqlParameters.put("DELETE FROM TG_HORIZON_SQL WHERE LOG_ID = ?", lstDelConditions);
    	
    	// Archive inserts and deletes all go to the database named by backupInfo in one
    	// executeMultiUpdate call, whose boolean result is returned as is.
    	return Access.executeMultiUpdate(mapSqlParameters, backupInfo.getDbIdentifier());
    	
    }
    
    /**
     * 获取日志明细对象
     * @param id 日志ID
     * @param dbIdentifier 识别字符串
     * @return 日志明细对象
     */
    public static OperatorTotalLog getLogDetailObject(String id, String dbIdentifier){
    	// Same query as the one-argument overload, but run against the database named by
    	// dbIdentifier.
    	if(!StringUtil.hasValue(id)){
    		logger.debug("未获得日志编号！");
            return null;
        }
    	
    	List<String> lstConditions = new ArrayList<String>(1);
    	lstConditions.add(id);
    	return (OperatorTotalLog) Access.getSingleObject("SELECT R.ID,R.LOGDEF_ID,R.MODULE_ID,R.MODULE_NAME,R.LOG_NAME,R.LOG_NAME_TYPE,R.OPERATE_TYPE"
                + ",T.LOG_TYPE,T.SAVE_TYPE,R.USER_ID,R.USER_NAME,R.DEPT_NAME,R.IP,R.OPER_TIME,R.HTTP_REQUEST,R.HTTP_BYTES,R.HTTP_REFERRER"
                + ",R.OPER_RESULT,R.USER_AGENT,T.SAVE_CYCLE,T.CYCLE_VALUE"
                + " FROM TG_HORIZON_TOTAL R, TG_HORIZON_DEF T"
                + " WHERE R.LOGDEF_ID = T.ID AND R.ID = ?", lstConditions, OperatorTotalLog.class, dbIdentifier);
    }
    
	/**
	 * 获取SQL语句记录
	 * @param logId 日志总记录ID
	 * @param tableId 表Id
	 * @param context {@link Context} 对象，用于分页
	 * @param dbIdentifier 识别字符串
	 */
    public static List<OperatorSQLLog> getSQLLogObject(String logId, String tableId, Context context, String dbIdentifier){
    	// The base join limits results to statements whose parent total row still exists.
    	StringBuffer sbSql = new StringBuffer("SELECT R.* FROM TG_HORIZON_SQL R, TG_HORIZON_TOTAL T WHERE R.LOG_ID = T.ID");
    	List<String> lstConditions = new ArrayList<String>(2);
    	
    	// Each filter is appended only when given; with neither, all statement rows of all logs
    	// are returned. Trimmed values are bound as parameters, not concatenated into the SQL.
    	if(StringUtil.hasValue(logId)){
    		sbSql.append(" AND T.ID = ?");
    		lstConditions.add(logId.trim());
    	}
    	if(StringUtil.hasValue(tableId)){
    		sbSql.append(" AND R.TABLE_ID = ?");
    		lstConditions.add(tableId.trim());
    	}
    	sbSql.append(" ORDER BY R.ORDER_NO");

    	String sql = sbSql.toString();
    	// With a context, a count query runs first so context.getPages can size the page, then
    	// only that page is fetched; without one, every matching row is loaded.
    	if(context != null){
    		Pages pages = context.getPages(Access.getRsCount(sql, lstConditions, dbIdentifier));
        	return Access.getPagingObject(sql, lstConditions, pages, OperatorSQLLog.class, dbIdentifier);
    	}else{
    		return Access.getMultiObject(sql, lstConditions, OperatorSQLLog.class, dbIdentifier);
    	}
    }
    
	/**
     * 根据主键，进行多条记录删除操作
     * @param ids 主键数组
     * @return 是否成功
     */
    public static boolean delete(String[] ids){
    	// One single-value parameter row per id; the same rows drive both deletes, which run
    	// against the default database.
    	List<List<String>> listIds = new ArrayList<List<String>>(ids.length);
    	
    	for(String tempId : ids){
    		List<String> tempList = new ArrayList<String>(1);
    		tempList.add(tempId);
    		listIds.add(tempList);
    	}

    	Map<String, List<List<String>>> mapSqlParameters = new LinkedHashMap<String, List<List<String>>>(2);
    	// Removes total rows, then their statement rows by LOG_ID, in map order.
    	mapSqlParameters.put("DELETE FROM TG_HORIZON_TOTAL WHERE ID = ?", listIds);
    	mapSqlParameters.put("DELETE FROM TG_HORIZON_SQL WHERE LOG_ID = ?", listIds);
    	
    	return Access.executeMultiUpdate(mapSqlParameters);
    }
    
    /**
     * 自动备份删除
     */
    public static boolean autoBackDelete(BackupInfo backupInfo){
		// Loads every log across all definitions and runs automatic mode "6" with isTip false, so
		// logs not yet due never stop the run.
		List<OperatorTotalLog> lstLog = getAllLogs(backupInfo.getDbIdentifier());
		return externalOperator(lstLog, "6", backupInfo, false);
    }
    
    /**
     * 获取所有日志总记录
     * @param dbIdentifier 识别符
     * @return 日志结果集对象
     */
    public static List<OperatorTotalLog> getAllLogs(String dbIdentifier){
    	// No filter: every total row whose definition and module both exist. MODULE_NAME comes
    	// from the module's APP_NAME, MODULE_ID and LOG_NAME from the definition rather than the
    	// stored total row; LOG_NAME_TYPE and OPERATE_TYPE are not selected.
    	return Access.getMultiObject("SELECT R.ID,R.LOGDEF_ID,T.MODULE_ID,T.LOG_NAME,T.LOG_TYPE,T.SAVE_TYPE,MODULE.APP_NAME AS MODULE_NAME"
	            + ",R.USER_ID,R.USER_NAME,R.DEPT_NAME,R.IP,R.OPER_TIME,R.HTTP_REQUEST,R.HTTP_BYTES,R.HTTP_REFERRER"
	            + ",R.OPER_RESULT,R.USER_AGENT,T.SAVE_CYCLE,T.CYCLE_VALUE"
	            + " FROM TG_HORIZON_TOTAL R, TG_HORIZON_DEF T, TS_HORIZON_MODULE MODULE"
	            + " WHERE R.LOGDEF_ID = T.ID AND T.MODULE_ID = MODULE.ID", null, OperatorTotalLog.class, dbIdentifier);
    }
    
	/**
     * 
     * @param lstLog 日志记录
     * @param operType 操作类型
     * @param backupInfo 备份信息对象
     * @param isTip 存在不符合规则的日志时是否中止操作
     * @return 是否执行成功
     */
    private static boolean externalOperator(List<OperatorTotalLog> lstLog, String operType, BackupInfo backupInfo, boolean isTip){
    	// isId is true so the lists hold id strings, which the toArray(new String[...]) calls
    	// below need; object entries there would throw ArrayStoreException.
    	List<List<Object>> lstTotal = OperatorLogService.checkLog(lstLog, true, operType);
    	if(lstTotal != null && lstTotal.size() > 0){
    		// Mode "6" skips the undo report, since logs not yet due are the normal case there.
    		// For other modes undo entries are logged, and with isTip true they abort the
    		// operation before anything is changed.
    		if(!operType.equals("6")){
    			List<Object> lstUndo = lstTotal.get(0);
            	if(lstUndo != null && lstUndo.size() > 0){
    				logger.debug(LogUtil.getErrorMessage(lstUndo, operType));
    				if(isTip){
    					return false;
    				}
            	}
    		}
    		
    		
    		// Modes "1" and "2" return the result of delete or backup when there is work; with an
    		// empty list they only log and fall through to return false.
    		if("1".equals(operType)){
    			List<Object> lstDelete = lstTotal.get(1);
    			if(lstDelete != null && lstDelete.size() > 0){
    				boolean isOk = OperatorLogService.delete(lstDelete.toArray(new String[lstDelete.size()]), backupInfo);
    				if(!isOk){
    					logger.debug("操作日志删除失败，请再试一次。");
    					return false;
    				}else{
    					return true;
    				}
    			}else{
    				logger.debug("没有符合删除规则的日志！");
    			}
    		}else if("2".equals(operType)){
    			List<Object> lstBackup = lstTotal.get(2);
    			if(lstBackup != null && lstBackup.size() > 0){
    				boolean isOk = OperatorLogService.backup(lstBackup.toArray(new String[lstBackup.size()]), backupInfo);
    				if(!isOk){
    					logger.debug("操作日志归档失败，请再试一次。");
    					return false;
    				}else{
    					return true;
    				}
    			}else{
    				logger.debug("没有符合归档规则的日志！");
    			}
    		}else if("6".equals(operType)){
    			// Mode "6" runs delete then backup, and both run even when the first fails; an
    			// empty list counts as success for its step, so nothing due still returns true.
    			List<Object> lstDelete = lstTotal.get(1);
    			List<Object> lstBackup = lstTotal.get(2);
    			boolean isDelOk = false;
    			boolean isBackOk = false;
    			if(lstDelete != null && lstDelete.size() > 0){
    				isDelOk = OperatorLogService.delete(lstDelete.toArray(new String[lstDelete.size()]), backupInfo);
        		}else{
        			isDelOk = true;
        		}
    			
    			if(lstBackup != null && lstBackup.size() > 0){
    				isBackOk = OperatorLogService.backup(lstBackup.toArray(new String[lstBackup.size()]), backupInfo);
        		}else{
        			isBackOk = true;
        		}
    			
    			if(isDelOk && isBackOk){
    				return true;
    			}else{
    				logger.debug("操作失败！");
    				return false;
    			}
    		}
    	}
    	
    	
    	// Reached when mode "1" or "2" found nothing to do, or for any other mode such as "3".
    	return false;
    }
    
	/**
     * 根据主键，进行多条记录删除操作
     * @param ids 主键数组
     * @param backupInfo 备份信息对象
     * @return 是否成功
     */
    public static boolean delete(String[] ids, BackupInfo backupInfo){
    	List<List<String>> listIds = new ArrayList<List<String>>(ids.length);
    	
    	for(String tempId : ids){
    		List<String> tempList = new ArrayList<String>(1);
    		tempList.add(tempId);
    		listIds.add(tempList);
    	}

    	Map<String, List<List<String>>> mapSqlParameters = new LinkedHashMap<String, List<List<String>>>(2);
    	mapSqlParameters.put("DELETE FROM TG_HORIZON_TOTAL WHERE ID = ?", listIds);
    	mapSqlParameters.put("DELETE FROM TG_HORIZON_SQL WHERE LOG_ID = ?", listIds);

    	// With a non-blank identifier in backupInfo the deletes go to that database; a null
    	// backupInfo or blank identifier falls back to the default one.
    	if(backupInfo != null && StringUtil.hasValue(backupInfo.getDbIdentifier())){
    		return Access.executeMultiUpdate(mapSqlParameters, backupInfo.getDbIdentifier());
    	}else{
    		return Access.executeMultiUpdate(mapSqlParameters);
    	}
    }
    
	private static void parseTotalLogToMap(OperatorTotalLog log, 
    		LinkedHashMap<String, List<List<String>>> map){
    	// Wraps one row of 16 values in a one-row batch; they follow the insert's column list,
    	// which has no USER_AGENT column, so that field is not stored here.
    	List<List<String>> paras = new ArrayList<List<String>>(1);
    	List<String> para = new ArrayList<String>();
    	para.add(log.getId());//日志总记录的(ID)主键字段
    	para.add(log.getLogdefId());//日志定义的外键字段
    	para.add(log.getUserId());//日志操作用户
    	para.add(log.getUserName());//日志操作用户名称
    	para.add(log.getDeptName());//日志操作单位名称
    	para.add(log.getIp());//日志操作IP
    	para.add(log.getOperTime());//日志操作时间 6
    	para.add(log.getOperResult());//操作结果 7
    	para.add(log.getHttpRequest());//请求信息 8
    	para.add(log.getHttpBytes());//发送接收信息 9
    	para.add(log.getHttpReferrer());//上一页地址 10
    	para.add(log.getModuleId());//模块适用范围 11
    	para.add(log.getModuleName());//模块名称 12
    	para.add(log.getLogName());//日志名称 13
    	para.add(log.getLogNameType());//日志类型 14
    	para.add(log.getOperateType());//日志操作类型 15
    	paras.add(para);
    	
    	// Keyed by the SQL text, so a second call with the same map would replace this entry
    	// rather than add a row.
    	map.put("INSERT INTO TG_HORIZON_TOTAL(ID,LOGDEF_ID,USER_ID,USER_NAME,DEPT_NAME,IP,OPER_TIME,OPER_RESULT,HTTP_REQUEST,HTTP_BYTES,HTTP_REFERRER,MODULE_ID,MODULE_NAME,LOG_NAME,LOG_NAME_TYPE,OPERATE_TYPE) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", paras);
    }
    
	private static void parseSQLLogToMap(OperatorSQLLog[] sqlLog, 
    		LinkedHashMap<String, List<List<String>>> map){
    	// A null or empty array adds nothing, so saveLog then writes the total row alone.
    	if(sqlLog != null && sqlLog.length > 0){
    		List<List<String>> paras = new ArrayList<List<String>>(sqlLog.length);
    		for(OperatorSQLLog logInfo : sqlLog){
    			List<String> para = new ArrayList<String>();
    			// Each statement row gets a fresh UUID and the current time instead of values from
    			// logInfo; LOG_ID is taken from the object, so callers must set it to the total
    			// row's id.
    			para.add(Access.getUUID());//主键
    			para.add(logInfo.getLogId());//日志总记录的外键字段
    			para.add(logInfo.getOperType());//SQL语句操作类型
    			para.add(logInfo.getTableId());//表Id
    			para.add(logInfo.getSqllogSql());//SQL语句
    			para.add(logInfo.getSqlParameter());//参数列表
    			para.add(DateUtil.getNow());//创建时间
    			para.add(logInfo.getOrderNo());//语句顺序
    			paras.add(para);
    		}
    		
			map.put("INSERT INTO TG_HORIZON_SQL(ID,LOG_ID,OPER_TYPE,TABLE_ID,SQLLOG_SQL,SQL_PARAMETER,CREATE_TIME,ORDER_NO) VALUES(?,?,?,?,?,?,?,?)", paras);
    	}
    }
    
    /**
     * 保存日志记录数据
     * @param log 日志总记录对象
     * @param sqlLog SQL日志记录数组
     * @return 是否成功
     */
    public static boolean saveLog(OperatorTotalLog log, OperatorSQLLog[] sqlLog){
    	// parseTotalLogToMap runs first, so the total insert precedes the statement insert in the
    	// map's iteration order; both run on the default database.
    	LinkedHashMap<String, List<List<String>>> map = 
            new LinkedHashMap<String, List<List<String>>>(2);
    	parseTotalLogToMap(log, map);
    	parseSQLLogToMap(sqlLog, map);
    	
    	return Access.executeMultiUpdate(map);
    }
    
    /**
	 * 根据日志信息对象集合，对日志信息进行保存
	 * @param lstLogInfo 日志信息对象集合
	 */
	public static void autoSaveOperatorLog(List<ActionLogInfo> lstLogInfo) {
		// The log context comes from the current abstract context and gets its form or view
		// details before queuing; the database write happens later on OperatorLogThread.
		OperatorLogContext logContext = ContextFactoryProxy.getAbstractContext().getOperatorLogContext();
		setOperatedFormViewId(logContext);
		
		OperatorLogThread logThread = OperatorLogThread.getInstance();
		// The context object is queued once if any entry has writing enabled. With no such entry,
		// nothing is queued.
		for(ActionLogInfo actionLogInfo : lstLogInfo){
			if(actionLogInfo.isWriteLog()){
				logThread.put(logContext);
				break;
			}
    	}
	}
	
	/**
     * 设置日志上下文操作的表单ID和操作结果
     * 
     * @param logContext 日志上下文对象
     */
    private static void setOperatedFormViewId(OperatorLogContext logContext){
        // Reads markers stored as request attributes; nothing changes unless LOG_IS_FORM_VIEW
        // reads "true" in any letter case.
        Context context = ContextFactory.getContext();
        
        //设置上下文的表单视图ID
        Object strIsFormViewLog = context.getRequestAttribute("LOG_IS_FORM_VIEW");
        if(strIsFormViewLog != null && "true".equalsIgnoreCase(strIsFormViewLog.toString())){
            String formViewId = (String)context.getRequestAttribute("LOG_FORM_VIEW_ID");
            String formViewType = (String)context.getRequestAttribute("LOG_FORM_VIEW_TYPE");
            String operateType = (String)context.getRequestAttribute("LOG_OPERATE_TYPE");
            String operateResult = (String)context.getRequestAttribute("LOG_FORM_VIEW_RESULT");
            
            //将参数设置到当前上下文中
            logContext.setFormViewLog(true);
            logContext.setFormViewId(formViewId);
            logContext.setFormViewType(formViewType);
            logContext.setOperateType(operateType);
            // A blank result attribute leaves whatever operation result the context already held.
            if(operateResult != null && (!operateResult.trim().equals(""))){
                logContext.setOperResult(operateResult);
            }
        }
    }
	
    /**
     * 保存日志记录数据
     * @param logContext 日志上下文对象
     * @return 是否成功
     */
    public static boolean save(OperatorLogContext logContext) {
    	// A null context reports failure; an unmatched path below reports success, since there is
    	// nothing to log.
    	if(logContext == null){
    		return false;
    	}
    	
        String identifier = logContext.getIdentifier();
    	
    	//根据请求的路径， 获得日志信息
    	LogSetting logSetting = LogSettingService.getLogDefineInfo(logContext.getServletPath(), identifier);
        // The definition is looked up by servlet path; a path with no log definition is skipped
        // and returns true without writing.
        if(logSetting == null){
            return true;
        }
    	
        String moduleName = "";
        String logName = "";
        String moduleId = "";
        String operateType = "";
        String logNameType = "";
        
        boolean isOperatedFormViewId = logContext.isFormViewLog();
        // Form and view logs take module and log name from the design tables, ordinary logs from
        // the definition; logNameType records which: "1" ordinary, "2" form, "3" view.
        if(isOperatedFormViewId){
            operateType = logContext.getOperateType();
            
            String formViewId = logContext.getFormViewId();
            String formViewType = logContext.getFormViewType(); 
            String sql = null;
            if("form".equals(formViewType)){
                logNameType = "2";
                sql = "SELECT A.ID AS MODULE_ID, A.APP_NAME AS MODULE_NAME, D.FORM_NAME"+
                    " FROM TS_HORIZON_MODULE A,TSR_HORIZON_MODULE_DESIGN B,TF_HORIZON_TABLE C,TF_HORIZON_FORM D"+
                    " WHERE A.ID = B.APPID AND B.TYPEID = C.ID AND C.ID = D.TABLEID"+
                    " AND D.ID = ?";
            }else if("view".equals(formViewType)){
                logNameType = "3";
                sql = "SELECT A.ID AS MODULE_ID, A.APP_NAME AS MODULE_NAME, C.VIEW_NAME"+
                    " FROM TS_HORIZON_MODULE A,TSR_HORIZON_MODULE_DESIGN B,TF_HORIZON_VIEW C"+
                    " WHERE A.ID = B.APPID AND B.TYPEID = C.ID"+
                    " AND C.ID = ?";
            }else{
                logger.error("非预期的 表单视图类型值。属性名称：LOG_FORM_VIEW_TYPE，获得值："+formViewType);
                return false;
            }
            
            List<String> lstConditions = new ArrayList<String>(1);
            lstConditions.add(formViewId);
            // Both queries return columns in module id, module name, form or view name order
            // because they are read by position below; no row means the log is dropped with false.
            List<String> lstRowValues = Access.getSingleList(sql, lstConditions, identifier);
            //未查到表单或视图对应的模块数据
            if(lstRowValues == null){
                if("form".equals(formViewType)){
                    logger.error("不存在的数据。表单ID："+formViewId+" , SQL: "+sql);
                }else if("view".equals(formViewType)){
                    logger.error("不存在的数据。视图ID："+formViewId+" , SQL: "+sql);
                }
                return false;
            }
            moduleId = lstRowValues.get(0);
            moduleName = lstRowValues.get(1);
            logName = lstRowValues.get(2);
        }else{
            logNameType = "1";
            logName = logSetting.getLogName();
            moduleId = logSetting.getModuleId();
            operateType = logSetting.getOperateType();
            
            List<String> lstConditions = new ArrayList<String>(1);
            lstConditions.add(moduleId);
            // A missing module leaves moduleName as the empty string rather than failing the save.
            List<String> lstRowValues = Access.getSingleList("SELECT A.APP_NAME FROM TS_HORIZON_MODULE A WHERE A.ID = ?", lstConditions, identifier);
            if(lstRowValues != null && lstRowValues.size() > 0){
                moduleName = lstRowValues.get(0);
            }
            
        }
        
        // Suffix by operateType, e.g. "1" on a log named X gives X（新增数据）; any other value, null
        // included, is embedded in the unknown-type suffix.
        if("1".equals(operateType)){
            logName += "（新增数据）";
        }else if("2".equals(operateType)){
            logName += "（更新数据）";
        }else if("3".equals(operateType)){
            logName += "（删除数据）";
        }else{
            logName += "（未知操作类型："+operateType+"）";
        }
        
        String operResult = logContext.getOperResult();
        // A blank operation result defaults to "1".
        if(!StringUtil.hasValue(operResult)){
            operResult = "1";
        }
        
        // Lines inside HTTP_REQUEST and USER_AGENT are separated by CRLF.
        String brFlag = "\r\n";
    	String httpRequest = "路径："+logContext.getServletPath()+brFlag;
        
        //请求资源，每50个字符换行
        String resource = logContext.getHttpRequestResource();
        if(StringUtil.hasValue(resource)){
        	StringBuffer sb = new StringBuffer(resource);
        	httpRequest += " 资源：";
        	// Breaks are added only when the resource is over 50 characters, iLen/50 of them at
        	// offsets 50, 100, ... of the growing buffer; a 120-character resource gets two, a
        	// 50-character one none.
        	if(resource.length() > 50){
        		int iLen = resource.length();
        		for(int i = 0; i < iLen / 50; i ++){
        			sb.insert((i + 1) * 50, brFlag);
        		}
        		httpRequest += sb.toString();
        	}else{
        		httpRequest += resource;
        	}
        	httpRequest += brFlag;
        }
        String reqType = logContext.getHttpRequestType();
        if(StringUtil.hasValue(reqType)){
        	httpRequest += " 类型："+reqType+brFlag;
        }
    	
    	
    	String totalLogId = Access.getUUID();
    	String userAgent = logContext.getUserAgent();
        if(StringUtil.hasValue(userAgent)){
        	StringBuffer sb = new StringBuffer(userAgent);
        	// A long user agent gets breaks the same way as the resource; every non-blank agent
        	// ends with CRLF, and a null or blank one is stored unchanged.
        	if(userAgent.length() > 50){
        		userAgent = "";
        		int iLen = logContext.getUserAgent().length();
        		for(int i = 0; i < iLen / 50; i ++){
        			sb.insert((i + 1) * 50, brFlag);
        		}
        		userAgent += sb.toString();
        	}
        	userAgent += brFlag;
        }
        
    	// Seventeen values in the column order of both TG_HORIZON_TOTAL inserts below, USER_AGENT
    	// included; totalLogId is reused as LOG_ID of every statement row.
    	List<Object> lstTotalLog = new ArrayList<Object>(17);
    	lstTotalLog.add(totalLogId);//日志总记录的(ID)主键字段
    	lstTotalLog.add(logSetting.getId());//日志定义的外键字段
    	lstTotalLog.add(logContext.getUserId());//日志操作用户
    	lstTotalLog.add(logContext.getUserName());//日志操作用户名称
    	lstTotalLog.add(logContext.getDeptName());//日志操作单位名称
    	lstTotalLog.add(logContext.getIp());//日志操作IP
    	lstTotalLog.add(logContext.getOperTime());//日志操作时间
    	lstTotalLog.add(operResult);//操作结果 
    	lstTotalLog.add(httpRequest);//请求信息

        lstTotalLog.add(logContext.getSendReceviceBytes());//发送接收信息
    	lstTotalLog.add(logContext.getHttpReferrerURL());//上一页地址  
    	lstTotalLog.add(userAgent);//来源 
    	lstTotalLog.add(moduleId);//模块适用范围 
    	lstTotalLog.add(moduleName);//模块名称 
    	lstTotalLog.add(logName);//日志名称 
    	lstTotalLog.add(logNameType);//日志类型 
    	lstTotalLog.add(operateType);//日志操作类型 
        
		LinkedHashMap mapSqlParameters = logContext.getMapSqlParameters();
		// mapSqlParameters holds the statements run during the request, keyed by SQL text with
		// their parameter rows as values; without any, only the total row is written.
		if(mapSqlParameters == null || mapSqlParameters.isEmpty()){
			//无SQL语句
			return Access.executeUpdate("INSERT INTO TG_HORIZON_TOTAL(ID,LOGDEF_ID,USER_ID,USER_NAME,DEPT_NAME,IP,OPER_TIME,OPER_RESULT,HTTP_REQUEST,HTTP_BYTES,HTTP_REFERRER,USER_AGENT,MODULE_ID,MODULE_NAME,LOG_NAME,LOG_NAME_TYPE,OPERATE_TYPE) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", lstTotalLog, identifier);
		}else{
			int sqlOrderNo = 0;
        	List<List<Object>> lstSQLLog = new ArrayList<List<Object>>(mapSqlParameters.size());
        	Iterator it = mapSqlParameters.keySet().iterator();
        	while(it.hasNext()){
        		String strSQL = (String)it.next();
        		// Statements for which LogUtil finds no operation type or no table id are skipped,
        		// and sqlOrderNo advances only for recorded ones, so kept rows are numbered 1, 2,
        		// 3 without gaps.
        		String operType = LogUtil.getOperType(strSQL);

				//操作类型为空，则直接跳过，不作记录
				if(StringUtil.hasValue(operType)){
				    String tableId = LogUtil.getTableId(strSQL);
				    if(StringUtil.hasValue(tableId)){
				        List<Object> rowsParameters = (List<Object>)mapSqlParameters.get(strSQL);
				        List<Object> sqlLogList = new ArrayList<Object>(8);
            			sqlLogList.add(Access.getUUID());//主键
            			sqlLogList.add(totalLogId);//操作总记录ID
            			sqlLogList.add(operType);//操作类型
            			sqlLogList.add(tableId);//表id
            			sqlLogList.add(strSQL);//sql语句
            			// All parameter rows of the statement are stored together in one XML-style
            			// text column.
            			sqlLogList.add(ParseSQLParamXMLUtil.WriteParamByXMLStyle(rowsParameters));//参数
            			sqlLogList.add(DateUtil.getNow());//创建时间
            			sqlLogList.add(String.valueOf(++sqlOrderNo));//sql语句顺序
				        lstSQLLog.add(sqlLogList);
				    }
				}
        	}
        	
        	List<List<Object>> lstLog = new ArrayList<List<Object>>(1);
        	lstLog.add(lstTotalLog);
        	
        	Map<String, List<List<Object>>> mapOperatorLog = new LinkedHashMap<String, List<List<Object>>>(2);
        	// The total row is queued first, then the statement rows, and both run in one
        	// executeMultiUpdate call on the identifier's database.
        	mapOperatorLog.put("INSERT INTO TG_HORIZON_TOTAL(ID,LOGDEF_ID,USER_ID,USER_NAME,DEPT_NAME,IP,OPER_TIME,OPER_RESULT,HTTP_REQUEST,HTTP_BYTES,HTTP_REFERRER,USER_AGENT,MODULE_ID,MODULE_NAME,LOG_NAME,LOG_NAME_TYPE,OPERATE_TYPE) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", lstLog);
        	mapOperatorLog.put("INSERT INTO TG_HORIZON_SQL(ID,LOG_ID,OPER_TYPE,TABLE_ID,SQLLOG_SQL,SQL_PARAMETER,CREATE_TIME,ORDER_NO) VALUES(?,?,?,?,?,?,?,?)", lstSQLLog);
        	
        	return Access.executeMultiUpdate(mapOperatorLog, identifier);
		}
    }
    
    public static boolean saveAuthURILog(AuthURI authuri){
        // A null argument is logged and reported as failure without a database call.
        if(authuri == null){
            logger.error("权限操作日志的数据对象 AuthURI 为 NULL");
            return false;
        }
        
        List<String> lstCondirions = getAuthURILogListConditions(authuri);
        // Uses the default database and a 16-column insert without USER_AGENT.
        boolean isOk = Access.executeUpdate("INSERT INTO TG_HORIZON_TOTAL(ID,LOGDEF_ID,USER_ID,USER_NAME,DEPT_NAME,IP,OPER_TIME,OPER_RESULT,HTTP_REQUEST,HTTP_BYTES,HTTP_REFERRER,MODULE_ID,MODULE_NAME,LOG_NAME,LOG_NAME_TYPE,OPERATE_TYPE) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", lstCondirions);
        if(!isOk){
            logger.error("权限操作日志记录失败。");
        }
        return isOk;
    }
    
    private static List<String> getAuthURILogListConditions(AuthURI authuri){
        List<String> lstTotalLog = new ArrayList<String>(17);
        // Sixteen values in the insert's column order, built from the URI plus fixed markers:
        // definition HZ_SYSTEM_SECURITY_LOG, result "3", log type and operate type both "4",
        // HTTP_BYTES "0". The URL is stored both in the request text and as the referrer, and the
        // URI's id goes into MODULE_ID.
        lstTotalLog.add(Access.getUUID());//日志总记录的(ID)主键字段
        lstTotalLog.add("HZ_SYSTEM_SECURITY_LOG");//日志定义的外键字段
        lstTotalLog.add(authuri.getUserId());//日志操作用户
        lstTotalLog.add(authuri.getUserName());//日志操作用户名称
        lstTotalLog.add(authuri.getDeptName());//日志操作单位名称
        lstTotalLog.add(authuri.getIp());//日志操作IP
        lstTotalLog.add(DateUtil.getNow());//日志操作时间
        lstTotalLog.add("3");//操作结果
        lstTotalLog.add("路径: "+authuri.getUrl());//请求信息
        lstTotalLog.add("0");//发送接收信息
        lstTotalLog.add(authuri.getUrl());//上一页地址 
        lstTotalLog.add(authuri.getId());//模块适用范围
        lstTotalLog.add("权限配置");//模块名称
        lstTotalLog.add("权限非法请求");//日志名称
        lstTotalLog.add("4");//日志类型
        lstTotalLog.add("4");//日志操作类型
        
        return lstTotalLog;
    }
}
