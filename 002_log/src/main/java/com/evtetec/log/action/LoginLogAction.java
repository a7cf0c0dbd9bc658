package com.evtetec.log.action;

import com.evtetec.context.Context;
import com.evtetec.context.ContextFactory;
import com.evtetec.log.entity.BackupInfo;
import com.evtetec.log.entity.LoginLog;
import com.evtetec.log.service.LoginLogService;
import com.evtetec.log.util.LogUtil;
import com.evtetec.util.DateUtil;
import com.evtetec.util.StringUtil;

import java.util.List;

/**
 * Login-log actions. Each returns "success" or "error" and leaves the text for the user in the
 * context message.
 */
public class LoginLogAction {	
	
	/**
	  * 归档
	  */
	public String backup (){
		Context context= ContextFactory.getContext();
	
		String idsStr = context.getParameter("idsList");
		
		if (!StringUtil.hasValue(idsStr)){
			context.setMessage("未获得日志ID");
			return "error";
		}
		
		// The bar is escaped because split takes a regex. "a|b" gives two ids, while "a||b" keeps
		// an empty middle id.
		String[] ids = idsStr.split("\\|"); 
		
		// split never returns null. The array is empty only when the input is nothing but bars,
		// e.g. "||".
		if (ids== null || ids.length ==0){
			context.setMessage("id数组为空");
			return "error";
		}
		
		List<LoginLog> lstLog =  LoginLogService.getLogByIds(ids);
		
		// "2" is the archive operation code, used again for the error message.
		return backup(lstLog, true,  "2") ;
	}
	
	/**
	  * 校验并归档日志
	  */
	private String backup(List<LoginLog> lstLog, boolean isId,
			String operType) {
		Context context= ContextFactory.getContext();
		
		List<List<Object>> lstTotal =  LoginLogService.checkLog(lstLog, isId, operType);
		
		if (lstTotal == null || lstTotal.size() <= 0){
			context.setMessage("没有获取到相关日志信息！");
			return "error";
		}
		
		//不可执行的id及描述
		List<Object> lstUndo = lstTotal.get(0);
	
		// One entry that cannot be processed aborts the whole request, so nothing is archived.
		if (!lstUndo.isEmpty()){
			context.setMessage(LogUtil.getErrorMessage(lstUndo, "2"));
			return "error";
		}
		
		//归档列表
		List<Object> lstBackup = lstTotal.get(2);
		if (lstBackup != null && lstBackup.size() > 0){
			//归档信息对象
			BackupInfo backupInfo = new BackupInfo();
			backupInfo.setBackUserid(context.getUserId());
			backupInfo.setBackUsername(context.getUserName());
			backupInfo.setBackTime(DateUtil.getNow());
			backupInfo.setDbIdentifier(context.getTenantCode());
		
			// Every id in the list must be a String, or toArray throws ArrayStoreException.
			String[] ids = lstBackup.toArray(new String[lstBackup.size()]);
			boolean isOk = LoginLogService.backup(ids, backupInfo);
			
			if (!isOk){
				context.setMessage("日志归档失败，请再试一次。");
				return "error";
			}
			
			context.setMessage("日志归档成功");
			// Reloads the parent page so its list shows the change.
			context.setRequestAttribute("jsCodes", "parent.location.href=parent.location.href;");
			return "success";
		}else{
			context.setMessage("没有符合归档规则的日志！");
			return "error";
		}
	}

	
	/**
	  * 删除
	  */
	public String delete(){
		Context context= ContextFactory.getContext();
		
		String idsStr = context.getParameter("idsList");
		
		if (!StringUtil.hasValue(idsStr)){
			context.setMessage("未获得日志ID");
			return "error";
		}
		
		String[] ids = idsStr.split("\\|"); 
		
		if (ids== null || ids.length == 0){
			context.setMessage("id数组为空");
			return "error";
		}
		
		List<LoginLog> lstLog =  LoginLogService.getLogByIds(ids);
		
		// "1" is the delete operation code, used again for the error message.
		return delete(lstLog, true, "1") ;
	}

	/**
	  * 删除
	  */
	private String delete(List<LoginLog> lstLog, boolean isId,
			String operType) {
		Context context= ContextFactory.getContext();
		
		List<List<Object>> lstTotal =  LoginLogService.checkLog(lstLog, isId, operType);
		
		if (lstTotal == null || lstTotal.size() <= 0){
			context.setMessage("没有获取到相关日志信息！");
			return "error";
		}
		
		//不可执行的id及描述
		List<Object> lstUndo = lstTotal.get(0);
	
		if (!lstUndo.isEmpty()){
			context.setMessage(LogUtil.getErrorMessage(lstUndo, "1"));
			return "error";
		}
		
		//删除列表
		List<Object> lstDelete = lstTotal.get(1);
		if (lstDelete != null && lstDelete.size() > 0){
			// Ids must be Strings here as well, or toArray throws ArrayStoreException.
			boolean isOk = LoginLogService.delete(lstDelete.toArray(new String[lstDelete.size()]));
			
			if (!isOk){
				context.setMessage("删除失败，请再试一次。");
				return "error";
			}
			
			context.setMessage("删除成功");
			context.setRequestAttribute("jsCodes", "parent.location.href=parent.location.href;");
			return "success";
		}else{
			context.setMessage("没有符合删除规则的日志！");
			return "error";
		}
	}
}
