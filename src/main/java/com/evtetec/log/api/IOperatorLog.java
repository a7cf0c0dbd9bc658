package com.evtetec.log.api;

import com.evtetec.log.entity.BackupInfo;
import com.evtetec.log.entity.OperatorSQLLog;
import com.evtetec.log.entity.OperatorTotalLog;
import com.evtetec.module.AuthURI;

import java.util.Map;

/**
 * 操作日志记录相关 api
 * 
 */
public interface IOperatorLog
{
    /**
     * 数据库操作日志记录 主要是针对指定数据表的增加，修改，删除操作进行记录
     */
    public boolean saveLog(OperatorTotalLog logInfo, OperatorSQLLog[] sqlLog);

    /**
     * 记录用户登录信息
     */
    public boolean saveLoginLog(Map<String, Object> mapSessionInfo, String loginType, String loginResult);

    /**
     * 记录权限信息
     */
    public boolean saveAuthURILog(AuthURI authuri);

    /**
     * 自动备份操作日志
     */
    public boolean autoBackDeleteOperatorLog(BackupInfo backupInfo);

    /**
     * 自动备份登录日志
     */
    public boolean autoBackDeleteLoginLog(BackupInfo backupInfo);
}
