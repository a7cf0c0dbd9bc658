/*
 * Fills the common fields of a header log, including a new ID and the current time, from either a
 * servlet request with its session or a Context. Callers must run one of these before building
 * detail rows, since the details copy the header ID.
 */
package com.evtetec.log.diy;

import com.evtetec.context.Context;
import com.evtetec.db.Access;
import com.evtetec.log.entity.OperatorTotalLog;
import com.evtetec.util.DateUtil;
import com.evtetec.util.SessionUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 日志基本内容添加
 */
public class CommonLogTools {
    /**
     * 根据页面请求添加日志基本内容
     * @param request
     * @param log
     */
    public static void getRequestLog(HttpServletRequest request,OperatorTotalLog log){
        // getSession() creates a session when the request has none.
        HttpSession session = request.getSession();
        String userId = SessionUtil.getUserId(session);
        String userName = SessionUtil.getUserName(session);
        String deptName = SessionUtil.getDeptName(session);
        //params内非空判断
        if (userId == null) {
            userId = "";
        }
        if (userName == null) {
            userName = "";
        }
        if (deptName == null) {
            deptName = "";
        }
        log.setId(Access.getUUID());// ID
        log.setUserId(userId);// 用户ID
        log.setUserName(userName);// 用户姓名
        log.setDeptName(deptName);// 所在部门
        log.setOperTime(DateUtil.getNow());//操作时间
        // Example: a POST to /app/save gives "/app/save:POST"; the referrer field below gets the
        // same URI without the method.
        log.setHttpRequest(request.getRequestURI()+":"+request.getMethod());//请求url
        log.setHttpReferrer(request.getRequestURI());//所在页面
        // getContentLength returns -1 when the length is unknown, which is stored as the string
        // "-1".
        log.setHttpBytes(String.valueOf(request.getContentLength()));//内容长度,如果未知，返回值是 -1
        log.setIp(request.getRemoteAddr()); //请求客户端ip
        log.setUserAgent(request.getHeader("User-Agent"));//浏览器头信息
    }


    /**
     * 根据上下文添加日志基本内容
     * @param context
     * @param log
     */
    public static void getContextLog(Context context,OperatorTotalLog log){
        String userId = context.getUserId();
        String userName = context.getUserName();
        String deptName = context.getDeptName();
        //params内非空判断
        if (userId == null) {
            userId = "";
        }
        if (userName == null) {
            userName = "";
        }
        if (deptName == null) {
            deptName = "";
        }
        log.setId(Access.getUUID());// ID
        log.setUserId(userId);// 用户ID
        log.setUserName(userName);// 用户姓名
        log.setDeptName(deptName);// 所在部门
        log.setOperTime(DateUtil.getNow());//操作时间
        // Header values are stored as given, and this path sets no request URI or referrer.
        log.setHttpBytes(context.getHeader("Content-Length"));//内容长度
        log.setIp(context.getIP()); //请求客户端ip
        log.setUserAgent(context.getHeader("User-Agent"));//浏览器头信息
    }
}
