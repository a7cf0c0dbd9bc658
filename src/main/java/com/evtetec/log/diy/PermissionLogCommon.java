/*
 * Records authorization events: resource permission checks, role grants, grant reviews, role
 * member changes and member-change reviews. Each method fills one header log from a user lookup, a
 * servlet request or a Context, then fixes its log definition, module and result. It builds one or
 * two detail rows whose logId points at the header ID and saves everything through a new
 * CommonLogImpl in one call. The header ID must be set before the details read it, which is why
 * the fill step comes first in every method. Callers get no result back from the save.
 */
package com.evtetec.log.diy;

import com.evtetec.authority.grant.AuthResource;
import com.evtetec.context.Context;
import com.evtetec.db.Access;
import com.evtetec.log.entity.OperatorSQLLog;
import com.evtetec.log.entity.OperatorTotalLog;
import com.evtetec.organization.orginterface.OrganizationCommonFactory;
import com.evtetec.util.DateUtil;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 扩展日志公用方法
 */
public class PermissionLogCommon {
    /**
     * 权限认证日志
     *
     * @param userId
     * @param bizId
     * @param resCode
     * @param result
     * @param dbIdentifier
     */
    public static void authLog(String userId, String bizId, String resCode, boolean result, String dbIdentifier) {
        // 创建日志对象
        DiyLogInterface logOper = new CommonLogImpl();
        // Each call creates its own logger and header, so separate calls share no log state.
        OperatorTotalLog log = new OperatorTotalLog();
        //获取用户信息
        Map map= OrganizationCommonFactory.getOrgSelectInstance().getUserByID(userId,dbIdentifier);
        if (userId == null) {
            userId = "";
        }

        log.setId(Access.getUUID());
        log.setUserId(userId);// 用户ID
        log.setUserName((String) map.get("name"));//用户名称
        log.setDeptName((String) map.get("deptName"));//用户部门
        // These header fields are shared by all three authLog overloads; only the source of the
        // user data differs between them.
        log.setLogdefId("HZ_SYSTEM_SECURITY_LOG");
        log.setOperTime(DateUtil.getNow());
        log.setModuleId("HZ_AUTH_RES_VALIDATE");
        log.setModuleName("权限验证");
        log.setLogName(result ? "权限验证日志(验证成功)" : "权限验证日志(验证失败)");
        log.setOperResult(result ? "1" : "2");// 操作结果 1:成功:2、失败
        // 创建SQL日志对象
        String infoTitle = "访问资源" + bizId + " 权限CODE：" + resCode + "验证返回 " + result;
        String infoMemo = bizId + "," + resCode;
        OperatorSQLLog sqlLog = new OperatorSQLLog();
        sqlLog.setSqllogSql(infoTitle);//日志内容
        sqlLog.setSqlParameter(infoMemo);//日志说明
        // Ties the detail row to this header; both are written in the same save call.
        sqlLog.setLogId(log.getId());
        // 存日志
        logOper.saveDiyLog(log, new OperatorSQLLog[]{sqlLog});
    }

    /**
     * 权限认证日志
     *
     * @param request
     * @param bizId
     * @param resCode
     * @param result
     * @param dbIdentifier
     */
    public static void authLog(HttpServletRequest request, String bizId, String resCode, boolean result, String dbIdentifier) {
        // 创建日志对象
        DiyLogInterface logOper = new CommonLogImpl();
        OperatorTotalLog log = new OperatorTotalLog();
        // Fills the ID, user, time and HTTP fields from the request and its session; the operation
        // time is then replaced with a fresh timestamp on the next lines.
        CommonLogTools.getRequestLog(request, log);
        log.setLogdefId("HZ_SYSTEM_SECURITY_LOG");
        log.setOperTime(DateUtil.getNow());
        log.setModuleId("HZ_AUTH_RES_VALIDATE");
        log.setModuleName("权限验证");
        log.setLogName(result ? "权限验证日志(验证成功)" : "权限验证日志(验证失败)");
        log.setOperResult(result ? "1" : "2");// 操作结果 1:成功:2、失败

        // 创建SQL日志对象
        String infoTitle = "访问资源" + bizId + " 权限CODE：" + resCode + "验证返回 " + result;
        String infoMemo = bizId + "," + resCode;
        OperatorSQLLog sqlLog = new OperatorSQLLog();
        sqlLog.setSqllogSql(infoTitle);//日志内容
        sqlLog.setSqlParameter(infoMemo);//日志说明
        sqlLog.setLogId(log.getId());
        // 存日志
        logOper.saveDiyLog(log, new OperatorSQLLog[]{sqlLog});
    }

    /**
     * 权限认证日志
     *
     * @param context
     * @param bizId
     * @param resCode
     * @param result
     * @param dbIdentifier
     */
    public static void authLog(Context context, String bizId, String resCode, boolean result, String dbIdentifier) {
        // 创建日志对象
        DiyLogInterface logOper = new CommonLogImpl();
        OperatorTotalLog log = new OperatorTotalLog();
        // Same as the request overload, except that the user, IP and headers come from the
        // Context.
        CommonLogTools.getContextLog(context, log);
        log.setLogdefId("HZ_SYSTEM_SECURITY_LOG");
        log.setOperTime(DateUtil.getNow());
        log.setModuleId("HZ_AUTH_RES_VALIDATE");
        log.setModuleName("权限验证");
        log.setLogName(result ? "权限验证日志(验证成功)" : "权限验证日志(验证失败)");
        log.setOperResult(result ? "1" : "2");// 操作结果 1:成功:2、失败
        // 创建SQL日志对象
        String infoTitle = "访问资源" + bizId + " 权限CODE：" + resCode + "验证返回 " + result;
        String infoMemo = bizId + "," + resCode;
        OperatorSQLLog sqlLog = new OperatorSQLLog();
        sqlLog.setSqllogSql(infoTitle);//日志内容
        sqlLog.setSqlParameter(infoMemo);//日志说明
        sqlLog.setLogId(log.getId());
        // 存日志
        logOper.saveDiyLog(log, new OperatorSQLLog[]{sqlLog});
    }


    /**
     * 角色授权日志
     *
     * @param oldPer  原角色权限
     * @param newPer  新角色权限
     * @param context
     * @param roleId
     */
    public static void grantLog(List oldPer, List newPer, Context context, String roleId) {
        // 创建日志对象
        DiyLogInterface logOper = new CommonLogImpl();
        // The header comes from the Context, which also supplies the ID used by both detail rows.
        OperatorTotalLog log = new OperatorTotalLog();
        CommonLogTools.getContextLog(context, log);
        // Grants are logged with result 1 whatever the contents of the two lists.
        log.setLogdefId("HZ_SYSTEM_PERMISSION_LOG");
        log.setOperTime(DateUtil.getNow());
        log.setModuleId("HZ_AUTH_RES_GRANT");
        log.setModuleName("角色授权");
        log.setLogName("角色授权日志");
        log.setOperResult("1");// 操作结果 1
        // 创建SQL日志对象
        // Example: roleId "r1" with resources (b1,x1) and (b2,x2) gives
        // "roleId=r1,grantInfo=b1~x1;b2~x2;".
        StringBuffer infoMemo = new StringBuffer("roleId=" + roleId + ",grantInfo=");
        String infoTitle = "原权限信息";
        // Two detail rows: slot 0 holds the old permissions and slot 1 the new. Both are written
        // even when their list is null or empty, and in that case the row has no parameter text.
        OperatorSQLLog sqlLogs[] = new OperatorSQLLog[2];
        OperatorSQLLog logOld = new OperatorSQLLog();//创建日志对象
        // Both rows name the role table as the changed table; oper type and order number are left
        // unset.
        logOld.setTableId("tp_horizon_role");//操作的表
        logOld.setSqllogSql(infoTitle);//日志内容
        logOld.setLogId(log.getId());
        if (oldPer != null && !oldPer.isEmpty()) {
            int len = oldPer.size();
            for (int i = 0; i < len; i++) {
                // Each element must be an AuthResource; any other type throws ClassCastException
                // here.
                AuthResource resource = (AuthResource) oldPer.get(i);
                infoMemo.append(resource.getBizId() + "~" + resource.getResId() + ";");
            }
            logOld.setSqlParameter(infoMemo.toString());//日志说明
        }
        sqlLogs[0] = logOld;

        OperatorSQLLog logNew = new OperatorSQLLog();
        infoTitle = "新权限信息";
        logNew.setLogId(log.getId());
        logNew.setSqllogSql(infoTitle);//日志内容
        logNew.setTableId("tp_horizon_role");//操作的表
        if (newPer != null && !newPer.isEmpty()) {
            int len = newPer.size();
            // A fresh buffer keeps the old entries out of the new-permission text; without it the
            // new row would repeat them.
            infoMemo = new StringBuffer("roleId=" + roleId + ",grantInfo=");
            for (int i = 0; i < len; i++) {
                AuthResource resource = (AuthResource) newPer.get(i);
                infoMemo.append(resource.getBizId() + "~" + resource.getResId() + ";");
            }
            logNew.setSqlParameter(infoMemo.toString());//日志说明
        }
        sqlLogs[1] = logNew;
        // 存日志
        logOper.saveDiyLog(log, sqlLogs);
    }

    /**
     * 权限审核日志
     *
     * @param ids
     * @param type
     * @param context
     * @param roleId
     */
    public static void authCheckLog(String ids, String type, Context context, String roleId) {
        // 创建日志对象
        DiyLogInterface logOper = new CommonLogImpl();
        OperatorTotalLog log = new OperatorTotalLog();
        CommonLogTools.getContextLog(context, log);
        log.setLogdefId("HZ_SYSTEM_PERMISSION_LOG");
        log.setOperTime(DateUtil.getNow());
        log.setModuleId("HZ_AUTH_RES_CHECK");
        log.setModuleName("权限审核");
        // Review wording: type "1" means passed, and any other value, including null, means not
        // passed; the header result stays 1 either way.
        log.setLogName("权限审核日志" + ("1".equals(type) ? "通过" : "不通过"));
        log.setOperResult("1");// 操作结果 1
        // 创建SQL日志对象
        String infoTitle = "权限审核-" + ("1".equals(type) ? "通过" : "不通过");
        // A single detail row carries the reviewed ids.
        OperatorSQLLog sqlLogs[] = new OperatorSQLLog[1];
        OperatorSQLLog sqlLog = new OperatorSQLLog();
        sqlLog.setLogId(log.getId());
        sqlLog.setSqllogSql(infoTitle);//日志内容
        // The ids string is stored unchanged as the detail parameter.
        sqlLog.setSqlParameter(ids);
        sqlLogs[0] = sqlLog;
        // 存日志
        logOper.saveDiyLog(log, sqlLogs);
    }


    /**
     * 角色成员变更日志
     *
     * @param oldPer
     * @param objects
     * @param context
     */
    public static void roleMemberChangeLog(List oldPer, String[] objects, Context context) {
        // 创建日志对象
        DiyLogInterface logOper = new CommonLogImpl();
        OperatorTotalLog log = new OperatorTotalLog();
        CommonLogTools.getContextLog(context, log);
        log.setLogdefId("HZ_SYSTEM_PERMISSION_LOG");
        log.setOperTime(DateUtil.getNow());
        log.setModuleId("HZ_ROLE_OBJ_CHANGE");
        log.setModuleName("角色成员");
        log.setLogName("角色成员变更日志");
        log.setOperResult("1");// 操作结果 1
        // 创建SQL日志对象
        StringBuffer infoMemo = new StringBuffer("memberInfo=");
        String infoTitle = "原成员信息";
        OperatorSQLLog sqlLogs[] = new OperatorSQLLog[2];
        OperatorSQLLog logOld = new OperatorSQLLog();//创建日志对象
        // Both member rows name the object-role table; the old list holds maps and the new array
        // holds strings.
        logOld.setTableId("tpr_horizon_obj_role");//操作的表
        logOld.setSqllogSql(infoTitle);//日志内容
        logOld.setLogId(log.getId());
        if (oldPer != null && !oldPer.isEmpty()) {
            int len = oldPer.size();
            for (int i = 0; i < len; i++) {
                // Each old element must be a Map; an absent key appends the text "null".
                Map resource = (Map) oldPer.get(i);
                infoMemo.append(resource.get("object_type") + "_" + resource.get("object_id") + ";");
            }
            logOld.setSqlParameter(infoMemo.toString());//日志说明
        }
        sqlLogs[0] = logOld;

        OperatorSQLLog logNew = new OperatorSQLLog();
        infoTitle = "新成员信息";
        logNew.setLogId(log.getId());
        logNew.setSqllogSql(infoTitle);//日志内容
        logNew.setTableId("tpr_horizon_obj_role");//操作的表
        if (objects != null && objects.length > 0) {
            int len = objects.length;
            // New members are plain strings appended as given, each followed by a semicolon, in a
            // reset buffer so old members are not repeated.
            infoMemo = new StringBuffer("memberInfo=");
            for (int i = 0; i < len; i++) {
                infoMemo.append(objects[i] + ";");
            }
            logNew.setSqlParameter(infoMemo.toString());//日志说明
        }
        sqlLogs[1] = logNew;
        // 存日志
        logOper.saveDiyLog(log, sqlLogs);
    }


    /**
     * 角色成员变更审核日志
     *
     * @param ids
     * @param type
     * @param context
     * @param roleId
     */
    public static void authRoleMemberCheckLog(String ids, String type, Context context, String roleId) {
        // 创建日志对象
        DiyLogInterface logOper = new CommonLogImpl();
        OperatorTotalLog log = new OperatorTotalLog();
        CommonLogTools.getContextLog(context, log);
        log.setLogdefId("HZ_SYSTEM_PERMISSION_LOG");
        log.setOperTime(DateUtil.getNow());
        log.setModuleId("HZ_AUTH_ROLE_CHANGE_CHECK");
        log.setModuleName("角色成员变更审核");
        // Same pass/not-pass wording rule as authCheckLog; only the module and log name differ.
        log.setLogName("角色成员变更日志" + ("1".equals(type) ? "通过" : "不通过"));
        log.setOperResult("1");// 操作结果 1
        // 创建SQL日志对象
        String infoTitle = "权限审核-" + ("1".equals(type) ? "通过" : "不通过");
        // One detail row holding the ids, built the same way as in authCheckLog.
        OperatorSQLLog sqlLogs[] = new OperatorSQLLog[1];
        OperatorSQLLog sqlLog = new OperatorSQLLog();
        sqlLog.setLogId(log.getId());
        sqlLog.setSqllogSql(infoTitle);//日志内容
        sqlLog.setSqlParameter(ids);
        sqlLogs[0] = sqlLog;
        // 存日志
        logOper.saveDiyLog(log, sqlLogs);
    }
}
