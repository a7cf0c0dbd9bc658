/*
 * Spring AOP aspect that wraps each method annotated with LogProcessor and queues an operation-log
 * entry once the method returns. aroundAspect reads the current HTTP request and builds an
 * OperatorLogContext from session and request data via initOperatorLogContext. It stores that
 * context through the ContextSetter before the target runs, so the target can see it. After
 * proceed returns, LogSettingService.isDefineLog uses the servlet path and tenant identifier to
 * decide whether the entry goes to the shared OperatorLogThread or is only noted in the log.
 */
package com.evtetec.log.interceptor;

import com.evtetec.context.ContextFactory;
import com.evtetec.context.ContextFactoryProxy;
import com.evtetec.context.ContextSetter;
import com.evtetec.log.service.LogSettingService;
import com.evtetec.log.thread.OperatorLogThread;
import com.evtetec.module.OperatorLogContext;
import com.evtetec.util.DateUtil;
import com.evtetec.util.SessionUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Aspect
@Component
public class LogInterceptor {
	private static Logger logger = Logger.getLogger(LogProcessor.class);

	@Pointcut("@annotation(com.evtetec.log.interceptor.LogProcessor)")
	public void aspect() {
	}

	@Around("aspect()")
	public Object aroundAspect(ProceedingJoinPoint pjp) throws Throwable {
		// Must run on a servlet request thread; outside one, RequestContextHolder has no
		// attributes and this line fails before the target is called.
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder
				.getRequestAttributes()).getRequest();

		// 1.初始化上下文信息
		ContextSetter contextSetter = ContextFactoryProxy.getAbstractContext();
		OperatorLogContext logContext = initOperatorLogContext(request,
				contextSetter);

		// If the target throws, the exception propagates from here and no log entry is queued,
		// even though the context has already been set.
		Object object = pjp.proceed();

		// 2.保存操作日志
		if (LogSettingService.isDefineLog(logContext.getServletPath(),
				logContext.getIdentifier())) {// 判断是否定义此日志
			// 3.交给日志线程将日志信息储存至数据库
			OperatorLogThread logThread = OperatorLogThread.getInstance();
			logThread.put(logContext);
		} else {
			logger.info(logContext.getServletPath() + ": 未定义日志配置规则，不能保存日志！");
		}
		return object;
	}

	/**
	 * 初始化日志操作上下文
	 */
	private OperatorLogContext initOperatorLogContext(
			HttpServletRequest request, ContextSetter contextSetter) {
		// getSession() creates a session when none exists; a missing user ID, name or department
		// then becomes an empty string, so the context never holds null for them.
		HttpSession session = request.getSession();
		String userId = SessionUtil.getUserId(session);
		String userName = SessionUtil.getUserName(session);
		String deptName = SessionUtil.getDeptName(session);
		if (userId == null) {
			userId = "";
		}
		if (userName == null) {
			userName = "";
		}
		if (deptName == null) {
			deptName = "";
		}
		OperatorLogContext operLogContext = new OperatorLogContext();

		// 1.获取请求信息
		operLogContext.setUserId(userId);
		operLogContext.setUserName(userName);
		operLogContext.setDeptName(deptName);
		operLogContext.setOperTime(DateUtil.getNow());
		operLogContext.setHttpRequestType(request.getMethod());
		operLogContext.setServletPath(request.getServletPath());
		operLogContext.setHttpReferrerURL(request.getRequestURI());
		operLogContext.setHttpRequestResource(request.getQueryString());
		// getContentLength() returns -1 when the length is unknown, so "-1" may be stored here.
		operLogContext.setSendReceviceBytes(String.valueOf(request
				.getContentLength()));
		operLogContext.setIp(request.getRemoteAddr());
		operLogContext.setUserAgent(request.getHeader("User-Agent"));
		operLogContext.setIdentifier(ContextFactory.getContext()
				.getTenantCode());
		// 2.将操作日志上文信息写入本地容器
		contextSetter.setOperatorLogContext(operLogContext);
		return operLogContext;
	}

}
