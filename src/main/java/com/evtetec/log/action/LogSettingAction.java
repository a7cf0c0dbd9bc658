/*
 * Handles the log-recording settings screens: adding, updating, deleting, listing, toggling and
 * viewing rules that tie a log name and type to an operation URL. Each method reads its input from
 * the request context and validates it. It hands lookups and writes to LogSettingCommon or Access
 * and returns an outcome string such as success or error, with any failure text set through
 * setMessage. Add and update both store the operation URL with a leading slash and stop when the
 * duplicate check reports that URL as already taken.
 */
package com.evtetec.log.action;

import com.evtetec.context.Context;
import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;
import com.evtetec.exception.HorizonException;
import com.evtetec.log.common.LogSettingCommon;
import com.evtetec.log.entity.LogSetting;
import com.evtetec.util.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 此功能为日志管理-日志记录设置
 * 
 */
public class LogSettingAction
{

    /**
     * 新增日志设置
     * 
     * @return -String
     * @throws com.evtetec.exception.HorizonException
     */
    public String add() throws HorizonException
    {
        // 定义常量值
        String SUCCESS = "success";
        String ERROR = "error";

        // The context is fetched on each call; the messages and request attributes set on it are
        // how this class reports back to the page.
        Context context = ContextFactory.getContext();
        // 获取操作地址值
        String operUrl = context.getParameter("operUrl");

        // This must come before the duplicate check, which calls startsWith on the URL; a missing
        // operUrl would otherwise fail there.
        if (!StringUtil.hasValue(operUrl))
        {
            context.setMessage("日志设置的操作地址为空，禁止保存");
            return ERROR;
        }

        // 检查日志设置是否存在
        if (LogSettingCommon.checkOperUrl(operUrl.startsWith("/") ? operUrl : "/" + operUrl, null))
        {
            // The URL is checked in its slash-prefixed form, so "log/list" and "/log/list" count
            // as the same rule; add passes null as the second argument where update passes the
            // record id.
            context.setMessage("此项日志设置已经存在，禁止保存。");
            return ERROR;
        }

        // 获得存放日志的值的实例bean
        LogSetting logSetting = (LogSetting) context.getDataObject(LogSetting.class);
        // A fresh id is generated for every insert, replacing any id bound from the form.
        logSetting.setId(Access.getUUID());

        // The bound bean's URL is prefixed on its own, so the stored value matches the form used
        // in the duplicate check; for example "log/list" is saved as "/log/list".
        if (!logSetting.getOperUrl().startsWith("/"))
        {
            logSetting.setOperUrl("/" + logSetting.getOperUrl());
        }

        // 用Map来组织自动化生成SQL的参数
        LinkedHashMap<String, Object> mapTablenameObjs = new LinkedHashMap<String, Object>(1);
        mapTablenameObjs.put("TG_HORIZON_Def", logSetting);

        // 新增日志设置记录
        String ADD_LOGSETTING = "insert into TG_HORIZON_Def(id,log_type,module_id,log_name,oper_url,active,save_type,save_cycle,cycle_value,comments)values(?,?,?,?,?,?,?,?,?,?)";
        // Values are added in the same order as the column list in ADD_LOGSETTING; moving one
        // without the other writes it into the wrong column.
        List<Object> lst = new ArrayList<Object>();
        lst.add(logSetting.getId());
        lst.add(logSetting.getLogType());
        lst.add(logSetting.getModuleId());
        lst.add(logSetting.getLogName());
        lst.add(logSetting.getOperUrl());
        lst.add(logSetting.getActive());
        lst.add(logSetting.getSaveType());
        lst.add(logSetting.getSaveCycle());
        lst.add(logSetting.getCycleValue());
        lst.add(logSetting.getComments());
        boolean isOk = Access.executeUpdate(ADD_LOGSETTING, lst);

        // A false result from executeUpdate becomes an error outcome with a retry message rather
        // than an exception.
        if (!isOk)
        {
            context.setMessage("日志设置保存失败，请再试一次。");
            return ERROR;
        }

        return SUCCESS;

    }

    /**
     * 更新日志设置
     * 
     * @return -String
     * @throws com.evtetec.exception.HorizonException
     */
    public String update() throws HorizonException
    {
        // 定义常量值
        final String SUCCESS = "success";
        final String ERROR = "error";

        Context context = ContextFactory.getContext();
        // 获取操作地址值
        String operUrl = context.getParameter("operUrl");

        if (!StringUtil.hasValue(operUrl))
        {
            context.setMessage("日志设置的操作地址为空，禁止保存");
            return ERROR;
        }

        // 获取日志记录编号
        String id = context.getParameter("id");
        // Unlike add, the id is required here, because the rule being edited is identified by it
        // and it is also passed to the duplicate check.
        if (!StringUtil.hasValue(id))
        {
            context.setMessage("日志设置的编号未获取到，禁止保存");
            return ERROR;
        }

        // 检查日志设置是否存在
        if (LogSettingCommon.checkOperUrl(operUrl.startsWith("/") ? operUrl : "/" + operUrl, id))
        {
            // Here the record id is passed to the check in place of add's null, with the URL
            // prefixed the same way.
            context.setMessage("此项日志设置已经存在，禁止保存。");
            return ERROR;
        }

        // 获得存放日志的值的实例bean
        LogSetting logSetting = (LogSetting) context.getDataObject(LogSetting.class);

        // Same slash normalisation as in add, so updated URLs match the stored form.
        if (!logSetting.getOperUrl().startsWith("/"))
        {
            logSetting.setOperUrl("/" + logSetting.getOperUrl());
        }

        // 用Map来组织自动化生成SQL的参数
        LinkedHashMap<String, Object> mapTablenameObjs = new LinkedHashMap<String, Object>(1);
        mapTablenameObjs.put("TG_HORIZON_Def", logSetting);

        // 更新日志设置表
        boolean isOk = Access.saveObjectData(mapTablenameObjs);

        // Unlike add, the write goes through saveObjectData with the table name mapped to the
        // bound bean, not through a hand-written statement.
        if (!isOk)
        {
            context.setMessage("日志设置更新失败，请再试一次。");
            return ERROR;
        }

        return SUCCESS;

    }

    /**
     * 删除日志记录设置
     * 
     * @return String
     * @throws com.evtetec.exception.HorizonException
     */
    public String delete() throws HorizonException
    {

        // 定义常量值
        final String SUCCESS = "success";
        final String ERROR = "error";

        Context context = ContextFactory.getContext();

        // 定义日志编号
        String[] ids = context.getParameterValues("ids");

        // ids comes from a multi-valued request parameter; an absent or empty selection is refused
        // before any lookup.
        if (ids == null || ids.length == 0)
        {
            context.setMessage("未获得参数值：日志id数组");
            return ERROR;
        }

        // 如果所选的日志规则正被使用，则禁止删除
        // If even one selected rule is still in use, nothing is deleted. The whole batch is
        // refused and the in-use entries are listed in the message.
        List<Integer> lstUnDelete = LogSettingCommon.checkExistedLog(ids);

        if (!lstUnDelete.isEmpty())
        {
            final StringBuffer strbuff = new StringBuffer();
            // From [2, 5] this builds "第 2、5 个…": the first entry, then each later one
            // preceded by 、.
            strbuff.append("您所选择的日志记录规则中，第 ").append(lstUnDelete.get(0));

            if (lstUnDelete.size() > 1)
            {
                final String splitor = "、";
                int len = lstUnDelete.size();
                for (int i = 1; i < len; i++)
                {
                    strbuff.append(splitor).append(lstUnDelete.get(i));
                }
            }
            strbuff.append(" 个在其他业务内使用，因此禁止删除。");
            context.setMessage(strbuff.toString());
            return ERROR;
        }

        // Reached only when no selected rule is in use; all ids are removed in one call, and a
        // false result is reported for retry.
        boolean isOk = LogSettingCommon.delete(ids);
        if (!isOk)
        {
            context.setMessage("日志记录规则删除失败，请再试一次。");
            return ERROR;
        }
        return SUCCESS;
    }

    /**
     * 查询日志记录设置列表
     * 
     * @return -String
     */
    public String getPagingObject()
    {
        // The query field names are read exactly as written, including logTypelQuery, so the page
        // must send those names; true asks for a paged result, stored as pageList.
        Context context = ContextFactory.getContext();
        // 所属业务类型
        String logType = context.getParameter("logTypelQuery");
        // 所属模块名称
        String moduleId = context.getParameter("moduleIdQuery");
        // 日志名称
        String logName = context.getParameter("logNameQuery");
        // 日志所属功能页面的访问地址名称
        String operUrl = context.getParameter("operUrlQuery");

        context.setRequestAttribute("pageList", LogSettingCommon.getRuleObject(logType, moduleId, logName, operUrl, true, context));
        return "success";
    }

    /**
     * 更新日志记录状态
     * 
     * @return -String
     */
    public String active()
    {
        // 定义常量值
        final String SUCCESS = "success";
        final String ERROR = "error";

        Context context = ContextFactory.getContext();
        // 获得表单参数：显示或是启用状态
        String status = context.getParameter("status");
        // 日志设置规则编号
        String id = context.getParameter("id");

        // Checks run in a fixed order: the id, then whether status is present, then its value.
        // Each failure gets its own message.
        if (!StringUtil.hasValue(id))
        {
            context.setMessage("日志设置状态更新失败，未获得规则ID值。");
            return ERROR;
        }

        if (!StringUtil.hasValue(status))
        {
            context.setMessage("日志设置状态更新失败，未获得规则状态值。");
            return ERROR;
        }

        // Only the exact strings "1" and "0" pass; for example "2" or " 1" is refused here before
        // any database work.
        if ((!status.equals("1")) && (!status.equals("0")))
        {
            context.setMessage("日志设置状态更新失败，规则状态值不符合要求，必须是1或者0。");
            return ERROR;
        }

        boolean isOk = LogSettingCommon.shiftActiveStatus(id, status);
        if (isOk)
        {
            return SUCCESS;
        }

        context.setMessage("日志设置状态更新失败");
        return ERROR;
    }

    /**
     * 查询对应的日志记录设置
     * 
     * @return -String
     */
    public String findObject()
    {
        // 定义常量值
        final String SUCCESS = "updateSuccess";
        final String SUCCESS_DETAIL = "detailSuccess"; // 共用了一页面JSP，标明是否属于详细信息查看
        final String ERROR = "error";

        Context context = ContextFactory.getContext();
        // 获取日志规则编号
        String id = context.getParameter("id");
        // 获取操作类型值
        String operType = context.getParameter("operType");

        // With an id, the detail object is loaded for both outcomes, and operType only picks the
        // view.
        if (StringUtil.hasValue(id))
        {
            context.setRequestAttribute("detailObject", LogSettingCommon.getDetailObject(id));
            // Comparing from the literal lets a missing operType fall through to the update view;
            // null or "edit" returns updateSuccess, and only "detail" returns detailSuccess.
            if ("detail".equals(operType))
            {
                return SUCCESS_DETAIL;
            }

            return SUCCESS;
        }

        context.setMessage("未获得日志规则编号");
        return ERROR;

    }
}
