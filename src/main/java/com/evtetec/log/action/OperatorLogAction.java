/*
 * Handles operator-log requests: each public method reads its inputs from the per-request Context
 * given by ContextFactory, calls OperatorLogCommon, and reports back through Context.setMessage,
 * request attributes and a "success" or "error" result string. The id-based delete and archive
 * actions split the pipe-separated idsList parameter, load the matching logs, and pass them to the
 * private delete or backup helper. Those helpers run OperatorLogCommon.checkLog first and abort if
 * any log is reported as not processable. The external clear and archive actions bypass that check
 * entirely. The listing actions read the same filter parameters, and their query calls differ only
 * in the final boolean.
 */
package com.evtetec.log.action;

import com.evtetec.context.Context;
import com.evtetec.context.ContextFactory;
import com.evtetec.log.common.OperatorLogCommon;
import com.evtetec.log.util.LogUtil;
import com.evtetec.log.entity.BackupInfo;
import com.evtetec.util.DateUtil;
import com.evtetec.util.StringUtil;

import java.util.List;

/**
 * 操作日志控制类。
 */
public class OperatorLogAction {

    /**
     * 删除操作日志。
     * 
     * @return 删除结果。
     */
    public String delete() {
        Context context = ContextFactory.getContext();

        String idsStr = context.getParameter("idsList");

        // A missing idsList parameter stops here with an error message, before any log lookup is
        // made.
        if (!StringUtil.hasValue(idsStr)) {
            context.setMessage("未获得日志ID");
            return "error";
        }

        // Splits on a literal pipe: "12|34" gives ["12", "34"], while "|||" gives an empty array
        // because String.split drops trailing empty strings; the length check catches that case.
        String[] ids = idsStr.split("\\|");
        if ((ids == null) || (ids.length == 0)) {
            context.setMessage("id数组为空");
            return "error";
        }

        // The ids are resolved to log records so that the shared helper can validate them;
        // operation code "1" is forwarded to both checkLog and LogUtil.getErrorMessage.
        List lstLog = OperatorLogCommon.getLogByIds(ids);
        return delete(lstLog, true, "1");
    }

    /**
     * 备份操作日志。
     * 
     * @return 备份结果。
     */
    public String backup() {
        Context context = ContextFactory.getContext();

        String idsStr = context.getParameter("idsList");

        if (!StringUtil.hasValue(idsStr)) {
            context.setMessage("未获得日志ID");
            return "error";
        }

        String[] ids = idsStr.split("\\|");
        if ((ids == null) || (ids.length == 0)) {
            context.setMessage("id数组为空");
            return "error";
        }

        List lstLog = OperatorLogCommon.getLogByIds(ids);
        // Follows the same steps as delete(), but routes to the archive helper with operation code
        // "2".
        return backup(lstLog, true, "2");
    }

    /**
     * 删除过期操作日志。
     * 
     * @return 删除结果。
     */
    public String deleteOverdue() {
        Context context = ContextFactory.getContext();

        String idsStr = context.getParameter("idsList");

        if (!StringUtil.hasValue(idsStr)) {
            context.setMessage("未获得日志ID");
            return "error";
        }

        String[] ids = idsStr.split("\\|");
        if ((ids == null) || (ids.length == 0)) {
            context.setMessage("id数组为空");
            return "error";
        }

        List lstLog = OperatorLogCommon.getLogByIds(ids);
        // Same flow as delete(): the selected logs go through the same checks with operation code
        // "1".
        return delete(lstLog, true, "1");
    }

    /**
     * 归档过期操作日志。
     * 
     * @return 归档结果。
     */
    public String backupOverdue() {
        Context context = ContextFactory.getContext();

        String idsStr = context.getParameter("idsList");

        if (!StringUtil.hasValue(idsStr)) {
            context.setMessage("未获得日志ID");
            return "error";
        }

        String[] ids = idsStr.split("\\|");
        if ((ids == null) || (ids.length == 0)) {
            context.setMessage("id数组为空");
            return "error";
        }

        List lstLog = OperatorLogCommon.getLogByIds(ids);
        // Same flow as backup(): the selected logs go through the same checks with operation code
        // "2".
        return backup(lstLog, true, "2");
    }

    /**
     * 清空外部日志。
     * 
     * @return 清空结果。
     */
    public String deleteAll() {
        Context context = ContextFactory.getContext();

        // Unlike the id-based actions, this clears through OperatorLogCommon.externalDel without
        // fetching records or running checkLog, so no per-log rule can block it.
        boolean isOk = OperatorLogCommon.externalDel();

        if (isOk) {
            context.setMessage("删除成功");
            return "success";
        }

        context.setMessage("删除失败");
        return "error";
    }

    /**
     * 备份外部日志。
     * 
     * @return 备份结果。
     */
    public String backupAll() {
        Context context = ContextFactory.getContext();

        // The archive record carries the current time and the requesting user's id and name, the
        // same fields the private backup helper fills.
        BackupInfo backupInfo = new BackupInfo();
        backupInfo.setBackTime(DateUtil.getNow());
        backupInfo.setBackUserid(context.getUserId());
        backupInfo.setBackUsername(context.getUserName());

        boolean isOk = OperatorLogCommon.externalBackup(backupInfo);

        if (isOk) {
            context.setMessage("归档成功");
            return "success";
        }

        context.setMessage("归档失败");
        return "error";
    }

    /**
     * 删除所有过期日志。
     * 
     * @return 删除结果。
     */
    public String deleteAllOverDue() {
        // No ids are read from the request; every log returned by getAllLogs goes to the checked
        // delete, so a single log flagged by checkLog stops the whole batch.
        List lstLog = OperatorLogCommon.getAllLogs();
        return delete(lstLog, true, "1");
    }

    /**
     * 归档所有过期日志。
     * 
     * @return 归档结果。
     */
    public String backupAllOverDue() {
        // Every log from getAllLogs goes through the archive checks, so one rejected log stops the
        // whole batch.
        List lstLog = OperatorLogCommon.getAllLogs();
        return backup(lstLog, true, "2");
    }

    /**
     * 获得日志信息，分页列表放入请求属性pageList。
     * 
     * @return 信息获取结果。
     */
    public String getLogObject() {
        Context context = ContextFactory.getContext();

        // The list comes from the paged form of getLogObject and is published as pageList for the
        // view.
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

        String saveType = context.getParameter("saveType");

        // The filters are passed on exactly as read, with no checks here. The first argument is
        // null, and the trailing false is the flag that getPagingOverdueObject sets to true.
        return OperatorLogCommon.getLogObject(null, userName, moduleId, logType,
                operTimeBegin, operTimeEnd, logName, saveType, isPage, context, false);

    }

    /**
     * 获取过期日志信息，以供分页显示。
     * 
     * @return 信息获取结果。
     */
    public String getPagingOverdueObject() {
        // Always requests paged results.
        return getPagingOverdueObject(true);
    }

    /**
     * 内部方法，根据isPage来决定是取所有数据还是分页数据，结果列表放入请求属性pageList。
     * 
     * @param isPage true:取分页数据；false:取所有数据。
     * @return 信息获取结果。
     */
    public String getPagingOverdueObject(boolean isPage) {
        Context context = ContextFactory.getContext();

        // 处理operTimeBegin
        String operTimeBegin = context.getParameter("operTimeBegin");

        String operTimeEnd = context.getParameter("operTimeEnd");

        String logType = context.getParameter("logType");

        String moduleId = context.getParameter("moduleId");

        String userName = context.getParameter("userName");

        String logName = context.getParameter("logName");

        String saveType = context.getParameter("saveType");

        // Same query as getLogObject(boolean) except for the final true; here the result is stored
        // as pageList instead of being returned.
        List lstLog = OperatorLogCommon.getLogObject(null, userName, moduleId, logType,
                operTimeBegin, operTimeEnd, logName, saveType, isPage, context, true);

        context.setRequestAttribute("pageList", lstLog);
        return "success";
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
        // One id parameter serves both lookups, so the detail page gets the log record and, under
        // sqlDetailObject, its SQL entries.
        context.setRequestAttribute("detailObject", OperatorLogCommon
                .getLogDetailObject(id));

        // 获得SQL日志详细信息
        context.setRequestAttribute("sqlDetailObject", OperatorLogCommon.getSQLLogObject(
                id, null, context));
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
        // Reads the logId parameter rather than id, and stores the result under sqlList rather
        // than sqlDetailObject.
        context.setRequestAttribute("sqlList", OperatorLogCommon.getSQLLogObject(
                logId, null, context));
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
        // Here id names an SQL entry, not an operator log.
        context.setRequestAttribute("detailObject", OperatorLogCommon
                .getSQLLogDetail(id));
        return "success";
    }

    // ///////////////////////////内部方法/////////////////////////////////////
    private String delete(List lstLog, boolean isId, String operType) {
        // checkLog returns a list read by position: element 0 holds logs that may not be
        // processed, element 1 the ids allowed for deletion, and element 2 the ids allowed for
        // archiving. This helper needs element 0 empty and element 1 non-empty before anything is
        // removed.
        Context context = ContextFactory.getContext();
        List lstTotal = OperatorLogCommon.checkLog(lstLog, isId, operType);
        if ((lstTotal == null) || (lstTotal.size() <= 0)) {
            context.setMessage("没有获取到相关日志信息！");
            return "error";
        }

        List lstUndo = (List) lstTotal.get(0);
        // Any rejected log aborts the whole request, so no partial delete takes place; the message
        // is built from the rejected entries using the same operation code.
        if (!lstUndo.isEmpty()) {
            context.setMessage(LogUtil.getErrorMessage(lstUndo, "1"));
            return "error";
        }

        List lstDelete = (List) lstTotal.get(1);
        if ((lstDelete == null) || (lstDelete.size() <= 0)) {
            context.setMessage("没有符合删除规则的日志！");
            return "error";
        }
        // The ids are copied into a String[] for the bulk delete; the cast requires that element 1
        // holds strings.
        boolean isOk = OperatorLogCommon.delete((String[]) lstDelete
                .toArray(new String[lstDelete.size()]));
        if (!isOk) {
            context.setMessage("操作日志删除失败，请再试一次。");
            return "error";
        }

        context.setMessage("操作日志删除成功");
        // Assigning the parent frame's href to itself reloads that page, so the list reflects the
        // removal.
        context.setRequestAttribute("jsCodes",
                "parent.location.href=parent.location.href;");
        return "success";
    }

    /**
     * Follows the same check sequence as delete, but reads the archivable ids from element 2 of
     * the checkLog result and records who archived them and when.
     */
    private String backup(List lstLog, boolean isId, String operType) {
        Context context = ContextFactory.getContext();
        List lstTotal = OperatorLogCommon.checkLog(lstLog, isId, operType);
        if ((lstTotal == null) || (lstTotal.size() <= 0)) {
            context.setMessage("没有获取到相关日志信息！");
            return "error";
        }

        List lstUndo = (List) lstTotal.get(0);
        if (!lstUndo.isEmpty()) {
            context.setMessage(LogUtil.getErrorMessage(lstUndo, "2"));
            return "error";
        }

        List lstBackup = (List) lstTotal.get(2);
        if ((lstBackup == null) || (lstBackup.size() <= 0)) {
            context.setMessage("没有符合归档规则的日志！");
            return "error";
        }

        // BackupInfo is filled only after all checks have passed.
        BackupInfo backupInfo = new BackupInfo();
        backupInfo.setBackUserid(context.getUserId());
        backupInfo.setBackUsername(context.getUserName());
        backupInfo.setBackTime(DateUtil.getNow());

        String[] ids = (String[]) lstBackup.toArray(new String[lstBackup.size()]);
        boolean isOk = OperatorLogCommon.backup(ids, backupInfo);
        if (!isOk) {
            context.setMessage("日志归档失败，请再试一次。");
            return "error";
        }

        context.setMessage("日志归档成功");
        // Reloads the parent page, as after a delete.
        context.setRequestAttribute("jsCodes",
                "parent.location.href=parent.location.href;");
        return "success";
    }
}
