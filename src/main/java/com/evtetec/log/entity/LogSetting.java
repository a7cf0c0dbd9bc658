/*
 * Holds one log rule as text fields behind plain bean accessors; LogUtil.getLogDefineInfo fills it
 * by mapping the row of the rule table whose oper_url matches a request URL.
 */
package com.evtetec.log.entity;

import com.evtetec.module.Entity;

import java.io.Serializable;

/**
 * A log rule (TG_HORIZON_Def): the URL it watches, its module, and how long its logs are kept.
 */
public class LogSetting extends Entity implements Serializable {

	/**
	 * Fixed at 1, so serialized copies stay readable after fields change; the number is not
	 * derived from the class.
	 */
	private static final long serialVersionUID = 1L;

	/** 日志类型 */
	private String logType;
	/** 模块id */
	private String moduleId;
	/** 模块名称 */
	private String moduleName;
	/** 日志名称 */
	private String logName;
	/** 操作地址 */
	private String operUrl;
	/** 启用状态：1启用，0停用 */
	private String active;
	/** 保存方式：1删除，2归档，3两者皆可 */
	private String saveType;
	/** 保存周期：1天，2周，3月，4季度，5年 */
	private String saveCycle;
	/** 保存周期对应的值 */
	private String cycleValue;
	/** 备注 */
	private String comments;
	/** 操作类型：1新增，2修改，3删除 */
	private String operateType;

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
	public String getLogName() {
		return logName;
	}
	public void setLogName(String logName) {
		this.logName = logName;
	}
	/**
	 * getLogDefineInfo trims only the URL it is given, not this stored value, so the two must
	 * match exactly; a blank URL returns null without any query.
	 */
	public String getOperUrl() {
		return operUrl;
	}
	public void setOperUrl(String operUrl) {
		this.operUrl = operUrl;
	}
	public String getActive() {
		return active;
	}
	public void setActive(String active) {
		this.active = active;
	}
	public String getSaveType() {
		return saveType;
	}
	public void setSaveType(String saveType) {
		this.saveType = saveType;
	}
	/**
	 * LogUtil.compare2Date turns this code into an expiry date: with a cycle value of 2, code "2"
	 * adds 14 days and code "4" adds 6 months; an unknown code gives no date and counts as not
	 * expired.
	 */
	public String getSaveCycle() {
		return saveCycle;
	}
	public void setSaveCycle(String saveCycle) {
		this.saveCycle = saveCycle;
	}
	public String getCycleValue() {
		return cycleValue;
	}
	public void setCycleValue(String cycleValue) {
		this.cycleValue = cycleValue;
	}
	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	public String getOperateType() {
		return operateType;
	}
	public void setOperateType(String operateType) {
		this.operateType = operateType;
	}
}
