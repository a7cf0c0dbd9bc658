/*
 * Builds an operation-log context from the current HTTP request and its session, then hands it to
 * the given ContextSetter. init delegates building to initOperatorLogContext and then stores the
 * result. User id, user name and department come from the session and become empty strings when
 * missing. Method, servlet path, URI, query string, content length, remote address, User-Agent and
 * tenant code are copied from the request.
 */
package com.evtetec.log;

import com.evtetec.context.ContextSetter;
import com.evtetec.module.OperatorLogContext;
import com.evtetec.tenant.HzTenantInfo;
import com.evtetec.util.DateUtil;
import com.evtetec.util.SessionUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 操作日志初始化类
 * 
 *
 */
public class InitOperatorLogContext{
	/**
	 * 初始化OperatorLogContext对象
	 * @param request 网络请求对象
	 * @param contextSetter 操作日志上下文设置类
	 */
	public static void init(HttpServletRequest request,ContextSetter contextSetter){
		// The context is fully built before the setter sees it, so the setter never receives a
		// half-filled object.
		OperatorLogContext olc=initOperatorLogContext(request);
		contextSetter.setOperatorLogContext(olc);
	}
	
	/**
	 * 获取OperatorLogContext对象
	 * @param request 网络请求对象
	 * @return OperatorLogContext对象
	 */
	private static OperatorLogContext initOperatorLogContext(HttpServletRequest request){
		//获取当前用户的Session对象
		HttpSession session=request.getSession();
		//获取当前用户的用户编号、用户名称
		String userId=SessionUtil.getUserId(session);
		String userName=SessionUtil.getUserName(session);
		String deptName=SessionUtil.getDeptName(session);
		// Blanking nulls here means the stored context holds "" rather than null for the three
		// user fields.
		if(userId==null){
			userId="";
		}
		if(userName==null){
			userName="";
		}
		if(deptName==null){
			deptName="";
		}
		
		//初始化变量operLogContext的用户编号、用户姓名、操作时间，HTTP请求类型，HTTP资源标识，HTTP请求字节数，HTTP来源路径，用户代理等
		OperatorLogContext operLogContext=new OperatorLogContext();
		operLogContext.setUserId(userId);
		operLogContext.setUserName(userName);
		operLogContext.setDeptName(deptName);
		operLogContext.setOperTime(DateUtil.getNow());
		operLogContext.setHttpRequestType(request.getMethod());
		operLogContext.setServletPath(request.getServletPath());
		operLogContext.setHttpReferrerURL(request.getRequestURI());
		// The servlet API returns null when the request has no query string, so this field may be
		// null.
		operLogContext.setHttpRequestResource(request.getQueryString());
		// The servlet API gives -1 when the length is unknown, which is then stored as the string
		// "-1".
		operLogContext.setSendReceviceBytes(String.valueOf(request.getContentLength()));
		operLogContext.setIp(request.getRemoteAddr());
		operLogContext.setUserAgent(request.getHeader("User-Agent"));
		operLogContext.setIdentifier(HzTenantInfo.newInstance().getTenantCode(request.getSession()));
		return operLogContext;
	}
}
