package com.evtetec.log;

import com.evtetec.db.Access;
import com.evtetec.module.AuthURI;
import com.evtetec.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 权限拦截日志
 * 
 *
 */
public class AuthFilterLog {
	/**
	 * 日志输出工具类
	 */
	private static final Logger logger=Logger.getLogger(AuthFilterLog.class);

	/**
	 * 权限日志记录的SQL语句
	 */
	private static final String SQL_AUTH_LOG="INSERT INTO TG_HORIZON_Total(ID,LOGDEF_ID,USER_ID,USER_NAME,DEPT_NAME,IP,OPER_TIME,OPER_RESULT,HTTP_REQUEST,HTTP_BYTES,HTTP_REFERRER,MODULE_ID,MODULE_NAME,LOG_NAME,LOG_NAME_TYPE,OPERATE_TYPE) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	/**
	 * 保证类不被实例化
	 */
	private AuthFilterLog(){}

	/**
	 * 保存权限操作日志
	 * 
	 * @param  authuri AuthURI 权限拦截所需要的数据对象
	 */
	public static void save(AuthURI authuri){
		// A null AuthURI writes nothing; the problem is only logged.
		if(authuri==null){
			logger.error("权限操作日志的数据对象 AuthURI 为 NULL");
			return;
		}

		List lstCondirions=getListConditions(authuri);
		// A failed insert is logged, not thrown, so callers of save never learn whether the record
		// was written.
		boolean isOk=Access.executeUpdate(SQL_AUTH_LOG,lstCondirions);
		
		if(!isOk){
			logger.error("权限操作日志记录失败。");
		}
	}

	/**
	 * 获取参数集合
	 * 
	 * @param  authuri AuthURI 权限拦截所需对象
	 * @return 参数集合对象
	 */
	private static List getListConditions(AuthURI authuri){
		// The 16 values must stay in the same order as the 16 columns and placeholders of
		// SQL_AUTH_LOG. The capacity of 17 is only an initial size.
		List lstTotalLog=new ArrayList(17);
		lstTotalLog.add(Access.getUUID());//主键ID
		lstTotalLog.add("HZ_SYSTEM_SECURITY_LOG");//操作日志设置主键ID
		lstTotalLog.add(authuri.getUserId());//操作人员ID
		lstTotalLog.add(authuri.getUserName());//操作人员名称
		lstTotalLog.add(authuri.getDeptName());//部门名称
		lstTotalLog.add(authuri.getIp());//操作人员IP
		lstTotalLog.add(DateUtil.getNow());//操作时间
		lstTotalLog.add("3");//操作结果：3:业务未知
		lstTotalLog.add("路径: "+authuri.getUrl());//HTTP请求
		lstTotalLog.add("0");//HTTP字节数
		lstTotalLog.add(authuri.getUrl());//HTTP来源
		lstTotalLog.add(authuri.getId());//模块ID
		lstTotalLog.add("权限配置");//模块名称
		lstTotalLog.add("权限非法请求");//日志名称或日志描述
		lstTotalLog.add("4");//操作类型：4:未知
		lstTotalLog.add("4");//操作对象：4:业务未知
		return lstTotalLog;
	}
}
