/*
 * Serves archived operator logs through the same request Context pattern as the live-log actions,
 * calling OperatorLogBackupCommon for every query and change. Each method reads its parameters
 * from the Context, stores results as request attributes and returns "success" or "error".
 * Deletion here runs no per-log rule check and removes all selected ids in a single call. The list
 * query takes no saveType filter and no trailing flag.
 */
package com.evtetec.log.action;

import com.evtetec.context.Context;
import com.evtetec.context.ContextFactory;
import com.evtetec.log.common.OperatorLogBackupCommon;
import com.evtetec.util.StringUtil;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * 操作日志备份控制类。
 * 
 */
public class OperatorLogBackupAction {
    private static Logger logger = Logger.getLogger(OperatorLogBackupAction.class);

    /**
     * 删除归档日志。
     * 
     * @return 删除结果。
     */
    public String delete() {
        Context context = ContextFactory.getContext();

        String idsStr = context.getParameter("idsList");

        if (!StringUtil.hasValue(idsStr)) {
            context.setMessage("未获得日志ID");
            return "error";
        }

        // A value like "7|8" yields two ids; a value made only of pipes yields an empty array and
        // ends here.
        String[] ids = idsStr.split("\\|");
        if ((ids == null) || (ids.length == 0)) {
            context.setMessage("id数组为空");
            return "error";
        }

        // The ids go straight to OperatorLogBackupCommon.delete with no checkLog pass, so every
        // listed id is sent for removal.
        boolean isOk = OperatorLogBackupCommon.delete(ids);

        if (isOk) {
            context.setMessage("日志删除成功");
            // On success, the jsCodes script reloads the parent page by assigning its href to
            // itself.
            context.setRequestAttribute("jsCodes",
                    "parent.location.href=parent.location.href;");
            return "success";
        }

        context.setMessage("删除备份日志信息失败！");
        return "error";
    }

    /**
     * 获得日志信息，分页列表放入请求属性pageList。
     * 
     * @return 信息获取结果。
     */
    public String getLogObject() {
        Context context = ContextFactory.getContext();

        // Always uses the paged variant, stored as pageList.
        context.setRequestAttribute("pageList", getLogObject(true));

        return "success";

    }

    /**
     * 内部方法，根据isPage来决定是取所有数据还是分页数据。
     * 
     * @param isPage true:取分页数据；false:取所有数据。
     * @return java.util.List。返回日志信息的列表。
     */
    public List getLogObject(boolean isPage) {
        Context context = ContextFactory.getContext();
        // 处理operTimeBegin
        String operTimeBegin = context.getParameter("operTimeBegin");

        String operTimeEnd = context.getParameter("operTimeEnd");

        String logType = context.getParameter("logType");

        String moduleId = context.getParameter("moduleId");

        String userName = context.getParameter("userName");

        String logName = context.getParameter("logName");

        // Filters are forwarded as read with a null first argument, like the live-log query but
        // without saveType.
        return OperatorLogBackupCommon.getLogObject(null, userName, moduleId,
                logType, operTimeBegin, operTimeEnd, logName, isPage, context);

    }

    /**
     * 获得日志详细信息。
     * 
     * @return 日志详细信息获取结果。
     */
    public String getLogDetail() {
        Context context = ContextFactory.getContext();
        String id = context.getParameter("id");
        if (!StringUtil.hasValue(id)) {
            context.setMessage("未获得参数值：操作日志的编号");
            return "error";
        }
        // The same id serves as the archived log key and as the lookup key for its SQL entries.
        context.setRequestAttribute("detailObject", OperatorLogBackupCommon
                .getLogDetailObject(id));

        // 获得SQL日志详细信息
        context.setRequestAttribute("sqlDetailObject", OperatorLogBackupCommon
                .getSQLLogObject(id, null, context));

        return "success";
    }

    /**
     * 获得日志对应的SQL日志列表。
     * 
     * @return SQL日志列表获取结果。
     */
    public String getSQLLogObject() {
        Context context = ContextFactory.getContext();
        String logId = context.getParameter("logId");
        if (!StringUtil.hasValue(logId)) {
            context.setMessage("未获得参数值：操作日志的编号");
            return "error";
        }
        // Uses the logId parameter and the sqlList attribute, unlike getLogDetail.
        context.setRequestAttribute("sqlList", OperatorLogBackupCommon
                .getSQLLogObject(logId, null, context));
        return "success";
    }

    /**
     * 获得SQL日志详细信息。
     * 
     * @return SQL日志详细信息获取结果。
     */
    public String getSQLLogDetail() {
        Context context = ContextFactory.getContext();
        String id = context.getParameter("id");
        if (!StringUtil.hasValue(id)) {
            context.setMessage("未获得参数值：操作日志SQL对应的编号");
            return "error";
        }
        // Here id refers to an archived SQL entry, not a log.
        context.setRequestAttribute("detailObject", OperatorLogBackupCommon
                .getSQLLogDetail(id));
        return "success";
    }
}
