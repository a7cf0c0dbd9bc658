/*
 * Connects request handling to the background log writer. autoSaveOperatorLog takes the operator
 * log context from the current abstract context and copies form or view details into it from
 * request attributes. It queues the context on the singleton OperatorLogThread if at least one
 * action log entry asks for logging. isDefineLog asks LogRuleImpl whether the current servlet path
 * and tenant have a log definition.
 */
package com.evtetec.log;

import com.evtetec.config.action.ActionLogInfo;
import com.evtetec.context.Context;
import com.evtetec.context.ContextFactory;
import com.evtetec.context.ContextFactoryProxy;
import com.evtetec.module.OperatorLogContext;

import java.util.Iterator;
import java.util.List;

/**
 * <p>Description:操作日志信息工厂，对系统内部使用，仅提供给系统自动将日志信息保存的API。<br>
 * 				主要对OperatorLogThread对象的处理。</p>
 */
@SuppressWarnings({"rawtypes"})
public class OperatorLogInnerFactory {
	
	/**
	 * 通过系统内部，将数据加入到日志线程中
	 */
	public static void autoSaveOperatorLog(List lstLogInfo) {
		
		// The context is always enriched, even when no entry ends up queuing it.
		OperatorLogContext logContext = ContextFactoryProxy.getAbstractContext().getOperatorLogContext();	
		/**判断是否是表单视图处理类型的日志*/
		setOperatedFormViewId(logContext);
		
		// The first call creates and starts the writer thread.
		OperatorLogThread logThread = OperatorLogThread.getInstance();
		
		// The context is queued once if any entry has isWriteLog set. If no entry has it set,
		// nothing is queued.
		Iterator it = lstLogInfo.iterator();
		while(it.hasNext()){	
			ActionLogInfo actionLogInfo = (ActionLogInfo)it.next();
			//判断是不是应该记录日志的
			if(actionLogInfo.isWriteLog()){
				/**将日志信息加入到线程中，由系统自动处理*/
				logThread.put(logContext);
				break;
			}
		}
	}

	/**
	 * 判断当前的请求路径是否是定义过的。
	 */
	public static boolean isDefineLog(){
		Context ctx = ContextFactory.getContext();
		LogRuleInterface logRule = new LogRuleImpl();
		return logRule.isDefineLog(ctx.getServletPath(),ctx.getTenantCode());
		
	}
	
	/**
	 * 在request上下文属性中针对表单和视图的日志记录的情况处理。
	 */
	private static void setOperatedFormViewId(OperatorLogContext logContext) {
		Context context = ContextFactory.getContext();
		Object strIsFormViewLog = context.getRequestAttribute("LOG_IS_FORM_VIEW");
		// The flag is compared through toString, ignoring case, so both a Boolean and a String
		// "true" switch on form or view logging.
		if(strIsFormViewLog != null && "true".equalsIgnoreCase(strIsFormViewLog.toString())){
			// These casts expect String attributes; any other type throws ClassCastException.
			String formViewId = (String)context.getRequestAttribute("LOG_FORM_VIEW_ID");
			String formViewType = (String)context.getRequestAttribute("LOG_FORM_VIEW_TYPE");
			String operateType = (String)context.getRequestAttribute("LOG_OPERATE_TYPE");
			String operateResult = (String)context.getRequestAttribute("LOG_FORM_VIEW_RESULT");
			logContext.setFormViewLog(true);
			logContext.setFormViewId(formViewId);
			logContext.setFormViewType(formViewType);
			logContext.setOperateType(operateType);
			/**如果请求属性中带有操作结果，则设置到日志上下文中*/
			if(operateResult != null && !operateResult.trim().equals(""))
				logContext.setOperResult(operateResult);
		}
	}
}
