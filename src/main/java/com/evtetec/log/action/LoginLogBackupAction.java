/*
 * Serves the archived login-log pages: a paged query filtered by name, login type and time range,
 * a detail view by id, and deletion of selected archived entries. Each method reads the request
 * context, hands the work to LoginLogBackupCommon, and returns success or error with a message.
 */
package com.evtetec.log.action;

import com.evtetec.context.Context;
import com.evtetec.context.ContextFactory;
import com.evtetec.log.common.LoginLogBackupCommon;
import com.evtetec.util.StringUtil;

import java.util.List;

public class LoginLogBackupAction
{
    /**
     * 查询
     * 
     * @return -String
     */
    public String getPagingObject()
    {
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
        // 登录开始时间
        String loginStartT = context.getParameter("loginStartT");
        // 登录结束时间
        String loginEndT = context.getParameter("loginEndT");

        // Unlike the current-log query, no saveType or overdue flag is passed.
        List loginLogList = LoginLogBackupCommon.getLogObject(realName, loginName, loginType, loginStartT, loginEndT, isPage, context);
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
        // An absent id returns the error outcome before any lookup.
        if (!StringUtil.hasValue(id))
        {
            context.setMessage("未获得登录日志编号！");
            return "error";
        }

        context.setRequestAttribute("detailObject", LoginLogBackupCommon.getLogDetailObject(id));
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

        System.out.println("idsStr=" + idsStr);

        if (!StringUtil.hasValue(idsStr))
        {
            context.setMessage("未获得日志ID");
            return "error";
        }
        // The pipe is escaped for the regex split; a value such as "||" yields an empty array and
        // reaches the id-array error below.
        String[] ids = idsStr.split("\\|");
        if (ids != null && ids.length != 0)
        {
            // Archived entries are deleted directly, with no checkLog pass, unlike the current
            // logs.
            boolean isOk = LoginLogBackupCommon.delete(ids);
            if (isOk)
            {
                context.setMessage("日志删除成功");
                // jsCodes holds script that reloads the parent page after a successful delete.
                context.setRequestAttribute("jsCodes", "parent.location.href=parent.location.href;");
                return "success";
            }
            else
            {
                context.setMessage("日志删除失败");
                return "error";
            }
        }
        else
        {
            context.setMessage("id数组为空");
            return "error";
        }
    }
}
