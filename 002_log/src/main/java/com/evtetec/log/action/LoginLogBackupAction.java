package com.evtetec.log.action;

import com.evtetec.context.Context;
import com.evtetec.context.ContextFactory;
import com.evtetec.log.service.LoginLogBackupService;
import com.evtetec.util.StringUtil;

public class LoginLogBackupAction {	
	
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
		
		// Same bar-separated format as the live-log actions. Empty segments pass through as ids.
		String[] ids = idsStr.split("\\|"); 
		
		if (ids== null || ids.length == 0){
			context.setMessage("id数组为空");
			return "error";
		}
		
		// Archived ids go straight to the service, with no check step.
		boolean isOk = LoginLogBackupService.delete(ids);
		
		if (isOk){
			context.setMessage("删除成功");
			context.setRequestAttribute("jsCodes", "parent.location.href=parent.location.href;");
			return "success";
		}else{
			context.setMessage("删除失败");
			return "error";
		} 
	}
}
