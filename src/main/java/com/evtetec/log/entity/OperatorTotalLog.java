/*
 * Mutable bean carrying one operation-log row together with its log definition and backup data. It
 * holds request details such as user, IP, path and agent, the definition's name, type, module and
 * save rules, and who backed the row up and when. Every field is a String with a plain getter and
 * setter, so nothing here parses, validates or defaults a value; callers convert times and numbers
 * themselves. It extends Entity and is Serializable, so instances can be passed wherever either
 * type is expected.
 */
package com.evtetec.log.entity;

import com.evtetec.module.Entity;

import java.io.Serializable;

public class OperatorTotalLog extends Entity implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 日志定义ID*/
	private String logdefId;
	/** 用户ID */
	private String userId;
	/** 用户名称 */
	private String userName;
	/** 部门名称 */
	private String deptName;
	/** 请求IP地址 */
	private String ip;
	/** 操作时间 */
	private String operTime;
	/** 服务地址 */
	private String httpRequest;
	/** 服务响应结果 */
	private String operResult;
	/** 发送字节数 */
	private String httpBytes;
	/** 控制器地址 */
	private String httpReferrer;
	/** 浏览器 */
	private String userAgent;
	/** 日志名称 */
	private String logName;
	/** 日志类型 */
	private String logType;
	/** 模块id */
	private String moduleId;
	/** 模块名称 */
	private String moduleName;
	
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
	/** 日志名称类型 */
	private String logNameType;
	/** 操作类型 */
	private String operateType;
	
	
	/**
	 * The three backup fields have the same names as BackupInfo's fields, so backUserid,
	 * backUsername and backTime values can be copied across by name.
	 */
	public String getBackTime() {
		return backTime;
	}
	public void setBackTime(String backTime) {
		this.backTime = backTime;
	}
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
	public String getDeptName() {
		return deptName;
	}
	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}
	/**
	 * Holds a definition ID; LogSettingService.getLogDefId returns such an ID only for active
	 * definitions.
	 */
	public String getLogdefId() {
		return logdefId;
	}
	public void setLogdefId(String logdefId) {
		this.logdefId = logdefId;
	}
	/**
	 * Operation time is stored as text in whatever format the caller supplies; no date parsing or
	 * ordering happens here.
	 */
	public String getOperTime() {
		return operTime;
	}
	public void setOperTime(String operTime) {
		this.operTime = operTime;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	/**
	 * The byte count is a String, so a value such as "-1" or an empty string is stored as given
	 * rather than rejected.
	 */
	public String getHttpBytes() {
		return httpBytes;
	}
	public void setHttpBytes(String httpBytes) {
		this.httpBytes = httpBytes;
	}
	public String getHttpReferrer() {
		return httpReferrer;
	}
	public void setHttpReferrer(String httpReferrer) {
		this.httpReferrer = httpReferrer;
	}
	public String getHttpRequest() {
		return httpRequest;
	}
	public void setHttpRequest(String httpRequest) {
		this.httpRequest = httpRequest;
	}
	public String getOperResult() {
		return operResult;
	}
	public void setOperResult(String operResult) {
		this.operResult = operResult;
	}
	public String getUserAgent() {
		return userAgent;
	}
	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}
	public String getLogName() {
		return logName;
	}
	public void setLogName(String logName) {
		this.logName = logName;
	}
	public String getLogType() {
		return logType;
	}
	public void setLogType(String logType) {
		this.logType = logType;
	}

	public String getModuleId() {
		return moduleId;
	}
	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}
	public String getModuleName() {
		return moduleName;
	}
	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}
	/**
	 * Save type, save cycle and cycle value are three independent strings; nothing here keeps them
	 * consistent, and setting one does not reset the others.
	 */
	public String getSaveType() {
		return saveType;
	}
	public void setSaveType(String saveType) {
		this.saveType = saveType;
	}
	public String getCycleValue() {
		return cycleValue;
	}
	public void setCycleValue(String cycleValue) {
		this.cycleValue = cycleValue;
	}
	public String getSaveCycle() {
		return saveCycle;
	}
	public void setSaveCycle(String saveCycle) {
		this.saveCycle = saveCycle;
	}
	public String getLogNameType() {
		return logNameType;
	}
	public void setLogNameType(String logNameType) {
		this.logNameType = logNameType;
	}
	public String getOperateType() {
		return operateType;
	}
	public void setOperateType(String operateType) {
		this.operateType = operateType;
	}

}
