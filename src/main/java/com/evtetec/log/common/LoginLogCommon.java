/*
 * Records login and logout events in the login log table, then deletes or archives them by the
 * save rules of the log definition each row is joined to. The session helpers build a LoginLog
 * from a session map and pass it to add, which validates it and saves it. Query methods extend one
 * shared join SELECT with optional filters, OR groups or paging. The external delete, archive and
 * automatic methods load logs and pass them to checkLog, which splits them into undo, delete,
 * archive and overdue lists. externalOperator then calls delete or backup on the matching ids. All
 * members are static, and the only shared state is the constant SQL and the logger.
 */
package com.evtetec.log.common;

import com.evtetec.context.Context;
import com.evtetec.db.Access;
import com.evtetec.log.util.LogUtil;
import com.evtetec.log.entity.BackupInfo;
import com.evtetec.log.entity.LoginLog;
import com.evtetec.module.Pages;
import com.evtetec.module.SessionValueItem;
import com.evtetec.util.DateUtil;
import com.evtetec.util.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class LoginLogCommon
{
    private static Logger logger = Logger.getLogger(LoginLogCommon.class);

    /**
     * Event type written to login_type; getLogObject filters on the same column with the caller's
     * string.
     */
    private static final String LOGON_TYPE_LOGIN = "1";

    private static final String LOGON_TYPE_LOGOUT = "2";

    /**
     * Result codes for login_result are "0" for failure and "1" for success; logout entries are
     * always saved with the success code.
     */
    private static final String LOGIN_FAILURE = "0";

    private static final String LOGIN_SUCCESS = "1";


    /**
     * Parameterized by id; delete and backup both supply a one-element parameter list per id.
     */
    private static final String DELETE_LOGIN_LOG = "delete from TG_HORIZON_Login where id=?";

    /**
     * The string ends inside the WHERE clause after the join condition, so callers append " and
     * ..." fragments directly. Each row carries the definition's save type, cycle and cycle value
     * that checkLog needs.
     */
    private static final String SELECT_LOGIN_LOGS = "select log.id,log.login_name,log.real_name,log.login_type,"
                                                    + "log.ip,log.dept_name,log.login_result,"
                                                    + "log.login_time, log.logdef_id,logdef.log_name,"
                                                    + "logdef.save_type,logdef.save_cycle,logdef.cycle_value"
                                                    + " from TG_HORIZON_Login log,TG_HORIZON_Def logdef"
                                                    + " where log.logdef_id= logdef.id ";

    /**
     * backup fills the twelve placeholders by position: nine values from the log, then the three
     * backup user fields. The column order here and the add order there must stay in step.
     */
    private static final String ADD_LOG = "insert into TG_HORIZON_Login_Archive (ID,"
                                           + "LOGIN_NAME,REAL_NAME,"
                                           + "LOGIN_TYPE,LOGIN_RESULT,"
                                           + "LOGIN_TIME,logdef_id,"
                                           + "ip,dept_name,"
                                           + "back_userid,back_username,"
                                           + "back_time) values (?,?,?,?,?,?,?,?,?,?,?,?)";


    /**
     * 方法用途: 添加用户登录日志<BR>
     * 使用说明: 原则上，web框架以外的业务调用，不能使用会话信息，需另外设置信息， 因此，该方程原则上只供内部调用<BR>
     * 参数说明: 登录日志属性对象<BR>
     * 返回说明: 成功 true，失败false<BR>
     * 
     * @param loginLog：登录日志属性对象
     */
    public static boolean add(LoginLog loginLog, boolean isValidate)
    {
        // Only the validated path assigns a new UUID; with isValidate false the object is saved
        // with whatever id it already has.
        if (isValidate)
        {
            boolean isOk = LoginLogCommon.validate(loginLog);
            if (!isOk)
            {
                // A rejected log is not saved, though validate may already have trimmed its login
                // name in place before a later check failed.
                return false;
            }
            else
            {
                // 获取ID编号
                loginLog.setId(Access.getUUID());

            }
        }
        // 添加日志
        LinkedHashMap mapTablenameObjs = new LinkedHashMap(1);
        // The map pairs the target table name with the object to store; the result of
        // Access.saveObjectData is returned unchanged.
        mapTablenameObjs.put("TG_HORIZON_Login", loginLog);
        return Access.saveObjectData(mapTablenameObjs);
    }


    /**
     * 方法用途: 添加用户登录成功的日志<BR>
     * 使用说明: 需要事先在会话中设置相关登录用户信息，登录日志定义 ID信息。<BR>
     * 参数说明: Map： 存放会话中相关信息的Map对象<BR>
     * 返回说明: 成功true 否则false<BR>
     * 
     * @param mapSessionInfo：
     */
    public static boolean saveLoginLogSuccess(Map mapSessionInfo)
    {
        // Login success uses event type "1" and result "1".
        return LoginLogCommon.saveUserLoginAndLogoutLog(mapSessionInfo, LOGON_TYPE_LOGIN, LOGIN_SUCCESS);
    }


    /**
     * 方法用途: 添加用户登录失败的日志<BR>
     * 使用说明: 需要事先在会话中设置相关登录用户信息，登录日志定义 ID信息。<BR>
     * 参数说明: Map： 存放会话中相关信息的Map对象<BR>
     * 返回说明: 成功true 否则false<BR>
     * 
     * @param mapSessionInfo：
     */
    public static boolean saveLoginLogFailure(Map mapSessionInfo)
    {
        // Same path as success but with result "0"; a failed login is recorded only if the servlet
        // path resolves to a log definition.
        return LoginLogCommon.saveUserLoginAndLogoutLog(mapSessionInfo, LOGON_TYPE_LOGIN, LOGIN_FAILURE);
    }


    /**
     * 方法用途: 保存用户注销日志<BR>
     * 使用说明：需要事先在会话中设置相关登录用户信息，登录日志定义 ID信息。<BR>
     * 参 数说 明: Map： 存放会话，用户事前设置好相关信息客户端IP，请求地址ID，用户登录名等信息<BR>
     * 返回说 明:成功 true 否则false<BR>
     * 
     * @param mapSessionInfo
     */
    public final static boolean saveLogoutLog(Map mapSessionInfo)
    {
        // Logout uses event type "2" with result "1".
        return LoginLogCommon.saveUserLoginAndLogoutLog(mapSessionInfo, LOGON_TYPE_LOGOUT, LOGIN_SUCCESS);
    }


    /**
     * 方法用途: 保存用户登录或注销日志<BR>
     * 使用说明：需要事先在会话中设置相关登录用户信息，登录日志定义 ID信息<BR>
     * 参 数说 明: Map: 存放会话，用户事前设置好相关信息客户端IP，请求地址ID，用户登录名等信息<BR>
     * 返回说 明: 成功 true 否则false<BR>
     * 
     * @param mapSessionInfo
     * @param loginType：事件类型 1：登录 2：注销
     * @param loginResult：操作结果 0：表示失败 1：表示成功
     */
    private static boolean saveUserLoginAndLogoutLog(Map mapSessionInfo, String loginType, String loginResult)
    {
        //获取已经设置的相关服务请求信息:Servlet请求地址
        String ip = (String)mapSessionInfo.remove("KEY_CLIENT_IP_111");
        // remove rather than get takes the IP and servlet path out of the caller's map, so a
        // second save from the same map finds both null.
        String servletPath = (String)mapSessionInfo.remove("KEY_SERVLET_PATH_111");
        // The servlet path selects the log definition; without one no entry is written.
        String logDefId = LogSettingCommon.getLogDefId(servletPath);

        if (StringUtil.hasValue(logDefId))
        {
            //获取pageContext 会话中已经设置好的登录于用户信息
            SessionValueItem svi = (SessionValueItem)mapSessionInfo.get("HZ_SESSION_LOGIN_NAME");
            // The login-name item must be present; unlike the user and department names it has no
            // null check, so a missing item throws here.
            String loginName = (String)svi.getValue();

            svi = (SessionValueItem)mapSessionInfo.get("HZ_SESSION_USER_NAME");
            // Optional names default to the empty string rather than null.
            String userName = "";
            if (svi != null)
            {
                userName = (String)svi.getValue();
            }
            svi = (SessionValueItem)mapSessionInfo.get("HZ_SESSION_DEPT_NAME");
            String deptName = "";
            if (svi != null)
            {
                deptName = (String)svi.getValue();
            }

            //保存登录日志信息
            LoginLog log = new LoginLog();

            //操作日志ID
            log.setId(Access.getUUID());

            //保存日志定义ID
            log.setLogdefId(logDefId);
            // Type and result come from the public wrappers; for example, saveLogoutLog passes "2"
            // and "1".
            log.setLoginResult(loginResult);
            log.setLoginType(loginType);

            //设置登录时间
            log.setLoginTime(DateUtil.getNow());

            log.setLoginName(loginName);
            log.setRealName(userName);
            log.setDeptName(deptName);
            log.setIp(ip);
            // Goes through validation, which replaces the UUID set above with a new one and may
            // shorten the login name.
            return LoginLogCommon.add(log, true);
        }
        else
        {
            // No definition for the servlet path means nothing is saved and false is returned.
            return false;
        }
    }


    /**
     * 方法用途: 删除登录日志<BR>
     * 使用说明: 根据登录日志ID，删除对应的登录日志，软件内部接口<BR>
     * 参数说明: 登录日志ID数组<BR>
     * 返回说明: 成功 true 否则false<BR>
     * 
     * @param ids：登录日志的 ID号
     */
    public static boolean delete(String[] ids)
    {
        // Each id becomes its own one-element parameter list, so the single DELETE runs once per
        // id; ids {"a","b"} give [["a"],["b"]]. A null array throws on length.
        List lstDelConditions = new ArrayList(ids.length);
        List lstParameters = null;
        for (int i = 0, iLen = ids.length; i < iLen; i++)
        {
            lstParameters = new ArrayList(1);
            lstParameters.add(ids[i]);
            lstDelConditions.add(lstParameters);
        }
        LinkedHashMap mapSqlParameters = new LinkedHashMap(1);
        // One statement is keyed to all its parameter sets, and the result of executeMultiUpdate
        // is returned as is.
        mapSqlParameters.put(DELETE_LOGIN_LOG, lstDelConditions);

        return Access.executeMultiUpdate(mapSqlParameters);
    }


    /**
     * 方法用途: 根据登录日志ID号，将登录日志进行备份<BR>
     * 使用说明: 软件内部接口 <BR>
     * 参数说明: 登录日志的ID号和备份人信息 <BR>
     * 返回说明: 成功 true 否则false<BR>
     * 
     * @param ids：登录日志的ID号
     * @param backupInfo：备份人信息
     */
    public static boolean backup(String[] ids, BackupInfo backupInfo)
    {
        LinkedHashMap mapSqlParameters = new LinkedHashMap(2);
        // Reads every log again by id so the archive rows hold the stored values; the joined
        // definition fields are not copied.
        List lstLog = new ArrayList(ids.length);
        int len = ids.length;
        for (int i = 0; i < len; i++)
        {
            List lstTotalLog = new ArrayList();
            // A blank or unknown id gives null here and throws on the next line; externalOperator
            // passes only ids that checkLog matched to loaded logs.
            LoginLog log = LoginLogCommon.getLogDetailObject(ids[i]);
            lstTotalLog.add(log.getId());
            lstTotalLog.add(log.getLoginName());
            lstTotalLog.add(log.getRealName());
            lstTotalLog.add(log.getLoginType());
            lstTotalLog.add(log.getLoginResult());
            lstTotalLog.add(log.getLoginTime());
            lstTotalLog.add(log.getLogdefId());
            lstTotalLog.add(log.getIp());
            lstTotalLog.add(log.getDeptName());

            // The three backup fields are the same for every row in one call.
            lstTotalLog.add(backupInfo.getBackUserid());
            lstTotalLog.add(backupInfo.getBackUsername());
            lstTotalLog.add(backupInfo.getBackTime());

            lstLog.add(lstTotalLog);

        }
        List lstDelConditions = new ArrayList(ids.length);
        List lstParameters = null;
        for (int i = 0, iLen = ids.length; i < iLen; i++)
        {
            lstParameters = new ArrayList(1);
            lstParameters.add(ids[i]);
            lstDelConditions.add(lstParameters);
        }

        // The LinkedHashMap keeps insertion order, so the DELETE entry is placed before the
        // archive INSERT entry given to executeMultiUpdate.
        mapSqlParameters.put(DELETE_LOGIN_LOG, lstDelConditions);
        mapSqlParameters.put(ADD_LOG, lstLog);
        return Access.executeMultiUpdate(mapSqlParameters);

    }


    /**
     * 方法用途: 获得登录日志<BR>
     * 使用说明: 根据登录日志ID，软件内部接口<BR>
     * 参数说明: ID<BR>
     * 返回说明: 成功 直接返回日志的属性对象；否则返回null<BR>
     * 
     * @param id：登录日志编号
     */
    public static LoginLog getLogDetailObject(String id)
    {
        // A blank id returns null without a query; getLogByIds keeps that null as a list entry.
        if (!StringUtil.hasValue(id))
        {
            logger.debug("未获得日志编号！");
            return null;
        }
        String sql = LoginLogCommon.SELECT_LOGIN_LOGS;
        List lstConditions = new ArrayList(1);
        sql += " and log.id=?";

        // Trimmed so that stray spaces around an id still match.
        lstConditions.add(id.trim());
        return ((LoginLog)Access.getSingleObject(sql, lstConditions, LoginLog.class));
    }


    /**
     * 方法用途: 获并返回登录日志<BR>
     * 使用说明: 软件内部接口 <BR>
     * 参数说明: <BR>
     * 返回说明:成功 直接返回日志的属性链表，否则返回null<BR>
     */
    public static List getAllLog()
    {
        // No filter beyond the join and no ORDER BY, so rows come in whatever order the database
        // returns.
        return Access.getMultiObject(LoginLogCommon.SELECT_LOGIN_LOGS, null, LoginLog.class);
    }


    /**
     * 方法用途: 获取并返回登录日志信息 使用说明: 用于 日志查询 参数说明: 查询条件：登录名，用户名，事件类型，登录时间范围，日志保存类型， 是否分页 返回说明: 成功 直接返回日志的属性链表，否则返回null
     * 
     * @param loginType:事件类型 1：登录 2：注销
     * @param saveType：日志保存类型1--删除，2--归档 3--不用管
     * @param isPage：是否分页，true为分页，false 为不分页
     * @param isOverdue：是否仅返回已到期的日志
     */
    public static List getLogObject(String realName, String loginName, String loginType, String loginStartT,
                                    String loginEndT, String saveType, boolean isPage, Context context, boolean isOverdue)
    {
        List lstConditions = new ArrayList();
        StringBuffer sbSql = new StringBuffer();
        sbSql.append(LoginLogCommon.SELECT_LOGIN_LOGS);

        // Name filters are trimmed substring matches: "li" becomes "%li%".
        if (StringUtil.hasValue(realName))
        {
            sbSql.append(" and log.REAL_NAME like ? ");
            lstConditions.add("%" + realName.trim() + "%");
        }
        if (StringUtil.hasValue(loginName))
        {
            sbSql.append(" and log.LOGIN_NAME like ? ");
            lstConditions.add("%" + loginName.trim() + "%");
        }
        // Event type and save type are exact matches on the caller's string.
        if (StringUtil.hasValue(loginType))
        {
            sbSql.append(" and log.LOGIN_TYPE=? ");
            lstConditions.add(loginType);
        }
        if (StringUtil.hasValue(saveType))
        {
            sbSql.append(" and logdef.SAVE_TYPE=? ");
            lstConditions.add(saveType);
        }
        if (StringUtil.hasValue(loginStartT))
        {
            // LogUtil converts the start bound with true and the end bound with false; the range
            // includes the start and excludes the end.
            loginStartT = LogUtil.getSQLDate(loginStartT, true);
            sbSql.append(" and log.LOGIN_TIME>=?");
            lstConditions.add(loginStartT);
        }

        if (StringUtil.hasValue(loginEndT))
        {
            loginEndT = LogUtil.getSQLDate(loginEndT, false);
            sbSql.append(" and log.LOGIN_TIME<?");
            lstConditions.add(loginEndT);
        }

        // Newest first, so both paging and the overdue filter see logs in descending login time.
        sbSql.append(" order by log.LOGIN_TIME desc");

        String sql = sbSql.toString();
        // There are four cases by isPage and isOverdue. With neither flag the full list is
        // returned, and with paging alone the database does the paging. Both overdue cases load
        // every matching row and filter it in memory.
        if (!isPage && !isOverdue)
        {
            //不需要分页和不需要选择已到期的日志
            return Access.getMultiObject(sql, lstConditions, LoginLog.class);
        }
        else
        {
            if (isPage && isOverdue)
            {
                //需要分页且仅仅显示已到期的日志
                List lstTotal = Access.getMultiObject(sql, lstConditions, LoginLog.class);
                // Keeps only the logs whose definition marks them as due; returns null when none
                // are.
                List lstOverdue = LoginLogCommon.getFilterObject(lstTotal);
                if (lstOverdue != null && lstOverdue.size() > 0)
                {
                    //已经到期
                    Pages pages = context.getPages(lstOverdue.size());
                    // pageOrderNo is taken as 1-based, so a page starting at 11 begins at list
                    // index 10; LogUtil supplies the end index. The result is a subList view of
                    // lstOverdue.
                    return lstOverdue.subList(pages.getPageOrderNo() - 1, LogUtil.getPageEndOrderNo(pages));
                }
                else
                {
                    // No overdue logs means null, not an empty list.
                    return null;
                }
            }
            else
            {
                if (isPage && !isOverdue)
                {
                    //需要分页且显示全部日志
                    Pages pages = context.getPages(Access.getRsCount(sql, lstConditions));
                    return (Access.getPagingObject(sql, lstConditions, pages, LoginLog.class));
                }
                else
                {
                    //无需分页 但是选择已到期日志
                    List lstTotal = Access.getMultiObject(sql, lstConditions, LoginLog.class);
                    // Can also return null when nothing is overdue.
                    return LoginLogCommon.getFilterObject(lstTotal);
                }
            }

        }

    }


    /**
     * 方法用途: 根据登录日志ID数组，获取相关ID的日志<BR>
     * 使用说明: <BR>
     * 参数说明: String[] ： 登录日志的ID 数组<BR>
     * 返回说明: 返回日志 List，未找到的ID对应元素为null<BR>
     * 
     * @param ids：ID数组
     */
    public static List getLogByIds(String[] ids)
    {
        // The output matches the input one to one and in order; a null at index i shows up in
        // checkLog's undo list as position i+1.
        List lstLog = new ArrayList(ids.length);
        int len = ids.length;
        for (int i = 0; i < len; i++)
        {
            lstLog.add(getLogDetailObject(ids[i]));
        }

        return lstLog;
    }


    /**
     * 方法用途: 根据登录用户名数组，获取相关用户登录日志<BR>
     * 使用说明: <BR>
     * 参数说明: String[] ： 登录用户名数组<BR>
     * 返回说明: 成功返回日志 List(没有记录则返回长度为0的List),失败返回null<BR>
     * 
     * @param loginIds：登录用户名数组
     */
    public static List getLogByLoginIds(String[] loginIds)
    {
        String sql = LoginLogCommon.SELECT_LOGIN_LOGS;
        // Builds one OR group; two names add " and (log.login_name=? or log.login_name=?)" to the
        // SQL.
        List lstConditions = new ArrayList(loginIds.length);
        int len = loginIds.length;
        for (int i = 0; i < len; i++)
        {
            //任一登录名匹配即可
            sql += (i == 0 ? " and (" : " or ") + "log.login_name=?";
            lstConditions.add(loginIds[i].trim());
        }
        // An empty array adds no clause, so the query returns every log; a null array or a null
        // element throws.
        if (len > 0)
        {
            sql += ")";
        }

        // The list from Access.getMultiObject is returned as given.
        return Access.getMultiObject(sql, lstConditions, LoginLog.class);
    }


    /**
     * 方法用途: 根据用户名数组，获取相关用户登录日志<BR>
     * 使用说明: <BR>
     * 参数说明: String[] ： 用户名数组<BR>
     * 返回说明: 成功返回日志 List(没有记录则返回长度为0的List),失败返回null<BR>
     * 
     * @param userNames：用户名数组
     */
    public static List getLogByUserNames(String[] userNames)
    {
        // Same OR construction as getLogByLoginIds, but on real_name instead of login_name.
        String sql = LoginLogCommon.SELECT_LOGIN_LOGS;
        List lstConditions = new ArrayList(userNames.length);
        int len = userNames.length;
        for (int i = 0; i < len; i++)
        {
            //任一用户名匹配即可
            sql += (i == 0 ? " and (" : " or ") + "log.real_name=?";
            lstConditions.add(userNames[i].trim());
        }
        if (len > 0)
        {
            sql += ")";
        }

        return Access.getMultiObject(sql, lstConditions, LoginLog.class);
    }


    /**
     * 方法用途: 根据删除，归档等操作，返回相关的数据集合（单集合）<BR>
     * 使用说明: <BR>
     * 参数说明: List:日志链表<BR>
     * boolean:返回类型，是否是删除或归档ID 数组<BR>
     * String:操作类型<BR>
     * 1—删除<BR>
     * 2—归档<BR>
     * 3—到期 查询<BR>
     * 6—到期删除或归档<BR>
     * 返回说明: 返回包含未处理、删除、归档、到期四个List的List<BR>
     * 
     * @param lstLog：链表对象
     * @param isId：true 代表返回ID List，false代表返回属性对象List
     * @param operType：操作类型
     */
    public static List checkLog(List lstLog, boolean isId, String operType)
    {
        // The result always holds four lists in fixed order: index 0 undo, 1 delete, 2 archive, 3
        // overdue.
        List listTotal = new ArrayList(4);

        List lstUndo = new ArrayList();
        List lstDelete = new ArrayList();
        List lstBackUp = new ArrayList();
        List lstOverdue = new ArrayList();

        // A null or empty input still yields four empty lists. Each non-null element must have a
        // save type, or the string comparisons throw.
        if (lstLog != null && lstLog.size() > 0)
        {
            int len = lstLog.size();
            for (int i = 0; i < len; i++)
            {
                LoginLog log = (LoginLog)lstLog.get(i);
                // A blank or unknown id leaves a null entry, which blocks the operation like an
                // ineligible log.
                if (log == null)
                {
                    // Undo entries are 1-based positions as strings, not ids; the third element
                    // gives "3". LogUtil.getErrorMessage receives these positions.
                    lstUndo.add(String.valueOf((i + 1)));
                    continue;
                }
                String saveType = log.getSaveType();
                //保存周期类型
                String saveCycle = log.getSaveCycle();
                //周期值
                String cycleValue = log.getCycleValue();

                boolean bCompDate = false;
                // Except in mode "6", save type "3" counts as due without a date check. Every
                // other case compares the login time with the cycle, and a non-numeric cycle value
                // throws NumberFormatException.
                if (!operType.equals("6") && saveType.equals("3"))
                {
                    //长期保存的日志也定于逻辑到期
                    bCompDate = true;
                }
                else
                {
                    bCompDate = LogUtil.compare2Date(log.getLoginTime(), Integer.parseInt(cycleValue), saveCycle);
                }

                // In every mode, a log that is not yet due goes to undo.
                if (!bCompDate)
                {
                    //不在到期范围之内的 日志归整不做任何操作
                    lstUndo.add(String.valueOf((i + 1)));
                }
                else
                {
                    //操作方式：1. 删除 2. 归档 3. 到期 查询 6. 到期删除或归档
                    if (operType.equals("1"))
                    {
                        //删除日志
                        if (saveType.equals("1"))
                        {
                            //先记录下来
                            if (isId)
                            {
                                lstDelete.add(log.getId());
                            }
                            else
                            {
                                lstDelete.add(log);
                            }

                        }
                        else
                        {
                            // In delete mode, save types "1" and "3" qualify; any other due type,
                            // such as "2", goes to undo and so blocks a delete called with isTip
                            // true.
                            if (saveType.equals("3"))
                            {
                                if (isId)
                                {
                                    lstDelete.add(log.getId());
                                }
                                else
                                {
                                    lstDelete.add(log);
                                }
                            }
                            else
                            {
                                //先记录日志
                                lstUndo.add(String.valueOf((i + 1)));
                            }
                        }
                    }
                    else
                    {
                        // Archive mode mirrors delete mode: save types "2" and "3" qualify, and
                        // any other due log goes to undo.
                        if (operType.equals("2"))
                        {
                            //归档日志
                            if (saveType.equals("2"))
                            {
                                if (isId)
                                {
                                    lstBackUp.add(log.getId());
                                }
                                else
                                {
                                    lstBackUp.add(log);
                                }
                            }
                            else
                            {
                                if (saveType.equals("3"))
                                {
                                    if (isId)
                                    {
                                        lstBackUp.add(log.getId());
                                    }
                                    else
                                    {
                                        lstBackUp.add(log);
                                    }
                                }
                                else
                                {
                                    //先记录日志
                                    lstUndo.add(String.valueOf((i + 1)));
                                }
                            }

                        }
                        else
                        {
                            // Query mode "3" puts every due log in the overdue list, whatever its
                            // save type.
                            if (operType.equals("3"))
                            {
                                //查询过期日志
                                if (isId)
                                {
                                    lstOverdue.add(log.getId());
                                }
                                else
                                {
                                    lstOverdue.add(log);
                                }
                            }
                            else
                            {
                                // Mode "6" sends due type "1" logs to delete and due type "2" logs
                                // to archive. A type "3" log is date-checked in this mode, but
                                // when due it lands in no list, and no due log goes to undo.
                                if (operType.equals("6"))
                                {
                                    if (saveType.equals("1"))
                                    {
                                        //删除日志
                                        if (isId)
                                        {
                                            lstDelete.add(log.getId());
                                        }
                                        else
                                        {
                                            lstDelete.add(log);
                                        }
                                    }
                                    // The save types are distinct, so at most one of these two
                                    // branches adds the log.
                                    if (saveType.equals("2"))
                                    {
                                        //归档日志
                                        if (isId)
                                        {
                                            lstBackUp.add(log.getId());
                                        }
                                        else
                                        {
                                            lstBackUp.add(log);
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }

        //返回分析结果
        listTotal.add(lstUndo);
        listTotal.add(lstDelete);
        listTotal.add(lstBackUp);
        listTotal.add(lstOverdue);

        // Any operation type other than 1, 2, 3 or 6 puts due logs in no list; only not-due and
        // null entries fill undo.
        return listTotal;
    }


    /**
     * 方法用途: 根据输入日志数组返回 已经过期的日志数组<BR>
     * 使用说明: <BR>
     * 参数说明: List：日志属性链表<BR>
     * 返回说明: 返回到期日志List，没有到期日志则返回null<BR>
     * 
     * @param lstLog：日志链表
     */
    public static List getFilterObject(List lstLog)
    {

        //先分析全局日志，分析出到期日志和非到期日志
        List lstTotal = LoginLogCommon.checkLog(lstLog, false, "3");

        //若有已经到期的日志则返回
        if (lstTotal != null && lstTotal.size() > 0)
        {
            // Index 3 is the overdue list; its entries are LoginLog objects because checkLog is
            // called with isId false.
            List lstOverdue = (List)lstTotal.get(3);
            if (lstOverdue != null && lstOverdue.size() > 0)
            {
                return lstOverdue;
            }
        }

        // Returns null, not an empty list, when no log is overdue.
        return null;
    }


    /**
     * 方法用途: 供外部删除登录日志，<BR>
     * 当登录日志到达保存周期调用<BR>
     * 使用说明: <BR>
     * 返回说明: 删除成功true<BR>
     * 
     * @param ids：删除登录日志的ID 编号
     */
    public static boolean externalDelByIds(String[] ids)
    {
        // Null or empty input is rejected before any query runs.
        if (ids == null || ids.length == 0)
        {
            logger.debug("未获得登录日志编号数组！");
            return false;
        }
        else
        {
            // Blank or unknown ids come back as null entries, so with isTip true one bad id
            // cancels the whole delete.
            List lstLog = LoginLogCommon.getLogByIds(ids);
            return LoginLogCommon.externalOperator(lstLog, "1", null, true);
        }
    }


    /**
     * 方法用途:供外部接口调用，根据登录用户名数组，删除相应用户的登录日志 使用说明: <BR>
     * 返回说明: 删除登录日志成功true<BR>
     * 
     * @param userLoginIds：登录用户名数组
     */
    public static boolean externalDelByUserIds(String[] userLoginIds)
    {
        if (userLoginIds == null || userLoginIds.length == 0)
        {
            logger.debug("未获登录用户名数组！");
            return false;
        }
        else
        {
            //获取相关ID的日志
            List lstLog = LoginLogCommon.getLogByLoginIds(userLoginIds);
            // With isTip true, nothing is deleted if any matched log is not due or not deletable.
            return LoginLogCommon.externalOperator(lstLog, "1", null, true);
        }
    }


    /**
     * 方法用途:供外部接口调用，根据用户名数组，删除相应用户的登录日志 使用说明: <BR>
     * 返回说明: 删除登录日志成功true<BR>
     * 
     * @param userNames：用户名数组
     */
    public static boolean externalDelByUserNames(String[] userNames)
    {

        if (userNames == null || userNames.length == 0)
        {
            logger.debug("未获用户名数组！");
            return false;
        }
        else
        {
            //获取相关ID的日志
            List lstLoginLog = LoginLogCommon.getLogByUserNames(userNames);
            // Same rule as the login-name variant, matched on real_name.
            return LoginLogCommon.externalOperator(lstLoginLog, "1", null, true);
        }
    }


    /**
     * 方法用途: 供外部接口调用，删除所有的登录日志。<BR>
     * 使用说明: 外部业务接口调用<BR>
     * 返回说明: 成功true<BR>
     */
    public static boolean externalDelAll()
    {
        //获得所有的登录日志
        List lstLog = getAllLog();
        // With isTip false, logs that are not due or not deletable are skipped and only the
        // eligible ones are deleted; false still comes back when none qualify.
        return externalOperator(lstLog, "1", null, false);
    }


    /**
     * 方法用途: 供外部调用，通过登录日志ID将登录日志信息进行归档<BR>
     * 使用说明:外部接口调用，参照参数说明 <BR>
     * 参数说明: 登录日志ID 号<BR>
     * 返回说明: 归档成功true 失败 false<BR>
     * 
     * @param ids：登录日志编号
     * @param backupInfo：备份人信息
     */
    public static boolean externalBackup(String[] ids, BackupInfo backupInfo)
    {
        // The ids are checked first, then the backup info, both before any log is loaded.
        if (ids == null || ids.length == 0)
        {
            logger.debug("未获得日志编号数组！");
            return false;
        }
        //校验备份人信息常量对象
        if (!LogUtil.validateBackupInfo(backupInfo))
        {
            logger.debug("备份人信息对象不符合要求！");
            return false;
        }
        else
        {
            //根据ID获取相应的登录日志
            List lstLog = getLogByIds(ids);
            // With isTip true, any unknown id or non-archivable log stops the whole archive.
            return externalOperator(lstLog, "2", backupInfo, true);
        }
    }


    /**
     * 方法用途: 供外部接口调用，将所有客户端登录日志归档<BR>
     * 使用说明: <BR>
     * 参数说明: 备份人信息<BR>
     * 返回说明: 成功true<BR>
     * 
     * @param backupInfo：备份人信息
     */
    public static boolean externalBackup(BackupInfo backupInfo)
    {
        if (LogUtil.validateBackupInfo(backupInfo))
        {
            List lstLog = getAllLog();
            // Archives every eligible log; ineligible ones are only written to the debug log.
            return externalOperator(lstLog, "2", backupInfo, false);
        }
        else
        {
            logger.debug("备份人信息对象不符合要求！");
            return false;
        }
    }


    /**
     * 方法用途: 归档或删除到期的登录日志<BR>
     * 参数说明: 备份人信息<BR>
     * 返回说明: 删除和归档均成功返回true 否则false<BR>
     * 
     * @param backupInfo
     */
    public static boolean autoBackDelete(BackupInfo backupInfo)
    {
        //获得所有的登录日志
        List lstLoginLog = getAllLog();
        // Mode "6" deletes due type "1" logs and archives due type "2" logs in one pass, without
        // checking the undo list.
        return externalOperator(lstLoginLog, "6", backupInfo, false);
    }


    /**
     * 方法用途: 供删除和归档方法调用，对登录日志按照类型进行删除和归档处理，<BR>
     * 使用说明: <BR>
     * 返回说明: 操作成功true<BR>
     * 
     * @param lstLoginLog:原始登录日志的链表
     * @param operType：操作类型<BR>
     * 1—删除<BR>
     * 2—归档<BR>
     * 6—到期删除或归档<BR>
     */
    private static boolean externalOperator(List lstLoginLog, String operType, BackupInfo backupInfo, boolean isTip)
    {
        //检查所有日志
        List lstTotal = LoginLogCommon.checkLog(lstLoginLog, true, operType);
        if (lstTotal != null && lstTotal.size() > 0)
        {
            // Mode "6" never stops on undone logs. Other modes log the positions and, with isTip
            // true, return false before touching the database.
            if (!operType.equals("6"))
            {
                List lstUndo = (List)lstTotal.get(0);
                if (lstUndo != null && lstUndo.size() > 0)
                {
                    logger.debug(LogUtil.getErrorMessage(lstUndo, operType));
                    if (isTip)
                    {
                        return false;
                    }
                }
            }

            if ("1".equals(operType))
            {
                //进行删除
                List lstDelete = (List)lstTotal.get(1);
                if (lstDelete != null && lstDelete.size() > 0)
                {
                    // checkLog was called with isId true, so the list holds String ids and the
                    // array cast holds.
                    String[] loginIds = (String[])lstDelete.toArray(new String[lstDelete.size()]);
                    boolean isOk = LoginLogCommon.delete(loginIds);
                    if (!isOk)
                    {
                        logger.debug("日志删除失败，请再试一次。");
                        return false;
                    }
                    else
                    {
                        return true;
                    }

                }
                else
                {
                    logger.debug("没有符合删除规则的日志！");
                    // Also returns false when nothing was eligible to delete.
                    return false;
                }
            }
            else
            {
                if ("2".equals(operType))
                {
                    //进行归档
                    List lstBackup = (List)lstTotal.get(2);
                    if (lstBackup != null && lstBackup.size() > 0)
                    {
                        String[] loginIds = (String[])lstBackup.toArray(new String[lstBackup.size()]);
                        boolean isOk = LoginLogCommon.backup(loginIds, backupInfo);
                        if (!isOk)
                        {
                            logger.debug("日志归档失败，请再试一次。");
                            return false;
                        }
                        else
                        {
                            return true;
                        }

                    }
                    else
                    {
                        logger.debug("没有符合归档规则的日志！");
                        // Also returns false when nothing was eligible to archive.
                        return false;
                    }
                }
                else
                {
                    if ("6".equals(operType))
                    {
                        //进行到期删除或者归档
                        boolean isDelOk = true;
                        boolean isBackOk = true;

                        // Delete and archive run as separate calls, and a failed delete does not
                        // skip the archive.
                        List lstDelete = (List)lstTotal.get(1);
                        List lstBackup = (List)lstTotal.get(2);
                        if (lstDelete != null && lstDelete.size() > 0)
                        {
                            String[] loginIds = (String[])lstDelete.toArray(new String[lstDelete.size()]);
                            isDelOk = LoginLogCommon.delete(loginIds);
                        }
                        if (lstBackup != null && lstBackup.size() > 0)
                        {
                            String[] loginIds = (String[])lstBackup.toArray(new String[lstBackup.size()]);
                            isBackOk = LoginLogCommon.backup(loginIds, backupInfo);
                        }

                        // True needs both flags set. Each flag stays true when its list is empty,
                        // and otherwise holds its call's result.
                        if (isDelOk && isBackOk)
                        {
                            return true;
                        }
                        else
                        {
                            logger.debug("操作失败！");
                            return false;
                        }

                    }

                }

            }

        }
        // Reached for mode "3" or an unknown type, which returns false without any change.
        return false;
    }


    /**
     * 方法用途: 校验登录日志属性对象<BR>
     * 
     * @param loginLog：登录日志属性对象
     */
    private static boolean validate(LoginLog loginLog)
    {
        // loginTime must be non-null; unlike the names, its length is read without a blank check.
        String loginName = loginLog.getLoginName();
        String realName = loginLog.getRealName();
        String loginTime = loginLog.getLoginTime();

        if (!StringUtil.hasValue(loginName))
        {
            logger.debug("未获得登录名");
            return false;
        }
        else
        {
            //校验登录名长度
            if (loginName.length() > 50)
            {
                // An overlong login name is not rejected but cut to its last 50 characters, and
                // the result is written back into the object. A 60-character name keeps the
                // characters from index 10 to 59.
                int iLen = loginName.length();
                logger.debug("登录名过长,限制长度不能超过50，实际长度为[" + iLen + "]");
                loginName = loginName.substring(iLen - 50, iLen);
                loginLog.setLoginName(loginName);
            }
            //校验用户真实姓名
            if (StringUtil.hasValue(realName) && realName.length() > 100)
            {
                // A blank real name passes; a name over 100 characters rejects the whole log.
                logger.debug("用户名过长,限制长度不能超过100，实际长度为[" + realName.length() + "]");
                return false;
            }

            //校验登录时间
            if (loginTime.length() > 20)
            {
                // A time string over 20 characters rejects the log; its length is the only check
                // on the time.
                logger.debug("登录时间长度过长");
                return false;
            }

        }

        // Passing means the login name is present and at most 50 characters, the real name at most
        // 100 and the time at most 20.
        return true;
    }
}
