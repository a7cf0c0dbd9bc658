/*
 * Implements log-rule handling: checking whether a request path has an active rule, and
 * validating, saving, deleting, toggling and querying rules through LogSettingCommon and Access.
 * Invalid input gives a debug message and a false or null result rather than an exception.
 */
package com.evtetec.log;

import com.evtetec.db.Access;
import com.evtetec.log.common.LogSettingCommon;
import com.evtetec.log.util.LogUtil;
import com.evtetec.log.entity.LogSetting;
import com.evtetec.util.StringUtil;

import java.util.LinkedHashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 日志规则处理实现类
 * 
 *
 */
public class LogRuleImpl implements LogRuleInterface{
	/**
	 * 序列化ID
	 */
	private static final long serialVersionUID=1L;
	
	/**
	 * 日志输出类
	 */
	private static Logger logger=Logger.getLogger(LogRuleImpl.class);
	
	/**
	 * A path counts as logged only when a rule is found and its active flag is not "0". Any other
	 * active value, null included, passes.
	 */
	public boolean isDefineLog(String operUrl,String identifier){
		if(!StringUtil.hasValue(operUrl)){
			logger.debug("操作地址为空！");
			return false;
		}
		LogSetting logSetting=LogUtil.getLogDefineInfo(operUrl, identifier);
		if(logSetting==null){
			logger.debug("未配置相应的日志规则!");
			return false;
		}else if("0".equals(logSetting.getActive())){
			logger.debug("日志规则设置为停止！");
			return false;
		}
		return true;
	}
	
	public boolean save(LogSetting logSetting,boolean isAdd){
		if(!LogSettingCommon.validate(logSetting)){
			logger.debug("数据验证失败，请检查相应数据是否符合要求！");
			return false;
		}
		
		// An update passes the rule's id, so the rule's own row is no duplicate.
		if(LogSettingCommon.checkOperUrl(logSetting.getOperUrl(),isAdd?null:logSetting.getId())){
			logger.debug("操作地址重复，请重新操作!");
			return false;
		}
		
		if(isAdd){
			// The id is assigned only after both checks pass, so a rejected add leaves the
			// object's id unchanged.
			logSetting.setId(Access.getUUID());
		}
		
		LinkedHashMap mapTablenameObjs=new LinkedHashMap(1);
		mapTablenameObjs.put("TG_HORIZON_Def",logSetting);
		
		return Access.saveObjectData(mapTablenameObjs);
	}
	
	public boolean delete(String[] ids){
		if(ids==null||ids.length==0){
			logger.debug("未获取到日志规则编号!");
			return false;
		}
		// Each entry names a rule still in use. For example, entries 2 and 5 produce a message
		// listing "2、5", and nothing is deleted.
		List lstUnDelete = LogSettingCommon.checkExistedLog(ids);
		if(!lstUnDelete.isEmpty()){
			StringBuffer strbuff = new StringBuffer();
			strbuff.append("您所选择的日志记录规则中，第 ");
			strbuff.append(lstUnDelete.get(0));
			if(lstUnDelete.size()>1){
				String splitor = "、"; 
				int len = lstUnDelete.size();
				for(int i=1; i<len; i++){
					strbuff.append(splitor);
					strbuff.append(lstUnDelete.get(i));
				}
			}
			strbuff.append(" 个在其他业务内使用，因此禁止删除。");
			logger.debug(strbuff.toString());
			return false;
		}		
		return LogSettingCommon.delete(ids);
	}
	
	public boolean shiftActiveStatus(String id,String status){
		if(!StringUtil.hasValue(id)){
			logger.debug("未获取到日志规则编号！");
			return false;
		}
		if(!StringUtil.hasValue(status)){
			logger.debug("未获取到要更新的状态！");
			return false;
		}
		// Any status other than "1" or "0" is rejected before the update is attempted.
		if(!status.equals("1")&&!status.equals("0")){
			logger.debug("更新状态的值必须是1或者0");
			return false;
		}
		return LogSettingCommon.shiftActiveStatus(id, status);
	}
	
	public List getRules(String logType,String moduleId,String logName,String operUrl){
		// The four filters pass through unchanged, and the trailing false and null are fixed on
		// every call.
		return LogSettingCommon.getRuleObject(logType, moduleId, logName, operUrl, false, null);
	}
	
	public LogSetting getRuleById(String id){
		if(!StringUtil.hasValue(id)){
			logger.debug("未获取到日志记录规则ID");
			return null;
		}
		return LogSettingCommon.getDetailObject(id);
	}
}
