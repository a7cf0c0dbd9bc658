/*
 * Saves one operator log entry and passes delete, backup and query requests on to
 * OperatorLogCommon. save looks up the log definition for the servlet path and identifier. It
 * fills in the module and log name from the form or view row, or from the definition. It then
 * formats the request details and builds a 17-value row for TG_HORIZON_Total. If the context
 * carries executed SQL statements, it also builds one TG_HORIZON_SQL row per recognised statement
 * and sends both inserts to Access.executeMultiUpdate in one call.
 */
package com.evtetec.log;

import com.evtetec.db.Access;
import com.evtetec.log.common.OperatorLogCommon;
import com.evtetec.log.util.LogUtil;
import com.evtetec.log.util.ParseSQLParamXMLUtil;
import com.evtetec.log.entity.BackupInfo;
import com.evtetec.log.entity.LogSetting;
import com.evtetec.module.OperatorLogContext;
import com.evtetec.log.entity.OperatorSQLLog;
import com.evtetec.log.entity.OperatorTotalLog;
import com.evtetec.util.DateUtil;
import com.evtetec.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * <p>Description:操作日志接口，提供调用操作日志的标准的API方法<br>
 *                通过此接口的方法，可以完成操作日志的新增保存，删除，查询，备份等功能。<br>
 *                在不同的业务逻辑层中，将日志定义信息存放到上下文中，在视图层的servlet或action中，<br>
 *                调用此API方法完成日志的新增保存逻辑</p>
 */
public class OperatorLogImpl implements OperatorLogInterface {

	private static Logger logger = Logger.getLogger(OperatorLogImpl.class);
	
	private static final long serialVersionUID = 1L;

	@Override
    public boolean save(OperatorLogContext logContext) {
		 
		// A null context reports failure instead of throwing.
		if(logContext == null) 
			return false;
		
		String identifier = logContext.getIdentifier();
		
		/**获取日志定义信息（包含详细定义+总体定义）*/
		LogSetting logSetting = LogUtil.getLogDefineInfo(logContext.getServletPath(), identifier);
		// With no definition for this path there is nothing to record, so the save counts as done
		// and a queued context is removed.
		if(logSetting == null)
			return true;	/**此路径下不需要进行日志记录*/
		
		/**日志基本信息准备，如果是表单或视图公用日志，则需要从上下文属性中获取相应信息*/
		String logName = null;
		String moduleId = "";
		String moduleName = "";
		String operateType = "";
		String logNameType = "";	/**日志来源类型的描述：1-自定义 2-表单 3-视图*/
		boolean isOperatedFormViewId = logContext.isFormViewLog();
		// Form and view logs take the module and log name from the database row of that form or
		// view, while the operate type comes from the context.
		if(isOperatedFormViewId){
			operateType = logContext.getOperateType();
			String formViewId = logContext.getFormViewId();
			String formViewType = logContext.getFormViewType();
			
			String sql = null;
			if("form".equals(formViewType)){
				logNameType = "2";
				sql = "select a.id as module_id, a.app_name as module_name, d.FORM_NAME from TS_HORIZON_Module a,TSR_HORIZON_Module_Design b,TF_HORIZON_TABLE c,TF_HORIZON_FORM d where a.id = b.APPID and b.TYPEID = c.id and c.id = d.TABLEID and d.id=?";
			}else if("view".equals(formViewType)){
				logNameType = "3";
				sql = "select a.id as module_id, a.app_name as module_name, c.VIEW_NAME from TS_HORIZON_Module a,TSR_HORIZON_Module_Design b,TF_HORIZON_VIEW c where a.id = b.APPID and b.TYPEID = c.id and c.id=?";
			}else {
				// Any other type value fails the save, so the writer thread retries it.
				logger.error("非预期的 表单视图类型值。属性名称：LOG_FORM_VIEW_TYPE，获得值："+formViewType);
				return false;
			}
			
			List lstConditions = new ArrayList(1);
			lstConditions.add(formViewId);
			List lstRowValues = Access.getSingleList(sql,lstConditions, identifier);
			// A null result is treated as no matching row and fails the save.
			if(lstRowValues == null){
				if("form".equals(formViewType)){
					logger.error("不存在的数据。表单ID："+formViewId+ " , SQL: "+sql);
				}else if("view".equals(formViewType)){
					logger.error("不存在的数据。视图ID："+formViewId+ " , SQL: "+sql);
				}
				return false;
			}
			moduleId = (String)lstRowValues.get(0);
			moduleName = (String)lstRowValues.get(1);
			logName = (String)lstRowValues.get(2);
			
		}else{
			// Custom logs take the name, module and operate type from the definition; the module
			// name stays empty if no module row is found.
			logNameType = "1";	/**日志来源类型的描述：1-自定义 2-表单 3-视图*/
			logName = logSetting.getLogName();
			moduleId = logSetting.getModuleId();
			operateType = logSetting.getOperateType();	/**具体的操作类型  1-新增数据  2-修改数据 3-删除数据*/
			
			String sql = "select a.app_name from ts_horizon_module a where a.id=?";
			List lstConditions = new ArrayList(1);
			lstConditions.add(moduleId);
			List lstRowValues = Access.getSingleList(sql,lstConditions, identifier);
			if(lstRowValues != null && lstRowValues.size()>0)
				moduleName = (String)lstRowValues.get(0);
			
		}
		
		// The operate type adds a suffix to the log name. For example, "X" with type "2" becomes
		// "X（更新数据）", and any other value is written into the suffix as is.
		if("1".equals(operateType)){	/**新增数据*/
			logName += "（新增数据）";
		}else if("2".equals(operateType)) {	/**修改数据*/
			logName += "（更新数据）";
		}else if("3".equals(operateType)){	/**删除数据*/
			logName += "（删除数据）";
		}else{
			logName += "（未知操作类型："+operateType+"）";
		}
		
		/**操作结果，未设置时默认为1*/
		String operResult = logContext.getOperResult();
		// Without an explicit result the entry is stored with result "1".
		if(!StringUtil.hasValue(operResult))
			operResult = "1";
		
		/**存储增加的http请求信息*/
		String brFlag = "\r\n";
		// The request text is built as CRLF-ended lines: the path first, then the resource and
		// type only when they have a value.
		String httpRequest = "路径："+logContext.getServletPath() + brFlag;
		/**请求的资源，超过50个字符则需要换行*/
		String resource = logContext.getHttpRequestResource();
		if(StringUtil.hasValue(resource)){
				StringBuffer sb = new StringBuffer(resource);
				httpRequest +=" 资源：";
				if(resource.length()>50){
					int iLen = resource.length();
					// Each break adds two characters, so later offsets fall earlier in the
					// original text; a 120-character value splits into pieces of 50, 48 and 22
					// characters.
					for(int i=0; i<iLen/50; i++){
						sb.insert((i+1)*50, brFlag);
					}
					httpRequest +=sb.toString();
				}else{
					httpRequest +=resource;
				}
				httpRequest += brFlag;
		}

		/**http请求的类型，如：GET/POST*/
		String reqType = logContext.getHttpRequestType();
		if(StringUtil.hasValue(reqType))
		    httpRequest += " 类型："+reqType + brFlag;

		// The id is made before the SQL rows so that each one can carry it as log_id.
		String totalLogId = Access.getUUID();	/**产生操作日志总记录编号*/		
		
		/**超过50个字符，则需要换行*/
		String userAgent = logContext.getUserAgent();
		// A user agent of 50 characters or fewer only gets a trailing CRLF, a longer one is
		// wrapped like the resource, and an empty or null value is stored unchanged.
		if(StringUtil.hasValue(userAgent)){
			StringBuffer sb = new StringBuffer(userAgent);
			if(userAgent.length()>50){
				userAgent = "";
				int iLen = logContext.getUserAgent().length();
				for(int i=0; i<iLen/50; i++){
					sb.insert((i+1)*50, brFlag);
				}
				userAgent +=sb.toString();
			}
			userAgent += brFlag;
		}
		
		/******************************************	 
		 * 准备操作日志总记录语句
		 * 表结构
		 *  TG_HORIZON_Total
		 * 	id,              --整个操作日志记录的UUID记录编号
		 *	logdef_id,       --日志定义的编号
		 *	user_id,		 --操作用户编号	
		 *	user_name,       --操作用户姓名
		 *  dept_name,       --部门名称
		 * 	ip，             --操作用户的IP
		 *	oper_time,       --日志操作执行时间
		 *	oper_result,     --操作结果
		 *	http_request,    --请求的路径
		 * 	http_bytes,      --请求和发送出去的总的字节数
		 * 	http_referrer,   --记录HTTP请求发起的地址
		 * 	user_agent,      --用户代理
		 *  Module_Id,       --所属模块Id
		 *  Module_Name,     --所属模块名称 
		 *  Log_Name,        --日志名称
		 *  Log_Name_Type,   --日志来源类型的描述：1-自定义 2-表单 3-视图
		 *  Operate_Type     --具体的操作类型  1-新增数据  2-修改数据 3-删除数据
		 */
		List lstTotalLog = new ArrayList(17);
		// The values must follow the column order of ADD_TOTALLOG, 17 in all.
		lstTotalLog.add(totalLogId);
		lstTotalLog.add(logSetting.getId());
		lstTotalLog.add(logContext.getUserId());
		lstTotalLog.add(logContext.getUserName());
		lstTotalLog.add(logContext.getDeptName());
		lstTotalLog.add(logContext.getIp());
		lstTotalLog.add(logContext.getOperTime());
		lstTotalLog.add(operResult);
		lstTotalLog.add(httpRequest);
		lstTotalLog.add(logContext.getSendReceviceBytes());
		lstTotalLog.add(logContext.getHttpReferrerURL());
		lstTotalLog.add(userAgent);
		lstTotalLog.add(moduleId);
		lstTotalLog.add(moduleName);
		lstTotalLog.add(logName);
		lstTotalLog.add(logNameType);
		lstTotalLog.add(operateType);
		String ADD_TOTALLOG = "insert into TG_HORIZON_Total(id,logdef_id,user_id,user_name,dept_name,ip,oper_time,oper_result,http_request,http_bytes,http_referrer,user_agent,Module_Id,Module_Name,Log_Name,Log_Name_Type,Operate_Type) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)" ;		
		
		/**获取记录的增删改等操作SQL语句*/
		LinkedHashMap mapSqlParameters = logContext.getMapSqlParameters();
		// Without recorded statements only the total row is inserted, in a single update.
		if(mapSqlParameters==null || mapSqlParameters.isEmpty()){	/**只有单独的记录日志执行语句，没有增删改SQL语句*/
		    return Access.executeUpdate(ADD_TOTALLOG, lstTotalLog, identifier);
		}else{	/**包含有增删改SQL语句，则需要一块进行保存*/
	        /**************************************
			 * 准备操作日志SQL记录语句
			 * 表结构
			 *	TG_HORIZON_SQL
			 *	id,                  --日志SQL语句记录的UUID记录编号
			 *	log_id,              --日志总记录编号
			 *	oper_type,           --操作类型
			 *	table_id,            --操作的表编号
			 * 	SQLLOG_SQL,          --与日志记录关联的SQL语句,存放完整的SQL语句
			 * 	sql_parameter,       --与日志记录关联的SQL语句的参数信息
			 * 	create_time，        --日志创建时间
			 * 	order_no，           --顺序号
			 */
		    int sqlOrderNo = 0;	/**从0开始，每加一就是一个顺序号*/
		    // Each map key is an executed SQL string and its value is that statement's parameter
		    // list.
		    List lstSQLLog = new ArrayList(mapSqlParameters.size());	
		    Iterator it = mapSqlParameters.keySet().iterator();
		    while(it.hasNext()){
		    	/**正在执行的SQL语句*/
		    	String strSQL = (String)it.next();

		    	/**获得操作类型，如insert,update,delete等*/
		    	String operType = LogUtil.getOperType(strSQL);
		    	// Statements whose operate type or table id cannot be found are skipped and use no
		    	// order number, so the stored numbers stay contiguous.
		    	if(!StringUtil.hasValue(operType))
		    		continue;
		    	
		    	/**获得操作所涉及的表编号*/
		    	String tableId = LogUtil.getTableId(strSQL);
		    	if(!StringUtil.hasValue(tableId))
		    		continue;
		    	
		    	/**获得SQL语句执行时的参数*/
		    	List rowsParameters = (List)mapSqlParameters.get(strSQL);
		    	
		    	List sqlLogList = new ArrayList(8);
		    	sqlLogList.add(Access.getUUID());
		    	sqlLogList.add(totalLogId);
		    	sqlLogList.add(operType);
		    	sqlLogList.add(tableId);
		    	sqlLogList.add(strSQL);
		    	sqlLogList.add(ParseSQLParamXMLUtil.WriteParamByXMLStyle(rowsParameters));
		    	sqlLogList.add(DateUtil.getNow());
		    	// order_no is one-based and stored as text; the first kept statement gets "1", the
		    	// second "2".
		    	sqlLogList.add(String.valueOf(sqlOrderNo+1));
		    	lstSQLLog.add(sqlLogList);
		    	sqlOrderNo++;
		    	
		    }

		    /**********************************
			 * 保存操作日志总记录和SQL记录
			 */
			List lstLog = new ArrayList(1);
		    // The total row is wrapped in a one-element list so that both map values are lists of
		    // parameter rows.
		    lstLog.add(lstTotalLog);
			String ADD_SQLLOG = "insert into TG_HORIZON_SQL(id,log_id,oper_type,table_id,SQLLOG_SQL,sql_parameter,create_time,order_no) values(?,?,?,?,?,?,?,?)";

			// A LinkedHashMap keeps insertion order, so the total insert comes before the SQL-row
			// inserts in the map passed on.
			LinkedHashMap mapOperatorLog = new LinkedHashMap(2);
			mapOperatorLog.put(ADD_TOTALLOG, lstLog);
			mapOperatorLog.put(ADD_SQLLOG, lstSQLLog);
			
		    return Access.executeMultiUpdate(mapOperatorLog, identifier);
		}
	}

	/**
	 * 删除操作日志记录，在参数中输入需要的日志记录编号。
	 */
	@Override
    public boolean delete(String[] ids) {
		// A null or empty id array is rejected before any deletion.
		if(ids == null || ids.length == 0){
			logger.debug("未获得操作日志编号数组！");
			return false;
		}
		return OperatorLogCommon.externalDel(ids);
	}

	/**
	 * 备份操作日志记录，在参数中输入需要的日志记录编号
	 */
	@Override
    public boolean backup(String[] ids,BackupInfo backupInfo) {
		if(ids == null || ids.length == 0){
			logger.debug("未获得操作日志编号数组！");
			return false;
		}
		/**验证备份人信息和时间信息*/
		else if(!LogUtil.validateBackupInfo(backupInfo)) {
			logger.debug("备份信息不符合要求，请设置备份人id，备份人名称，备份时间！");
			return false;
		}
		
		return OperatorLogCommon.externalBackup(ids,backupInfo);
	}
	
	/**
	 * 备份所有的操作日志记录。
	 * @param backupInfo 备份人信息
	 */
	@Override
    public boolean backupAll(BackupInfo backupInfo) {
		
		/**验证备份人信息和时间信息*/
		if(!LogUtil.validateBackupInfo(backupInfo)) {
			logger.debug("备份信息不符合要求，请设置备份人id，备份人名称，备份时间！");
			return false;
		}
		
		return OperatorLogCommon.externalBackup(backupInfo);
		
	}
	
	/**
	 * 通过查询条件获得操作日志总记录列表。
	 */
	@Override
    public List getLogs(String logName, String userId, String userName, String moduleId,
			String logType, String operatorTimeBegin, String operatorTimeEnd,
			String saveType, boolean isOverdue) {
		// The arguments are passed in a different order, with logName seventh; the fixed false and
		// null fill the helper's extra parameters.
		return OperatorLogCommon.getLogObject(userId, userName, moduleId, logType, operatorTimeBegin, operatorTimeEnd, logName, saveType, false,null,isOverdue);
	}

	/**
	 * 通过日志记录编号，获得日志记录详细信息
	 */
	@Override
    public OperatorTotalLog getLogById(String id) {
		// A blank id returns null without a query.
		if(!StringUtil.hasValue(id)){
			logger.debug("未获得操作日志编号");
			return null;
		}
		return OperatorLogCommon.getLogDetailObject(id);
	}

	/**
	 * 通过日志编号和所操作的表编号，查询符合条件的日志的SQL语句信息
	 */
	@Override
    public List getSQLLogs(String logId, String tableId) {
		// No argument check is made here; the ids go straight to the helper with a null third
		// argument.
		return OperatorLogCommon.getSQLLogObject(logId, tableId,null);
	}

	/**
	 * 通过日志的SQL语句编号，得到此编号对应的SQL语句的详细信息
	 */
	@Override
    public OperatorSQLLog getSQLLogById(String id) {
		// A blank id returns null without a query.
		if(!StringUtil.hasValue(id)){
			logger.debug("未获得操作日志SQL语句编号");
			return null;
		}
		return OperatorLogCommon.getSQLLogDetail(id);
	}
	
}
