/*
 * Maintains log definition rows in TG_HORIZON_Def: deleting them, switching their active flag, and
 * loading one or many with the module name joined from TS_HORIZON_Module. It also finds the active
 * definition for a request URL, checks URL uniqueness and field values before saving, and lists
 * modules. checkExistedLog reports which of a set of ids are still referenced by the operation
 * log, login log or their archive tables. Every query goes through Access with a positional
 * parameter list whose order must match the placeholders appended to the SQL.
 */
package com.evtetec.log.common;

import com.evtetec.context.Context;
import com.evtetec.db.Access;
import com.evtetec.log.util.LogUtil;
import com.evtetec.log.entity.LogSetting;
import com.evtetec.module.Pages;
import com.evtetec.util.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 日志管理配置相关类，配置时候的各种检查方法
 */
public class LogSettingCommon {

	/** 修改日志激活状态 */
	private static final String UPDATE_LOGSETTING_STATUS = "update TG_HORIZON_Def set active=? where id=?";
	
	/** 删除日志配置信息 */
	private static final String DEL_LOGSETTING = "delete from TG_HORIZON_Def where id=?";
	
	/** 根据ID来查找日志配置信息 */
	private static final String FIND_LOGSETTING = "select logdef.id, logdef.log_type,logdef.module_id,module.app_name as module_name, " 
							+ "logdef.log_name,  logdef.oper_url, logdef.active, logdef.save_type, logdef.save_cycle, "
							+ "logdef.cycle_value, logdef.comments from TG_HORIZON_Def logdef,TS_HORIZON_Module module where logdef.module_id=module.id and logdef.id=?";
	
	/**
	 * The always-true "1=1" lets getModuleObject append each optional filter as " and ..." without
	 * tracking whether a where clause has started.
	 */
	private static final String FIND_MODULE = "select id,app_name from TS_HORIZON_Module where 1=1";
	
	/** 通过请求的Url来识别已激活日志的id号 */
	private static final String FIND_LOGDEF_ID = "select id from TG_HORIZON_Def where oper_url=? and active='1'";
	
	/** 用来判断该URL是否存在或对应的id是否存在 */
	private static final String COUNT_FOR_CHECK_LOG_OPER_URL = "select id from TG_HORIZON_Def where oper_url=?";
	
	/**
	 * This and the next three queries select rows that reference a definition in the operation
	 * log, its archive, the login log and its archive; checkExistedLog only uses their row counts.
	 */
	private static final String COUNT_FOR_CHECK_OPER_LOG_ID =
		"select id from TG_HORIZON_Total where logdef_id=?";
	
	private static final String COUNT_FOR_CHECK_OPER_LOGBACK_ID =
		"select id from TG_HORIZON_Total_Archive where logdef_id=?";
	
	private static final String COUNT_FOR_CHECK_LOGIN_LOG_ID =
		"select id from TG_HORIZON_Login where logdef_id=?";
	
	private static final String COUNT_FOR_CHECK_LOGIN_LOGBACK_ID =
		"select id from TG_HORIZON_Login_Archive where logdef_id=?";
	
	/**
	 * 删除日志配置信息
	 * @param ids
	 * @return
	 */
	public static boolean delete(String[] ids){
		// Builds one single-element parameter list per id so DEL_LOGSETTING is paired with each id
		// in turn, e.g. {"a","b"} becomes [[a],[b]]; a null array throws NullPointerException
		// here.
		List lstDelConditions = new ArrayList(ids.length);
		List lstParameters = null;
		int iLen = ids.length;
		for(int i=0; i<iLen; i++){
			lstParameters = new ArrayList(1);
			lstParameters.add(ids[i]);
			lstDelConditions.add(lstParameters);
		}

		// The map pairs a single SQL statement with its list of parameter rows, the shape
		// Access.executeMultiUpdate receives.
		LinkedHashMap mapSqlParameters = new LinkedHashMap(1);
		mapSqlParameters.put(DEL_LOGSETTING, lstDelConditions);
		return Access.executeMultiUpdate(mapSqlParameters);	 	
	}
	
	/**
	 * 修改日志激活状态
	 * @param id 日志编号
	 * @param status 日志状态
	 * @return true/false
	 */
	public static boolean shiftActiveStatus(
			String id,
			String status){
		
		// Status is added before id to match "active=? where id=?"; a null argument throws on
		// trim.
		List lstConditions = new ArrayList(2);
		lstConditions.add(status.trim());
		lstConditions.add(id.trim());
		
		return Access.executeUpdate(UPDATE_LOGSETTING_STATUS,lstConditions);
	}
	
	/**
	 * 获取日志设置详细信息
	 * @param id
	 * @return
	 */
	public static LogSetting getDetailObject(
			String id){
		
		List lstConditions = new ArrayList(1);
		lstConditions.add(id);
		
		return (LogSetting)Access.getSingleObject(FIND_LOGSETTING,lstConditions,LogSetting.class);
	}
	
	/**
	 * 依规则获取日志设置信息
	 * @param logType 监控类型
	 * @param moduleId 模块编号
	 * @param logName 日志名称
	 * @param operUrl 标识
	 * @param isPage
	 * @param context
	 * @return
	 */
	public static List getRuleObject(String logType,String moduleId,String logName,String operUrl,boolean isPage,Context context){
		
		// Each optional filter appends its clause and its parameter together, keeping placeholder
		// order and parameter order aligned; blank arguments add neither.
		List lstConditions = new java.util.ArrayList();
		StringBuffer sbSql = new StringBuffer();
		
		sbSql.append("select logdef.id, logdef.log_type, logdef.module_id,module.app_name as module_name, logdef.log_name, logdef.oper_url, logdef.active,");
		sbSql.append(" logdef.save_type, logdef.save_cycle, logdef.cycle_value, logdef.comments");
		sbSql.append(" from TG_HORIZON_Def logdef ,TS_HORIZON_Module module where logdef.module_id=module.id ");
		
		if(StringUtil.hasValue(moduleId)){
			lstConditions.add(moduleId.trim());
			sbSql.append(" and logdef.module_id=?");
		}
		
		if(StringUtil.hasValue(logName)){
			// Wrapping in % makes a contains match, e.g. "login" becomes "%login%"; operUrl below
			// is matched the same way, while moduleId and logType must match exactly.
			lstConditions.add("%"+logName.trim()+"%");
			sbSql.append(" and logdef.log_name like ?");
		}
		
		if(StringUtil.hasValue(logType)){
			lstConditions.add(logType.trim());
			sbSql.append(" and logdef.log_type= ?");
		}
		
		if(StringUtil.hasValue(operUrl)){
			lstConditions.add("%"+operUrl.trim()+"%");
			sbSql.append(" and logdef.oper_url like ?");
		}
		
		// With active values of "1" and "0", descending order lists active definitions first.
		sbSql.append(" order by logdef.active desc");
		
		String sql = sbSql.toString();
		// Without paging every matching row is returned; with paging the same SQL and parameters
		// are first counted so context can build Pages, then only that page is fetched, so context
		// is needed only when isPage is true.
		if(!isPage){
			return Access.getMultiObject(sql,lstConditions,LogSetting.class);
		}else{
			Pages pages = context.getPages(Access.getRsCount(sql,lstConditions));
			return Access.getPagingObject(sql,lstConditions,pages,LogSetting.class);
		}
	}
	
	/**
	 * 通过请求的Url查找已激活日志的id
	 * @param operUrl 请求的Url 
	 * 通过该标识来识别日志的id号
	 * @return 日志ID
	 */
	public static String getLogDefId(String operUrl){
		// A null or blank URL returns null with no query; only rows with active='1' qualify, and
		// if several match, the id of the first row returned is used.
		if(StringUtil.hasValue(operUrl)){
			List lstConditions = new ArrayList(1);
			lstConditions.add(operUrl.trim());
			
			List lst = Access.getSingleList(FIND_LOGDEF_ID,lstConditions);
			if(lst!=null&&lst.size()>0){
				return (String)lst.get(0);
			}
		}
		return null;
	}
	
	/**
	 * 检查url是否已经存在。
	 * <p>添加url时，需要验证url是否存在。如果id有值，验证模式为修改再验证；</p>
	 * <p>如果id没有值，验证模式为添加再验证</p>
	 * @param operUrl：操作标识
	 * @param id：日志ID
	 * @return true(已经存在)/false(没有存在)
	 */
	public static boolean checkOperUrl(String operUrl,String id){
		// When id is given, that row is excluded, so saving an edited setting does not collide
		// with its own URL; the result is true when any other row uses the URL; a null operUrl
		// throws on trim.
		String sql = COUNT_FOR_CHECK_LOG_OPER_URL;
		List lstConditions = new ArrayList(4);
		lstConditions.add(operUrl.trim());
		
		if(StringUtil.hasValue(id)){
			sql += " and id != ?";
			lstConditions.add(id.trim());
		}
		int count = Access.getRsCount(sql, lstConditions);
		
		return count > 0;
	}
	
	/**
	 * Returns false at the first failing rule: name, type, module id, URL, save type, save cycle
	 * and cycle value are required, lengths are capped (name and URL 50, module id 32, comments
	 * 200), and type, save type and save cycle must be codes 1-4, 1-2 and 1-5.
	 */
	public static boolean validate(LogSetting logSetting){
		String logName = logSetting.getLogName();
		String logType = logSetting.getLogType();
		String moduleId = logSetting.getModuleId();
		String operUrl = logSetting.getOperUrl();
		String saveType = logSetting.getSaveType();
		String saveCycle = logSetting.getSaveCycle();
		String cycleValue = logSetting.getCycleValue();
		
		String comments = logSetting.getComments();
		String active = logSetting.getActive();

		if(!StringUtil.hasValue(logName))
			return false;
		if(logName.length() > 50)
			return false;
		if(!StringUtil.hasValue(logType))
			return false;
		if(!logType.equals("1") && !logType.equals("2") && !logType.equals("3") && !logType.equals("4"))
			return false;
		if(!StringUtil.hasValue(moduleId))
			return false;
		if(moduleId.length() > 32)
			return false;
		if(!StringUtil.hasValue(operUrl))
			return false;
		if(operUrl.length() > 50)
			return false;
		if(!StringUtil.hasValue(saveType))
			return false;
		if(!saveType.equals("1") && !saveType.equals("2"))
			return false;
		if(!StringUtil.hasValue(saveCycle))
			return false;
		if(!saveCycle.equals("1") && !saveCycle.equals("2") && !saveCycle.equals("3") 
				&& !saveCycle.equals("4") && !saveCycle.equals("5"))
			return false;
		if(!StringUtil.hasValue(cycleValue))
			return false;
		if(!LogUtil.isNumeric(cycleValue))
			return false;
		// Active and comments are optional; when present, active must be "1" or "0" and comments
		// at most 200 characters.
		if(StringUtil.hasValue(active)&&!active.equals("1") && !active.equals("0"))
			return false;
		if(StringUtil.hasValue(comments)&&comments.length() > 200)
			return false;
		return true;
	}
	
	/**
	 * @param ids 要删除的日志ID
	 * @return 该日志已经有相应信息存在，不能删除
	 */
	public static List checkExistedLog(String[] ids){
		// Returns 1-based positions within ids rather than id values, e.g. for {"x","y"} where
		// only "y" has login rows the result is [2]; the contains checks keep a position from
		// being added twice when several tables reference it.
		List lstUndo = new ArrayList();
		List list = new ArrayList(1);
		int iLen = ids.length;
		int num = 0;
		int orderNo = 0;
		for(int i=0; i<iLen; i++){
			// The parameter list is reused, so it is cleared each pass to hold only the current
			// id.
			list.clear();
			list.add(ids[i]);
			orderNo = i + 1;
			num = Access.getRsCount(COUNT_FOR_CHECK_OPER_LOG_ID, list);
			if(num>0 && !lstUndo.contains(new Integer(orderNo))){
				lstUndo.add(new Integer(orderNo));
			}
			num = Access.getRsCount(COUNT_FOR_CHECK_OPER_LOGBACK_ID, list);
			if(num>0 && !lstUndo.contains(new Integer(orderNo))){
				lstUndo.add(new Integer(orderNo));
			}
			num = Access.getRsCount(COUNT_FOR_CHECK_LOGIN_LOG_ID, list);
			if(num>0 && !lstUndo.contains(new Integer(orderNo))){
				lstUndo.add(new Integer(orderNo));
			}
			num = Access.getRsCount(COUNT_FOR_CHECK_LOGIN_LOGBACK_ID, list);
			if(num>0 && !lstUndo.contains(new Integer(orderNo))){
				lstUndo.add(new Integer(orderNo));
			}
		}
		return lstUndo;
	}
	/**
	 * 依模块查找模块列表
	 * @param moduleId 模块编号
	 * @param moduleName 模块名称
	 * @return
	 */
	public static List getModuleObject(String moduleId,String moduleName){
		
		// Filters are appended in the same order as their parameters: id exact, then name as a
		// contains match.
		String sql = FIND_MODULE;
		
		List lstConditions = new java.util.ArrayList(2);
		if(StringUtil.hasValue(moduleId)){
			sql += " and id = ?";
			lstConditions.add(moduleId.trim());
		}
		if(StringUtil.hasValue(moduleName)){
			sql += " and app_name like ?";
			lstConditions.add("%" + moduleName.trim() + "%");
		}

		return Access.getMultiList(sql,lstConditions);
	}
}
