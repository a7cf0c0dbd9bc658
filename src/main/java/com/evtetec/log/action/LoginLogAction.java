/*
 * Serves the login-log pages: paged queries over current or overdue logs, a detail view, and
 * deleting or archiving selected logs, all overdue logs, or all logs through an external call.
 * Selection actions read a pipe-separated idsList, load the matching logs with getLogByIds and
 * pass them to the private backup or delete helper. Those helpers ask LoginLogCommon.checkLog to
 * sort the logs into lists: refused entries at index 0, ids to delete at index 1 and ids to
 * archive at index 2. They act only when nothing was refused. The code "1" marks deletion and "2"
 * marks archiving, both for checkLog and for the error text.
 */
package com.evtetec.log.action;

import com.evtetec.context.Context;
import com.evtetec.context.ContextFactory;
import com.evtetec.log.common.LoginLogCommon;
import com.evtetec.log.util.LogUtil;
import com.evtetec.log.entity.BackupInfo;
import com.evtetec.util.DateUtil;
import com.evtetec.util.StringUtil;

import java.util.List;

public class LoginLogAction
{
    /**
     * 查询
     * 
     * @return -String
     */
    public String getPagingObject()
    {
        // The no-argument form always asks for a paged result.
        return getPagingObject(true);
    }

    /**
     * 查询
     * 
     * @param isPage
     *            -是否分页
     * @return -String
     */
    public String getPagingObject(boolean isPage)
    {
        Context context = ContextFactory.getContext();
        // 真实姓名
        String realName = context.getParameter("realName");
        // 登录名
        String loginName = context.getParameter("loginName");
        // 登录类型
        String loginType = context.getParameter("loginType");
        // 登录时间范围
        String loginStartT = context.getParameter("loginStartT");
        String loginEndT = context.getParameter("loginEndT");
        String saveType = context.getParameter("saveType");

        // The final false selects the current logs; getPagingOverdueObject passes true and is
        // otherwise the same.
        List loginLogList = LoginLogCommon.getLogObject(realName, loginName, loginType, loginStartT, loginEndT, saveType, isPage, context, false);
        context.setRequestAttribute("pageList", loginLogList);

        return "success";
    }

    /**
     * 查询过期表日志
     * 
     * @return -String
     */
    public String getPagingOverdueObject()
    {
        return getPagingOverdueObject(true);
    }

    /**
     * 查询过期表日志
     * 
     * @param isPage
     *            -是否分页
     * @return -String
     */
    public String getPagingOverdueObject(boolean isPage)
    {
        Context context = ContextFactory.getContext();
        // 真实姓名
        String realName = context.getParameter("realName");
        // 登录名
        String loginName = context.getParameter("loginName");
        // 登录类型
        String loginType = context.getParameter("loginType");
        // 登录时间范围
        String loginStartT = context.getParameter("loginStartT");
        String loginEndT = context.getParameter("loginEndT");
        String saveType = context.getParameter("saveType");

        // true here selects the overdue logs instead of the current ones.
        List loginLogList = LoginLogCommon.getLogObject(realName, loginName, loginType, loginStartT, loginEndT, saveType, isPage, context, true);
        context.setRequestAttribute("pageList", loginLogList);

        return "success";
    }

    /**
     * 查询详细信息
     * 
     * @return String
     */
    public String findDetailObject()
    {
        Context context = ContextFactory.getContext();
        // 日志记录编号
        String id = context.getParameter("id");
        // A missing id ends the request with an error outcome before any lookup.
        if (!StringUtil.hasValue(id))
        {
            context.setMessage("未获得登录日志编号！");
            return "error";
        }

        context.setRequestAttribute("detailObject", LoginLogCommon.getLogDetailObject(id));
        return "success";
    }

    /**
     * 删除
     * 
     * @return String
     */
    public String delete()
    {
        Context context = ContextFactory.getContext();
        String idsStr = context.getParameter("idsList");
        if (!StringUtil.hasValue(idsStr))
        {
            context.setMessage("未获得日志ID");
            return "error";
        }
        // The bar is escaped because split takes a regular expression; "a|b|c" gives three ids.
        String[] ids = idsStr.split("\\|");
        // split does not return null, but input made only of separators, such as "||", yields an
        // empty array, which this check catches.
        if (ids == null || ids.length == 0)
        {
            context.setMessage("id数组为空");
            return "error";
        }

        List lstLoginLog = LoginLogCommon.getLogByIds(ids);
        // The loaded log list, not the raw ids, goes to the helper, with "1" so that the deletion
        // rules apply.
        return this.delete(lstLoginLog, true, "1");
    }

    /**
     * 归档
     * 
     * @return String
     */
    public String backup()
    {
        Context context = ContextFactory.getContext();
        String idsStr = context.getParameter("idsList");
        if (!StringUtil.hasValue(idsStr))
        {
            context.setMessage("未获得日志ID");
            return "error";
        }
        String[] ids = idsStr.split("\\|");
        if (ids == null || ids.length == 0)
        {
            context.setMessage("id数组为空");
            return "error";
        }

        List lstLoginLog = LoginLogCommon.getLogByIds(ids);
        // Same path as delete, but with "2", so the archiving rules and the index-2 list are used.
        return this.backup(lstLoginLog, true, "2");
    }

    /**
     * 删除过期日志
     * 
     * @return String
     */
    public String deleteOverdue()
    {
        Context context = ContextFactory.getContext();
        String idsStr = context.getParameter("idsList");
        if (!StringUtil.hasValue(idsStr))
        {
            context.setMessage("未获得日志ID");
            return "error";
        }
        String[] ids = idsStr.split("\\|");
        if (ids == null || ids.length == 0)
        {
            context.setMessage("id数组为空");
            return "error";
        }

        List lstLog = LoginLogCommon.getLogByIds(ids);
        // Same steps as delete(): parse the ids, load the logs, then call the helper with "1".
        return this.delete(lstLog, true, "1");
    }

    /**
     * 归档过期日志
     * 
     * @return String
     */
    public String backupOverdue()
    {
        Context context = ContextFactory.getContext();
        String idsStr = context.getParameter("idsList");

        if (!StringUtil.hasValue(idsStr))
        {
            context.setMessage("未获得日志ID");
            return "error";
        }

        String[] ids = idsStr.split("\\|");
        if (ids == null || ids.length == 0)
        {
            context.setMessage("id数组为空");
            return "error";
        }

        List lstLog = LoginLogCommon.getLogByIds(ids);
        // Same steps as backup(): parse the ids, load the logs, then archive through the helper
        // with "2".
        return this.backup(lstLog, true, "2");
    }

    /**
     * 归档所有的过期日志
     * 
     * @return -String
     */
    public String backupAllOverdue()
    {
        // No ids are read; every log that getAllLog returns is checked and archived through the
        // same helper.
        List lstLoginLog = LoginLogCommon.getAllLog();
        return this.backup(lstLoginLog, true, "2");
    }

    /**
     * 删除所有过期日志
     * 
     * @return -String
     */
    public String deleteAllOverdue()
    {
        // Deletes every log from getAllLog under the same refusal rule as a selected batch.
        List lstLoginLog = LoginLogCommon.getAllLog();
        return this.delete(lstLoginLog, true, "1");
    }

    /**
     * 归档全部日志(外部调用)
     * 
     * @return String
     */
    public String backupAll()
    {
        Context context = ContextFactory.getContext();
        // The archive record is stamped with the current time and the acting user from the context
        // before the external backup runs.
        BackupInfo backupInfo = new BackupInfo();
        backupInfo.setBackTime(DateUtil.getNow());
        backupInfo.setBackUserid(context.getUserId());
        backupInfo.setBackUsername(context.getUserName());

        boolean isOk = LoginLogCommon.externalBackup(backupInfo);
        if (isOk)
        {
            context.setMessage("归档成功");
            return "success";
        }

        context.setMessage("归档失败");
        return "error";
    }

    /**
     * 删除所有日志(外部调用)
     * 
     * @return String
     */
    public String deleteAll()
    {
        Context context = ContextFactory.getContext();
        // The outcome comes straight from externalDelAll, with no checkLog pass, unlike the
        // selection-based deletes.
        boolean isOk = LoginLogCommon.externalDelAll();

        if (isOk)
        {
            context.setMessage("删除成功");
            return "success";
        }

        context.setMessage("删除失败");
        return "error";
    }

    /**
     * 登录日志归档(isId=true 表示日志ID，isID=false表示日志实体)
     * 
     * @param loginLogList
     * @param isId
     * @param operType
     * @return String
     */
    private String backup(List loginLogList, boolean isId, String operType)
    {
        Context context = ContextFactory.getContext();
        // When it is not empty, the result must hold at least three lists, since index 2 is read
        // below.
        List lstTotal = LoginLogCommon.checkLog(loginLogList, isId, operType);

        if (lstTotal != null && lstTotal.size() > 0)
        {
            List lstUndo = (List) lstTotal.get(0);
            // A single refused log cancels the whole archive; getErrorMessage builds the text from
            // the refused entries using code "2".
            if (!lstUndo.isEmpty())
            {
                context.setMessage(LogUtil.getErrorMessage(lstUndo, "2"));
                return "error";
            }

            // Index 2 holds the logs eligible for archiving; the list at index 1 is not used on
            // this path.
            List lstBackup = (List) lstTotal.get(2);

            if (lstBackup != null && lstBackup.size() > 0)
            {
                BackupInfo backupInfo = new BackupInfo();
                backupInfo.setBackUserid(context.getUserId());
                backupInfo.setBackUsername(context.getUserName());
                backupInfo.setBackTime(DateUtil.getNow());
                // The elements must be Strings, since toArray into a String[] throws
                // ArrayStoreException otherwise.
                String[] ids = (String[]) lstBackup.toArray(new String[lstBackup.size()]);
                boolean isOk = LoginLogCommon.backup(ids, backupInfo);
                if (!isOk)
                {
                    context.setMessage("日志归档失败，请再试一次。");
                    return "error";
                }
                context.setMessage("日志归档成功");
                context.setRequestAttribute("jsCodes", "parent.location.href=parent.location.href;"); // 用于页面重新加载
                return "success";
            }
            // Reached when nothing was refused but nothing qualified either, for example a
            // selection whose logs all fall outside the archiving rules.
            context.setMessage("没有符合归档规则的日志！");
            return "error";
        }
        // A null or empty checkLog result, such as from an empty selection, leads here.
        context.setMessage("没有获取到相关日志信息！");
        return "error";
    }

    /**
     * 登录日志删除(isId=true 表示日志ID，isID=false表示日志实体)
     * 
     * @param loginLogList
     * @param isId
     * @param operType
     * @return String
     */
    private String delete(List loginLogList, boolean isId, String operType)
    {
        Context context = ContextFactory.getContext();
        List lstTotal = LoginLogCommon.checkLog(loginLogList, isId, operType);

        if (lstTotal != null && lstTotal.size() > 0)
        {

            List lstUndo = (List) lstTotal.get(0);
            // As in backup, one refused entry blocks the whole deletion, here with code "1" for
            // the message.
            if (!lstUndo.isEmpty())
            {
                context.setMessage(LogUtil.getErrorMessage(lstUndo, "1"));
                return "error";
            }

            // Index 1 holds the ids eligible for deletion; they must be Strings for the String[]
            // conversion below.
            List lstDelete = (List) lstTotal.get(1);
            if (lstDelete != null && lstDelete.size() > 0)
            {
                boolean isOk = LoginLogCommon.delete((String[]) lstDelete.toArray(new String[lstDelete.size()]));
                if (!isOk)
                {
                    context.setMessage("日志删除失败，请再试一次。");
                    return "error";
                }
                context.setMessage("日志删除成功");
                // The same parent-page reload script used after archiving is set here.
                context.setRequestAttribute("jsCodes", "parent.location.href=parent.location.href;");
                return "success";
            }
            // A batch with nothing refused and nothing deletable ends as an error, not as a silent
            // success.
            context.setMessage("没有符合删除规则的日志！");
            return "error";
        }
        context.setMessage("没有获取到相关日志信息！");
        return "error";
    }
}
