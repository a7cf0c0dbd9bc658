/*
 * Turns an operation log header and its detail rows into insert statements paired with parameter
 * lists, collected in a caller-owned LinkedHashMap keyed by the SQL text. Subclasses call
 * getLogSql first and getLogSqlSql second, so the header insert comes before the detail inserts in
 * the map's iteration order. They then hand the map on for execution.
 */
package com.evtetec.log.diy;

import com.evtetec.db.Access;
import com.evtetec.log.entity.OperatorSQLLog;
import com.evtetec.log.entity.OperatorTotalLog;
import com.evtetec.util.DateUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 抽象方式实现日志
 */
public abstract class AbstratorDiyLog implements DiyLogInterface {
    /**
     * 插入操作总日志表sql
     */
    protected final String SQL_AUTH_LOG = "INSERT INTO TG_HORIZON_Total" +
            "(ID,LOGDEF_ID,USER_ID,USER_NAME,DEPT_NAME,IP,OPER_TIME,OPER_RESULT,HTTP_REQUEST," +
            "HTTP_BYTES,HTTP_REFERRER,MODULE_ID,MODULE_NAME,LOG_NAME,LOG_NAME_TYPE,OPERATE_TYPE)" +
            " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * 插入权限操作日志明细表sql
     */
    protected final String SQL_AUTH_SQL_LOG = "INSERT INTO TG_HORIZON_Sql" +
            "(ID,LOG_ID,OPER_TYPE,TABLE_ID,SQLLOG_SQL,SQL_PARAMETER,CREATE_TIME,ORDER_NO) " +
            "values (?,?,?,?,?,?,?,?)";

    /**
     * 获取总日志SQL及参数
     * @param log
     * @param map
     */
    protected void getLogSql(OperatorTotalLog log, LinkedHashMap map){
        // Sixteen values in the same order as the sixteen columns and placeholders of
        // SQL_AUTH_LOG; reordering either side shifts values into the wrong columns.
        List para = new ArrayList();
        // sql参数
        para.add(log.getId());
        para.add(log.getLogdefId());
        para.add(log.getUserId());
        para.add(log.getUserName());
        para.add(log.getDeptName());
        para.add(log.getIp());
        para.add(log.getOperTime());
        para.add(log.getOperResult());
        para.add(log.getHttpRequest());
        para.add(log.getHttpBytes());
        para.add(log.getHttpReferrer());
        para.add(log.getModuleId());
        para.add(log.getModuleName());
        para.add(log.getLogName());
        para.add(log.getLogNameType());
        para.add(log.getOperateType());
        // The SQL text is the key, so a second call on the same map replaces the earlier parameter
        // list.
        map.put(SQL_AUTH_LOG, para);
    }

    /**
     * 获取SQL日志及参数
     * @param sqlLog
     * @param map
     */
    protected void getLogSqlSql(OperatorSQLLog[] sqlLog, LinkedHashMap map){
        // SQL日志对象
        if (sqlLog != null && sqlLog.length > 0) {
            // One inner list per non-null detail, each matching the eight placeholders of
            // SQL_AUTH_SQL_LOG.
            List paras = new ArrayList();
            for (int i = 0; i < sqlLog.length; i++) {
                List para = new ArrayList();
                OperatorSQLLog logInfo = sqlLog[i];
                // Null array slots are skipped, so an array of only nulls still adds the key with
                // an empty list.
                if (logInfo != null) {
                    // Each detail row gets its own fresh key and a creation time taken now, not
                    // from the detail object.
                    para.add(Access.getUUID());// 主键
                    para.add(logInfo.getLogId());// 操作日志主表主键
                    para.add(logInfo.getOperType());
                    para.add(logInfo.getTableId());
                    para.add(logInfo.getSqllogSql());
                    para.add(logInfo.getSqlParameter());
                    para.add(DateUtil.getNow());
                    para.add(logInfo.getOrderNo());
                    paras.add(para);
                }
            }
            map.put(SQL_AUTH_SQL_LOG, paras);
        }
    }
}
