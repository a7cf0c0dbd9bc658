/*
 * Reads login log records joined with their log definition (save type, save cycle, cycle value),
 * sorts them by retention rules, and deletes them or moves them into TG_HORIZON_LOGIN_ARCHIVE; it
 * also writes new login records built from session values. The scheduled path is autoBackDelete:
 * it loads every record for a tenant with getAllLog, hands them to externalOperator, which
 * classifies them with checkLog and then calls delete or backup with the returned ids. checkLog's
 * four result lists are addressed by position (0 unmet, 1 delete, 2 archive, 3 overdue), so
 * checkLog and externalOperator must agree on that order. Apart from the static logger the methods
 * share no state; database work goes through Access, with or without a tenant identifier.
 */
package com.evtetec.log.service;

import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;
import com.evtetec.log.entity.BackupInfo;
import com.evtetec.log.entity.LoginLog;
import com.evtetec.log.util.LogUtil;
import com.evtetec.util.DateUtil;
import com.evtetec.util.StringUtil;
import com.evtetec.module.SessionValueItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 登陆日志对外服务类
 *
 */
public class LoginLogService {
    /**
     * Logger变量
     */
    private static final Logger logger = Logger.getLogger(LoginLogService.class);

    /**
     * 根据ID数组返回登陆日志列表
     * @param ids id数组
     * @return list
     */
    public static List<LoginLog> getLogByIds(String[] ids) {
        // One lookup per id in array order, so the result lines up with ids index for index; a
        // blank id yields a null element rather than being skipped, and a null array throws before
        // the loop.
        List<LoginLog> lstLog = new ArrayList<LoginLog>(ids.length);
        int len = ids.length;

        for (int i = 0; i < len; i++) {
            lstLog.add(getLogDetailObject(ids[i]));
        }

        return lstLog;
    }

    /**
     * 返回一条日志明细
     * @param id 日志id
     * @return object
     */
    public static LoginLog getLogDetailObject(String id) {
        // A null or blank id is answered with null without touching the database, so callers must
        // handle a null result.
        if (!StringUtil.hasValue(id)) {
            logger.debug("未获得日志id！");

            return null;
        }

        // Inner join on LOGDEF_ID: a log whose definition row is missing is not matched by this
        // query even if the log row itself exists.
        String sql = "SELECT LOG.ID,LOG.LOGIN_NAME,LOG.REAL_NAME,LOG.LOGIN_TYPE,LOG.IP,LOG.DEPT_NAME,"
                + "LOG.LOGIN_RESULT,LOG.LOGIN_TIME,LOG.LOGDEF_ID,LOGDEF.LOG_NAME,LOGDEF.SAVE_TYPE,"
                + "LOGDEF.SAVE_CYCLE,LOGDEF.CYCLE_VALUE FROM TG_HORIZON_LOGIN LOG, TG_HORIZON_DEF LOGDEF "
                + "WHERE LOG.LOGDEF_ID = LOGDEF.ID AND LOG.ID = ?";

        List<String> lstConditions = new ArrayList<String>(1);
        // The id is trimmed before binding, so surrounding spaces in the caller's value do not
        // prevent a match.
        lstConditions.add(id.trim());

        // Runs on Access's default connection; the two-argument overload below runs the same query
        // against the tenant named by dbIdentifier.
        return (LoginLog) Access.getSingleObject(sql, lstConditions, LoginLog.class);
    }

    /**
     * 检查登陆日志集合，根据当前操作类型给出统计结果。
     * @param lstLog 登陆日志对象集合
     * @param isId isId
     * @param operType 操作类型
     * @return List 异常列表 [[未达到操作要求日志序号]，[达到日志删除条件的日志],[达到日志归档条件的日志],[到期的日志]]
     */
    public static List<List<Object>> checkLog(List<LoginLog> lstLog, boolean isId, String operType) {
        // The result always holds exactly four lists in the fixed order unmet, delete, archive,
        // overdue, even when lstLog is null or empty; callers read them by index.
        List<List<Object>> listTotal = new ArrayList<List<Object>>(4);
        List<Object> lstUndo = new ArrayList<Object>();
        List<Object> lstDelete = new ArrayList<Object>();
        List<Object> lstBackUp = new ArrayList<Object>();
        List<Object> lstOverdue = new ArrayList<Object>();

        if ((lstLog != null) && (lstLog.size() > 0)) {
            int len = lstLog.size();
            boolean bCompDate = false;

            for (int i = 0; i < len; i++) {
                LoginLog log = lstLog.get(i);
                String saveType = log.getSaveType();
                String saveCycle = log.getSaveCycle();
                String cycleValue = log.getCycleValue();

                // 非自动备份删除且保存类型为3时，直接视为达到条件
                if ((!(operType.equals("6"))) && saveType.equals("3")) {
                    // Save type 3 skips the age check for every operation except 6, so such logs
                    // qualify at once; under operation 6 they still go through the date
                    // comparison.
                    bCompDate = true;
                } else {
                    // cycleValue goes through Integer.parseInt, so a null or non-numeric cycle
                    // value throws NumberFormatException here and aborts the whole check.
                    bCompDate = LogUtil.compare2Date(log.getLoginTime(), Integer.parseInt(cycleValue), saveCycle);
                }

                if (!bCompDate) {
                    // Unmet entries are 1-based positions in lstLog stored as strings, not ids; a
                    // failing third log adds "3".
                    lstUndo.add(String.valueOf(i + 1));

                    continue;
                } else {
                    // 删除
                    if (operType.equals("1")) {
                        if (saveType.equals("1")) {
                            // isId chooses between collecting the id string or the whole LoginLog;
                            // externalOperator passes true so the lists can be turned into String
                            // arrays.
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
                            // Under delete, save types 1 and 3 qualify and any other is reported
                            // as unmet. Example: three aged logs with save types 1, 2, 3 give
                            // delete = [id1, id3] and unmet = ["2"].
                            lstUndo.add(String.valueOf(i + 1));
                            continue;
                        }
                    } else if (operType.equals("2")) {
                        // 归档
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
                            // Under archive only save types 2 and 3 qualify; the rest are reported
                            // as unmet by position.
                            lstUndo.add(String.valueOf(i + 1));
                            continue;
                        }
                    } else if (operType.equals("3")) {
                        // 到期
                        if (isId) {
                            // Operation 3 puts every aged log in the overdue list whatever its
                            // save type.
                            lstOverdue.add(log.getId());
                        } else {
                            lstOverdue.add(log);
                        }
                    } else if (operType.equals("6")) {
                        // 自动备份删除
                        if (saveType.equals("1")) {
                            // Operation 6 sends save type 1 to delete and 2 to archive; an aged
                            // log of any other save type lands in no list, not even unmet, so it
                            // is left alone.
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

        // An operation type other than 1, 2, 3 or 6 leaves aged logs out of every list; only unmet
        // positions are collected.
        listTotal.add(lstUndo);
        listTotal.add(lstDelete);
        listTotal.add(lstBackUp);
        listTotal.add(lstOverdue);

        return listTotal;
    }

    /**
     * 根据登陆日志id数组备份操作日志
     * @param ids id数组
     * @param backupInfo 备份信息对象
     * @return boolean
     */
    public static boolean backup(String[] ids, BackupInfo backupInfo) {
        // Parameter rows for the archive insert and for the delete are built side by side, one of
        // each per id.
        List<List<String>> lstLog = new ArrayList<List<String>>(ids.length);
        List<List<String>> lstDelConditions = new ArrayList<List<String>>(ids.length);

        LoginLog log;
        List<String> lstTotalLog;
        List<String> tempList;

        for (String tempId : ids) {
            lstTotalLog = new ArrayList<String>();
            // The row is read from the tenant database before anything is deleted; a blank id
            // makes this return null and the getId call below then throws, so every id must be
            // non-blank.
            log = getLogDetailObject(tempId, backupInfo.getDbIdentifier());
            // Values are added in the exact column order of the INSERT below (ID through
            // DEPT_NAME, then the three BACK_ fields), so reordering either side breaks the
            // mapping.
            lstTotalLog.add(log.getId());
            lstTotalLog.add(log.getLoginName());
            lstTotalLog.add(log.getRealName());
            lstTotalLog.add(log.getLoginType());
            lstTotalLog.add(log.getLoginResult());
            lstTotalLog.add(log.getLoginTime());
            lstTotalLog.add(log.getLogdefId());
            lstTotalLog.add(log.getIp());
            lstTotalLog.add(log.getDeptName());
            lstTotalLog.add(backupInfo.getBackUserid());
            lstTotalLog.add(backupInfo.getBackUsername());
            lstTotalLog.add(backupInfo.getBackTime());

            lstLog.add(lstTotalLog);

            tempList = new ArrayList<String>();
            tempList.add(tempId);
            lstDelConditions.add(tempList);
        }

        // LinkedHashMap keeps insertion order, so Access receives the DELETE first and the INSERT
        // second; the source rows were already captured in lstLog by then.
        Map<String,List<List<String>>> mapSqlParameters = new LinkedHashMap<String,List<List<String>>>(2);
        mapSqlParameters.put("DELETE FROM TG_HORIZON_LOGIN WHERE ID = ?", lstDelConditions);
        mapSqlParameters.put("INSERT INTO TG_HORIZON_LOGIN_ARCHIVE (ID,LOGIN_NAME,REAL_NAME"
            + ",LOGIN_TYPE,LOGIN_RESULT,LOGIN_TIME,LOGDEF_ID,IP,DEPT_NAME,BACK_USERID,BACK_USERNAME,BACK_TIME) VALUES"
            + "(?,?,?,?,?,?,?,?,?,?,?,?)", lstLog);

        // backupInfo supplies both the tenant for the connection and the values of the BACK_
        // columns.
        return Access.executeMultiUpdate(mapSqlParameters, backupInfo.getDbIdentifier());
    }

    /**
     * 返回一条日志明细
     * @param id 日志id
     * @param dbIdentifier 租户code
     * @return object
     */
    public static LoginLog getLogDetailObject(String id, String dbIdentifier) {
        // Same query as the one-argument overload but run against the tenant database; a blank id
        // again returns null without a query.
        if (!StringUtil.hasValue(id)) {
            logger.debug("未获得日志设置id！");

            return null;
        }

        String sql = "SELECT LOG.ID,LOG.LOGIN_NAME,LOG.REAL_NAME,LOG.LOGIN_TYPE,LOG.IP,LOG.DEPT_NAME,"
                + "LOG.LOGIN_RESULT,LOG.LOGIN_TIME,LOG.LOGDEF_ID,LOGDEF.LOG_NAME,LOGDEF.SAVE_TYPE,"
                + "LOGDEF.SAVE_CYCLE,LOGDEF.CYCLE_VALUE FROM TG_HORIZON_LOGIN LOG, TG_HORIZON_DEF LOGDEF "
                + "WHERE LOG.LOGDEF_ID = LOGDEF.ID AND LOG.ID = ?";

        List<String> lstConditions = new ArrayList<String>(1);
        lstConditions.add(id.trim());

        return (LoginLog) Access.getSingleObject(sql, lstConditions, LoginLog.class, dbIdentifier);
    }

    /**
     * 根据id数组，删除数据
     * @param ids ids
     * @return boolean
     */
    public static boolean delete(String[] ids) {
        // Each id becomes its own one-element parameter list, so the single DELETE runs once per
        // id; an empty array gives an empty batch.
        List<List<String>> listIds = new ArrayList<List<String>>(ids.length);
        List<String> tempList;

        for (String tempId : ids) {
            tempList = new ArrayList<String>(1);
            tempList.add(tempId);

            listIds.add(tempList);
        }

        Map<String,List<List<String>>> mapSqlParameters = new LinkedHashMap<String,List<List<String>>>(1);
        mapSqlParameters.put("DELETE FROM TG_HORIZON_LOGIN WHERE ID = ?", listIds);

        // No tenant identifier is passed, so this deletes from Access's default database, unlike
        // the two-argument delete that externalOperator uses.
        return Access.executeMultiUpdate(mapSqlParameters);
    }

    /**
     * 自动备份删除
     * @param backupInfo backupInfo
     * @return boolean
     */
    public static boolean autoBackDelete(BackupInfo backupInfo) {
        // 获取所有登陆日志
        List<LoginLog> lstLoginLog = getAllLog(backupInfo.getDbIdentifier());

        // 执行操作
        return externalOperator(lstLoginLog, "6", backupInfo, false);
    }

    /**
     * 获取所有登陆日志
     * @param dbIdentifier dbIdentifier
     * @return list
     */
    public static List<LoginLog> getAllLog(String dbIdentifier) {
        // No filter besides the join: every login log with an existing definition row is loaded,
        // and autoBackDelete classifies all of them.
        String sql = "SELECT LOG.ID,LOG.LOGIN_NAME,LOG.REAL_NAME,LOG.LOGIN_TYPE,LOG.IP,LOG.DEPT_NAME,"
                + "LOG.LOGIN_RESULT,LOG.LOGIN_TIME,LOG.LOGDEF_ID,LOGDEF.LOG_NAME,LOGDEF.SAVE_TYPE,"
                + "LOGDEF.SAVE_CYCLE,LOGDEF.CYCLE_VALUE FROM TG_HORIZON_LOGIN LOG, TG_HORIZON_DEF LOGDEF "
                + "WHERE LOG.LOGDEF_ID = LOGDEF.ID";

        // null stands for no bind parameters.
        return Access.getMultiObject(sql, null, LoginLog.class, dbIdentifier);
    }

    /**
     * 外部运维操作
     * @param lstLog 登陆日志列表
     * @param operType 运维类型
     * @param backupInfo 备份信息
     * @param isTip 是否给日志报错
     * @return 是否成功
     */
    private static boolean externalOperator(List<LoginLog> lstLog, String operType, BackupInfo backupInfo,
                                            boolean isTip) {
        // 返回包含未达到操作要求、需要执行删除、归档、到期的日志序号 集合
        List<List<Object>> lstTotal = LoginLogService.checkLog(lstLog, true, operType);

        // 有数据时操作
        if ((lstTotal != null) && (lstTotal.size() > 0)) {
            // 自动备份删除时不检查未达到条件的日志
            if (!operType.equals("6")) {

                // For every operation except 6, unmet logs are written to the debug log as a
                // message built by LogUtil.
                List<Object> lstUndo = lstTotal.get(0);

                // 判断不达到条件的list是否有数据
                if ((lstUndo != null) && (lstUndo.size() > 0)) {
                    logger.debug(LogUtil.getErrorMessage(lstUndo, operType));

                    // With isTip true a single unmet log cancels the whole operation before any
                    // change; with false the qualifying logs are still processed.
                    if (isTip) {
                        return false;
                    }
                }
            }

            // 删除操作
            if ("1".equals(operType)) {
                // Index 1 is checkLog's delete list; it holds id strings because checkLog was
                // called with isId true.
                List<Object> lstDelete = lstTotal.get(1);

                // 判断达到删除条件的日志list
                if ((lstDelete != null) && (lstDelete.size() > 0)) {
                    boolean isOk = LoginLogService.delete(lstDelete.toArray(new String[lstDelete.size()]),
                            backupInfo.getDbIdentifier());

                    if (!isOk) {
                        logger.debug("日志删除失败，请再试一次。");

                        return false;
                    } else {
                        return true;
                    }
                } else {
                    logger.debug("没有符合删除规则的日志！");

                    // An empty qualifying list counts as failure here, unlike operation 6 where an
                    // empty part counts as success.
                    return false;
                }
            } else if ("2".equals(operType)) { // 归档操作
                // 判断达到归档条件的日志list
                List<Object> lstBackup = lstTotal.get(2);

                // Archiving goes through backup, which copies each row into the archive table and
                // deletes it from the live table.
                if ((lstBackup != null) && (lstBackup.size() > 0)) {
                    boolean isOk = LoginLogService.backup(lstBackup.toArray(new String[lstBackup.size()]),
                                                          backupInfo);

                    if (!isOk) {
                        logger.debug("日志归档失败，请再试一次。");

                        return false;
                    } else {
                        return true;
                    }
                } else {
                    logger.debug("没有符合归档规则的日志！");

                    return false;
                }
            } else if ("6".equals(operType)) {
                // 自动备份删除
                // 达到删除条件和归档条件的日志list
                List<Object> lstDelete = lstTotal.get(1);
                List<Object> lstBackup = lstTotal.get(2);
                boolean isDelOk = false;
                boolean isBackOk = false;

                // Delete and archive run independently: a failed delete does not stop the archive
                // step, and an empty list counts as success, so with nothing to do the result is
                // true.
                if ((lstDelete != null) && (lstDelete.size() > 0)) {
                    isDelOk = LoginLogService.delete(lstDelete.toArray(new String[lstDelete.size()]),
                                                     backupInfo.getDbIdentifier());
                } else {
                    isDelOk = true;
                }

                if ((lstBackup != null) && (lstBackup.size() > 0)) {
                    isBackOk = LoginLogService.backup(lstBackup.toArray(new String[lstBackup.size()]),
                                                      backupInfo);
                } else {
                    isBackOk = true;
                }

                // True only when each part either succeeded or had nothing to do.
                if (isDelOk && isBackOk) {
                    return true;
                } else {
                    logger.debug("操作失败！");

                    return false;
                }
            }
        }
        // Reached for any operation type other than 1, 2 or 6, including 3, so overdue results are
        // not acted on in this method.
        return false;
    }

    /**
     * 根据id数组，删除数据
     * @param ids id数组
     * @param dbIdentifier dbIdentifier
     * @return boolean
     */
    public static boolean delete(String[] ids, String dbIdentifier) {
        // Same per-id batch as delete(String[]), but executed on the tenant database named by
        // dbIdentifier.
        List<List<String>> listIds = new ArrayList<List<String>>(ids.length);
        List<String> tempList;

        for (String tempId : ids) {
            tempList = new ArrayList<String>(1);
            tempList.add(tempId);

            listIds.add(tempList);
        }

        Map<String,List<List<String>>> mapSqlParameters = new LinkedHashMap<String,List<List<String>>>(1);

        mapSqlParameters.put("DELETE FROM TG_HORIZON_LOGIN WHERE ID = ?", listIds);

        return Access.executeMultiUpdate(mapSqlParameters, dbIdentifier);
    }

    /**
     * 记录登陆日志
     * @param mapSessionInfo session信息
     * @param loginType loginType
     * @param loginResult loginResult
     * @return boolean
     */
    public static boolean saveLoginLog(Map<String, Object> mapSessionInfo, String loginType,
                                         String loginResult) {
        // 客户端IP
        String ip = (String) mapSessionInfo.remove("KEY_CLIENT_IP_111");

        // 资源地址
        String servletPath = (String) mapSessionInfo.remove("KEY_SERVLET_PATH_111");

        // 登录日志设置ID
        String logDefId = LogSettingService.getLogDefId(servletPath);

        // Nothing is recorded when no log definition matches the servlet path; the IP and path
        // entries have still been removed from the caller's map above.
        if (StringUtil.hasValue(logDefId)) {
            // The login-name entry is dereferenced without a null check, so the session map must
            // contain it; user and department names fall back to an empty string.
            SessionValueItem svi = (SessionValueItem) mapSessionInfo.get("HZ_SESSION_LOGIN_NAME");
            String loginName = (String) svi.getValue();

            String userName;
            svi = (SessionValueItem) mapSessionInfo.get("HZ_SESSION_USER_NAME");

            if (svi != null) {
                userName = (String) svi.getValue();
            } else {
                userName = "";
            }

            String deptName;
            svi = (SessionValueItem) mapSessionInfo.get("HZ_SESSION_DEPT_NAME");

            if (svi != null) {
                deptName = (String) svi.getValue();
            } else {
                deptName = "";
            }

            LoginLog log = new LoginLog();
            // This id is replaced again in add after validation, because isValidate is true.
            log.setId(Access.getUUID());
            log.setLogdefId(logDefId);
            log.setLoginResult(loginResult);
            log.setLoginType(loginType);
            log.setLoginTime(DateUtil.getNow());
            log.setLoginName(loginName);
            log.setRealName(userName);
            log.setDeptName(deptName);
            log.setIp(ip);

            // Validation may shorten the login name or reject the record; a rejection returns
            // false without writing.
            return add(log, true);
        } else {
            return false;
        }
    }

    /**
     * 增加数据
     * @param loginLog loginLog
     * @param isValidate 数据校验
     * @return boolean
     */
    private static boolean add(LoginLog loginLog, boolean isValidate) {
        // When validation is requested and fails, nothing is written.
        if (isValidate && (!validate(loginLog))) {
            return false;
        }

        // 校验通过后重新生成id
        if (isValidate) {
            // A fresh UUID is assigned only on the validated path; with isValidate false the
            // caller's id is kept.
            loginLog.setId(Access.getUUID());
        }

        LinkedHashMap<String, LoginLog> mapTablenameObjs = new LinkedHashMap<String, LoginLog>(1);
        // The map key names the target table and the value is the object to store.
        mapTablenameObjs.put("TG_HORIZON_Login", loginLog);

        // The tenant comes from ContextFactory's current context at call time, not from the
        // session map.
        String tenantCode = ContextFactory.getContext().getTenantCode();

        return Access.saveObjectData(mapTablenameObjs, tenantCode);
    }

    /**
     * 数据校验--超长截断
     * @param loginLog loginLog
     * @return boolean
     */
    private static boolean validate(LoginLog loginLog) {

        // 取得参数的值
        String loginName = loginLog.getLoginName();
        String realName = loginLog.getRealName();
        String loginTime = loginLog.getLoginTime();

        // 登陆名不能为空
        if (!StringUtil.hasValue(loginName)) {
            // A missing or blank login name rejects the record.
            logger.debug("未获得登陆名");

            return false;
        }

        // 字段长度限制验证--loginname(50)
        if (loginName.length() > 50) {
            // An overlong login name is truncated, not rejected, keeping its last 50 characters: a
            // 60-character name becomes substring(10, 60).
            int iLen = loginName.length();
            logger.debug("登陆名过长,限制长度不能超过50，实际长度为[" + iLen + "]");
            loginName = loginName.substring(iLen - 50, iLen);
            loginLog.setLoginName(loginName);
        }

        // 字段长度限制验证--realname(100)
        if (StringUtil.hasValue(realName)) {
            // A real name over 100 characters rejects the whole record instead of being truncated;
            // a blank real name is accepted.
            if (realName.length() > 100) {
                logger.debug("用户名过长,限制长度不能超过100，实际长度为[" + realName.length() + "]");

                return false;
            }
        }

        // 字段长度限制验证--login_time(20)
        if (loginTime.length() > 20) {
            // loginTime is not checked for null before its length is read, so callers must set it,
            // as saveLoginLog does with DateUtil.getNow.
            logger.debug("登陆时间长度过长");

            return false;
        }

        // By now the login name may have been shortened on the passed object itself.
        return true;

    }

}
