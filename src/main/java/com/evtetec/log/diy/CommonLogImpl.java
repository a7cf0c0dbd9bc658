/*
 * Saves one header log and its details by building both inserts into one ordered map and passing
 * it to Access.executeMultiUpdate, returning that call's result.
 */
package com.evtetec.log.diy;

import com.evtetec.db.Access;
import com.evtetec.log.entity.OperatorSQLLog;
import com.evtetec.log.entity.OperatorTotalLog;

import java.util.LinkedHashMap;

/**
 * 基础日志接口实现
 */
public class CommonLogImpl extends AbstratorDiyLog implements DiyLogInterface{
    
    @Override
    public boolean saveDiyLog(OperatorTotalLog log, OperatorSQLLog[] sqlLog) {
        LinkedHashMap map = new LinkedHashMap();
        // 获取总日志参数
        getLogSql(log, map);

        // 获取SQL日志参数
        getLogSqlSql(sqlLog, map);
        // 执行JDBC写入
        return Access.executeMultiUpdate(map);
    }
}
