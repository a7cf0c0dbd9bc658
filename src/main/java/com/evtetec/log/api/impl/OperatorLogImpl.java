/*
 * Implements the operator-log API by passing each call to static methods on OperatorLogService and
 * LoginLogService. Operator, SQL, action and permission logs go to the first, and login logs to
 * the second. Backup-and-delete requests follow the same split. putLoggedSqlMap does not write
 * anything itself; instead it attaches the SQL-to-parameters map to the OperatorLogContext of the
 * current context.
 */
package com.evtetec.log.api.impl;

import com.evtetec.config.action.ActionLogInfo;
import com.evtetec.context.ContextFactoryProxy;
import com.evtetec.context.ContextSetter;
import com.evtetec.log.ICoreLog;
import com.evtetec.log.IDBLog;
import com.evtetec.log.api.IOperatorLog;
import com.evtetec.log.entity.BackupInfo;
import com.evtetec.log.entity.OperatorSQLLog;
import com.evtetec.log.entity.OperatorTotalLog;
import com.evtetec.log.service.LoginLogService;
import com.evtetec.log.service.OperatorLogService;
import com.evtetec.module.AuthURI;
import com.evtetec.module.OperatorLogContext;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class OperatorLogImpl implements ICoreLog, IDBLog, IOperatorLog
{

    /**
     * Hands the action log list straight to OperatorLogService; no null or empty check is done
     * here.
     */
    public void autoSaveOperatorLog(List<ActionLogInfo> lstLogInfo)
    {
        OperatorLogService.autoSaveOperatorLog(lstLogInfo);
    }

    /**
     * 将数据库操作日志放入当前线程上下文中
     * 
     * @param mapSqlParameters SQL 与其参数的映射
     */
    public void putLoggedSqlMap(Map<String, ? extends Collection<?>> mapSqlParameters)
    {
        ContextSetter setter = ContextFactoryProxy.getAbstractContext();
        // When no context is available, the map is silently dropped.
        if (setter != null)
        {
            OperatorLogContext logContext = setter.getOperatorLogContext();
            // Creates and stores the holder on first use, so later calls in the same context add
            // to one OperatorLogContext instead of replacing it.
            if (logContext == null)
            {
                logContext = new OperatorLogContext();
                setter.setOperatorLogContext(logContext);
            }
            logContext.putOperateSqlAndParameters(mapSqlParameters);
        }
    }

    /**
     * 数据库操作日志记录 主要是针对指定数据表的增加，修改，删除操作进行记录
     */
    public boolean saveLog(OperatorTotalLog logInfo, OperatorSQLLog[] sqlLog)
    {
        return OperatorLogService.saveLog(logInfo, sqlLog);
    }

    public boolean saveLoginLog(Map<String, Object> mapSessionInfo, String loginType, String loginResult)
    {
        return LoginLogService.saveLoginLog(mapSessionInfo, loginType, loginResult);
    }

    /**
     * 自动备份操作日志
     */
    public boolean autoBackDeleteOperatorLog(BackupInfo backupInfo)
    {
        return OperatorLogService.autoBackDelete(backupInfo);
    }

    /**
     * 自动备份登录日志
     */
    public boolean autoBackDeleteLoginLog(BackupInfo backupInfo)
    {
        return LoginLogService.autoBackDelete(backupInfo);
    }

    /**
     * 记录权限信息
     */
    public boolean saveAuthURILog(AuthURI authuri)
    {
        return OperatorLogService.saveAuthURILog(authuri);
    }
}
