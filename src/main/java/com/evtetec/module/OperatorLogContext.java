/*
 * Holds one request's operation-log data: plain string fields for the user, the HTTP request and
 * the form or view it touched, plus an insertion-ordered map from each SQL statement to its
 * parameter rows. Callers fill the fields through the setters and may feed statements through
 * putOperateSqlAndParameters several times per request. Whatever saves the log later reads the
 * accumulated map through getMapSqlParameters. Every field starts null, the flag false and the map
 * empty, so a context nothing was put into yields an empty map, never null.
 */
package com.evtetec.module;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The operation log's record of one request: who sent it, what was asked, and the SQL statements it ran
 * with their parameter rows, in the order they ran.
 */
public class OperatorLogContext {

	/** 用户ID */
	private String userId;
	/** 用户名称 */
	private String userName;
	/** 部门名称 */
	private String deptName;
	/** 操作时间 */
	private String operTime;
	/** HTTP请求类型，如GET/POST */
	private String httpRequestType;
	/** 请求路径 */
	private String servletPath;
	/** 请求URI */
	private String httpReferrerURL;
	/** 请求的资源（查询串） */
	private String httpRequestResource;
	/** 请求字节数 */
	private String sendReceviceBytes;
	/** 客户端IP */
	private String ip;
	/** 用户代理 */
	private String userAgent;
	/** 客户标识（租户代码） */
	private String identifier;
	/** 操作结果 */
	private String operResult;
	/** 表单或视图ID */
	private String formViewId;
	/** 表单视图类型：form/view */
	private String formViewType;
	/** 操作类型：1新增，2修改，3删除 */
	private String operateType;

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
	public String getDeptName() {
		return deptName;
	}
	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}
	public String getOperTime() {
		return operTime;
	}
	public void setOperTime(String operTime) {
		this.operTime = operTime;
	}
	public String getHttpRequestType() {
		return httpRequestType;
	}
	public void setHttpRequestType(String httpRequestType) {
		this.httpRequestType = httpRequestType;
	}
	public String getServletPath() {
		return servletPath;
	}
	public void setServletPath(String servletPath) {
		this.servletPath = servletPath;
	}
	public String getHttpReferrerURL() {
		return httpReferrerURL;
	}
	public void setHttpReferrerURL(String httpReferrerURL) {
		this.httpReferrerURL = httpReferrerURL;
	}
	public String getHttpRequestResource() {
		return httpRequestResource;
	}
	public void setHttpRequestResource(String httpRequestResource) {
		this.httpRequestResource = httpRequestResource;
	}
	public String getSendReceviceBytes() {
		return sendReceviceBytes;
	}
	public void setSendReceviceBytes(String sendReceviceBytes) {
		this.sendReceviceBytes = sendReceviceBytes;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getUserAgent() {
		return userAgent;
	}
	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}
	public String getIdentifier() {
		return identifier;
	}
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
	public String getOperResult() {
		return operResult;
	}
	public void setOperResult(String operResult) {
		this.operResult = operResult;
	}
	public String getFormViewId() {
		return formViewId;
	}
	public void setFormViewId(String formViewId) {
		this.formViewId = formViewId;
	}
	public String getFormViewType() {
		return formViewType;
	}
	public void setFormViewType(String formViewType) {
		this.formViewType = formViewType;
	}
	public String getOperateType() {
		return operateType;
	}
	public void setOperateType(String operateType) {
		this.operateType = operateType;
	}

	/** 是否表单或视图公用日志 */
	private boolean formViewLog;

	/** SQL语句及其参数，按执行顺序 */
	private LinkedHashMap mapSqlParameters = new LinkedHashMap();

	public boolean isFormViewLog() {
		return formViewLog;
	}
	public void setFormViewLog(boolean formViewLog) {
		this.formViewLog = formViewLog;
	}

	/**
	 * Adds statement -> parameter rows in call order; a null map adds nothing. Rows that come as
	 * another collection are kept as a list, the form the log's save reads.
	 */
	public void putOperateSqlAndParameters(Map mapSqlAndParameters) {
		if (mapSqlAndParameters == null)
			return;
		// Iterates in the passed map's own key order, so only an ordered map such as a
		// LinkedHashMap gives a defined order within one call; order across calls follows call
		// order.
		for (Object key : mapSqlAndParameters.keySet()) {
			Object rows = mapSqlAndParameters.get(key);
			// A statement already stored keeps its first position and only its rows are replaced:
			// putting {A: r1}, then {B: r2, A: r3} leaves A then B, with A holding r3. A List is
			// stored as the same object, so later changes by the caller show here; any other
			// collection is copied, and null or non-collection values are stored as given.
			mapSqlParameters.put(key, rows instanceof Collection && !(rows instanceof List) ? new ArrayList((Collection) rows) : rows);
		}
	}
	/**
	 * Returns the live map, not a copy, so changes made through it alter what this context holds.
	 */
	public LinkedHashMap getMapSqlParameters() {
		return mapSqlParameters;
	}
}
