package com.evtetec.log.diy;

import com.evtetec.log.entity.OperatorSQLLog;
import com.evtetec.log.entity.OperatorTotalLog;

/**
 * 扩展日志接口
 */
public interface DiyLogInterface {
    /**
     * 保存日志到数据库
     * @param log
     * @param sqlLog
     * @return
     */
    boolean saveDiyLog(OperatorTotalLog log, OperatorSQLLog[] sqlLog);
}
