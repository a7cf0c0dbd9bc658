package com.evtetec.log;

import com.evtetec.log.entity.LogSetting;

import java.util.List;

/**
 * 日志定义规则操作接口
 *
 */
public interface LogRuleInterface {
	
	/**
	 * 是否存在日志记录规则，用于保存日志之前，判断是否指定了相应的规则以及是否禁止保存日志
	 * @param operUrl 操作路径（操作地址）
	 * @param identifier 客户标识
	 * @return boolean
	 */
	public boolean isDefineLog(String operUrl,String identifier);
	
	/**
	 * 保存（添加、修改）日志规则
	 * @param logSetting 日志记录规则对象
	 * @param isAdd 是否执行添加，主要是添加前和修改前的一些不同的处理
	 * @return boolean
	 */
	public boolean save(LogSetting logSetting,boolean isAdd);
	
	/**
	 * 修改日志规则的有效（启用、停用）状态
	 * @param id 日志记录编号
	 * @param status 数据状态：1：启用；0：停用
	 * @return 是否修改成功
	 */
	public boolean shiftActiveStatus(String id,String status);
	
	/**
	 * 删除日志规则
	 * @param ids 日志定义规则的编号数组
	 * @return 是否删除成功
	 */
	public boolean delete(String[] ids);

	/**
	 * 获取日志记录规则的列表
	 * @param logType 日志记录类型
	 * @param moduleId 日志所属的业务模块编号
	 * @param logName 日志名称（日志描述）
	 * @param operUrl 相关操作地址
	 * @return 日志记录规则列表
	 */
	public List getRules(String logType,String moduleId,String logName,String operUrl);

	/**
	 * 获取日志记录规则的详细信息
	 * @param id 日志规则编号
	 * @return LogSetting 日志规则对象
	 */
	public LogSetting getRuleById(String id);
}
