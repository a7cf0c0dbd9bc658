/*
 * Deletes archived operation log data by id from a total-archive table and a detail-archive table
 * on Access's default database.
 */
package com.evtetec.log.service;

import com.evtetec.db.Access;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 运维备份及日志报表查询及删除的对外服务入口
 *
 */
public class OperatorLogBackupService {
    /**
     * Logger 变量
     */
    private static Logger logger = Logger.getLogger(OperatorLogBackupService.class);

    /**
     * 根据id数组删除数据
     * @param ids ids
     * @return boolean
     */
    public static boolean delete(String[] ids) {
        // A null or empty array is rejected before any database work.
        if ((ids == null) || (ids.length == 0)) {
            logger.debug("未获得日志编号数组！");

            return false;
        }

        // One single-element parameter list per id, shared by both statements.
        List<List<String>> listIds = new ArrayList<List<String>>(ids.length);
        List<String> tempList;

        for (String tempId : ids) {
            tempList = new ArrayList<String>(1);
            tempList.add(tempId);

            listIds.add(tempList);
        }

        // Total-archive rows match on ID and detail-archive rows on LOG_ID, so one id removes a
        // log header and its detail rows.
        Map<String,List<List<String>>> mapSqlParameters = new LinkedHashMap<String,List<List<String>>>(2);
        // 删除操作日志总表归档数据
        mapSqlParameters.put("DELETE FROM TG_HORIZON_TOTAL_ARCHIVE WHERE ID = ?", listIds);
        // 删除操作日志明细表归档数据
        mapSqlParameters.put("DELETE FROM TG_HORIZON_SQL_ARCHIVE WHERE LOG_ID = ?", listIds);

        return Access.executeMultiUpdate(mapSqlParameters);
    }
}
