/*
 * Carries one recorded statement as text fields: the id of its operation log, the statement with
 * its type, table and XML parameters, and who archived it and when.
 */
package com.evtetec.log.entity;

import com.evtetec.module.Entity;

import java.io.Serializable;

/**
 * One statement of an operation log (TG_HORIZON_SQL and its archive), its parameters kept as XML text.
 */
public class OperatorSQLLog extends Entity implements Serializable {

	/**
	 * Fixed at 1 rather than computed from the class.
	 */
	private static final long serialVersionUID = 1L;

	/** 日志总记录ID */
	private String logId;
	/** 操作类型：1 insert，2 update，3 delete */
	private String operType;
	/** 操作的表 */
	private String tableId;
	/** SQL语句 */
	private String sqllogSql;
	/** SQL参数 */
	private String sqlParameter;
	/** 创建时间 */
	private String createTime;
	/** 语句顺序 */
	private String orderNo;
	/** 备份人ID */
	private String backUserid;
	/** 备份人用户名称 */
	private String backUsername;
	/** 备份时间 */
	private String backTime;

	public String getLogId() {
		return logId;
	}
	public void setLogId(String logId) {
		this.logId = logId;
	}
	/**
	 * LogUtil.getOperType derives these codes from the first six letters of the trimmed statement
	 * and gives null for any other statement.
	 */
	public String getOperType() {
		return operType;
	}
	public void setOperType(String operType) {
		this.operType = operType;
	}
	/**
	 * LogUtil.getTableId gives this name lower-cased; for insert it reads only the text before the
	 * first "(", skipping INTO.
	 */
	public String getTableId() {
		return tableId;
	}
	public void setTableId(String tableId) {
		this.tableId = tableId;
	}
	public String getSqllogSql() {
		return sqllogSql;
	}
	public void setSqllogSql(String sqllogSql) {
		this.sqllogSql = sqllogSql;
	}
	/**
	 * LogUtil.WriteParamByXMLStyle builds this text: one p element per row, each with ps elements
	 * numbered by col from 1; it returns null for a null or empty list.
	 */
	public String getSqlParameter() {
		return sqlParameter;
	}
	public void setSqlParameter(String sqlParameter) {
		this.sqlParameter = sqlParameter;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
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
	public String getBackTime() {
		return backTime;
	}
	public void setBackTime(String backTime) {
		this.backTime = backTime;
	}
}
