/*
 * Carries one login or logout event as text fields, together with the save settings of its log
 * rule and who archived it and when, all behind plain bean accessors.
 */
package com.evtetec.log.entity;

import com.evtetec.module.Entity;

import java.io.Serializable;

/**
 * A login or logout record (TG_HORIZON_Login and its archive), with the save settings of its log rule.
 */
public class LoginLog extends Entity implements Serializable {

	/**
	 * Fixed at 1 rather than computed, so adding or removing fields does not change it.
	 */
	private static final long serialVersionUID = 1L;

	/** 登录名 */
	private String loginName;
	/** 用户真实姓名 */
	private String realName;
	/** 事件类型：1登录，2注销 */
	private String loginType;
	/** 客户端IP */
	private String ip;
	/** 部门名称 */
	private String deptName;
	/** 登录结果：1成功，0失败 */
	private String loginResult;
	/** 登录时间 */
	private String loginTime;
	/** 日志定义ID */
	private String logdefId;
	/** 日志名称 */
	private String logName;
	/** 保存方式 */
	private String saveType;
	/** 保存周期 */
	private String saveCycle;
	/** 保存周期对应的值 */
	private String cycleValue;
	/** 备份人ID */
	private String backUserid;
	/** 备份人用户名称 */
	private String backUsername;
	/** 备份时间 */
	private String backTime;

	public String getLoginName() {
		return loginName;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	/**
	 * LogUtil.LOGIN_TYPE_LOGIN and LOGIN_TYPE_LOGOUT hold these same codes as text; compare with
	 * them by equals, not as numbers.
	 */
	public String getLoginType() {
		return loginType;
	}
	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getDeptName() {
		return deptName;
	}
	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}
	/**
	 * LogUtil.LOGIN_RESULT_SUCCESS and LOGIN_RESULT_FAILURE match these codes.
	 */
	public String getLoginResult() {
		return loginResult;
	}
	public void setLoginResult(String loginResult) {
		this.loginResult = loginResult;
	}
	public String getLoginTime() {
		return loginTime;
	}
	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}
	public String getLogdefId() {
		return logdefId;
	}
	public void setLogdefId(String logdefId) {
		this.logdefId = logdefId;
	}
	public String getLogName() {
		return logName;
	}
	public void setLogName(String logName) {
		this.logName = logName;
	}
	public String getSaveType() {
		return saveType;
	}
	public void setSaveType(String saveType) {
		this.saveType = saveType;
	}
	public String getSaveCycle() {
		return saveCycle;
	}
	public void setSaveCycle(String saveCycle) {
		this.saveCycle = saveCycle;
	}
	/**
	 * Held as text, while LogUtil.compare2Date takes an int count, so it must be parsed first;
	 * LogUtil.isNumeric accepts only ASCII digits and also returns true for an empty string.
	 */
	public String getCycleValue() {
		return cycleValue;
	}
	public void setCycleValue(String cycleValue) {
		this.cycleValue = cycleValue;
	}
	/**
	 * For a BackupInfo, LogUtil.validateBackupInfo requires the backup user id, user name and time
	 * all to have a value, and rejects it otherwise.
	 */
	public String getBackUserid() {
		return backUserid;
	}
	public void setBackUserid(String backUserid) {
		this.backUserid = backUserid;
	}
	public String getBackUsername() {
		return backUsername;
	}
	public void setBackUsername(String backUsername) {
		this.backUsername = backUsername;
	}
	public String getBackTime() {
		return backTime;
	}
	public void setBackTime(String backTime) {
		this.backTime = backTime;
	}
}
