/*
 * Static lookups of log definitions in TG_HORIZON_Def, keyed by operation URL. isDefineLog builds
 * on getLogDefineInfo to decide whether a path is both configured and enabled. getLogDefId queries
 * the same table directly for an active row's ID.
 */
package com.evtetec.log.service;

import com.evtetec.db.Access;
import com.evtetec.log.entity.LogSetting;
import com.evtetec.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class LogSettingService {

	private static final Logger logger = Logger.getLogger(LogSettingService.class);

	/**
	 * 功能描述:根据操作地址获取日志定义对象
	 *
	 * @param operUrl 操作地址,如/login
	 * @return 找到返回日志定义对象,否则null
	 */
	public static LogSetting getLogDefineInfo(String operUrl, String identifier) {
		if (!StringUtil.hasValue(operUrl)) {
			return null;
		}
		List<String> lstParmer = new ArrayList<String>(1);
		lstParmer.add(operUrl.trim());// 处理可能存在的空格
		String strSQL = "select * from TG_HORIZON_Def where oper_url=?";
		// The identifier is passed to Access along with the query, unlike getLogDefId, which takes
		// no identifier.
		return (LogSetting) Access.getSingleObject(strSQL,
				lstParmer, LogSetting.class, identifier);
	}

	/**
	 * 功能描述:根据操作地址查找是否存在且启用此日志配置规则
	 *
	 * @param operUrl 操作地址,如/login
	 * @return 找到返回true,否则false
	 */
	public static boolean isDefineLog(String operUrl, String identifier) {
		if (!StringUtil.hasValue(operUrl)) {
			logger.debug("操作地址为空！");
			return false;
		}
		LogSetting logSetting = getLogDefineInfo(operUrl, identifier);
		if (logSetting == null) {
			logger.debug("未配置相应的日志规则!");
			return false;
		} else if ("0".equals(logSetting.getActive())) {
			logger.debug("日志规则设置为停止！");
			return false;
		}
		return true;
	}
	
	/**
	 * 功能描述:根据操作地址查找启用的日志定义ID
	 *
	 * @param operUrl 操作地址,如/login
	 * @return 找到返回ID,否则null
	 */
	public static String getLogDefId(String operUrl) {
		if (StringUtil.hasValue(operUrl)) {
			List<String> lstConditions = new ArrayList<String>(1);
			lstConditions.add(operUrl.trim());
			List<String> lst = Access.getSingleList("SELECT ID FROM TG_HORIZON_DEF WHERE OPER_URL = ? AND ACTIVE = '1'", lstConditions);
			if (lst != null && lst.size() > 0) {
				// When several active rows share the URL, the first returned ID is used.
				return lst.get(0);
			} 
		}
		return null;
	}
	

}
