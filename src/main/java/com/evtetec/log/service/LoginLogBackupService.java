/*
 * Deletes login-log archive rows by ID in one batched call to Access.executeMultiUpdate.
 */
package com.evtetec.log.service;

import com.evtetec.db.Access;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 类说明：登录日志备档SERVICE类
 */
public class LoginLogBackupService {
	
	private static final Logger logger = Logger.getLogger(LoginLogBackupService.class);
	
	/**
	 * 功能描述: 登陆备份日志信息删除
	 *
	 * @params：ids-日志编号数组
	 */
	public static boolean delete(String[] ids) {
		if (ids != null && ids.length != 0) {
			// Each ID becomes its own one-element parameter list, so ids {"a","b"} yield [[a],[b]]
			// and the single DELETE statement runs once per ID.
			List<List<String>> listIds = new ArrayList<List<String>>(ids.length);
			for (String tempId : ids) {
				List<String> tempList = new ArrayList<String>(1);
				tempList.add(tempId);
				listIds.add(tempList);
			}
			Map<String, List<List<String>>> mapSqlParameters = new LinkedHashMap<String, List<List<String>>>(1);
			mapSqlParameters.put("DELETE FROM TG_HORIZON_LOGIN_ARCHIVE WHERE ID = ?", listIds);
			return Access.executeMultiUpdate(mapSqlParameters);
		} else {
			logger.debug("未获得日志编号数组！");
		}
		// Null or empty input returns false without touching the database.
		return false;
	}	
}
