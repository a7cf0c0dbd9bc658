/*
 * Supports an operation log: it loads the log setting row for a request URL, classifies an SQL
 * statement as insert, update or delete by its first six characters, pulls out the statement's
 * target table, and checks whether a record's retention period has run out. getTableId relies on
 * getOperType and, for inserts, on getInsertTable, so all three share the codes "1", "2" and "3".
 * Other helpers build the error text for log entries that cannot be deleted or archived, check
 * backup details, and bound query dates and page ends. WriteParamByXMLStyle writes SQL parameter
 * lists as XML, with values escaped by ParseSQLParamXMLUtil.escapeXml.
 */
package com.evtetec.log.util;

import com.evtetec.context.Context;
import com.evtetec.context.ContextFactory;
import com.evtetec.context.ContextFactoryProxy;
import com.evtetec.context.ContextSetter;
import com.evtetec.db.Access;
import com.evtetec.log.entity.BackupInfo;
import com.evtetec.log.entity.LogSetting;
import com.evtetec.module.Pages;
import com.evtetec.tenant.HzTenantInfo;
import com.evtetec.util.DateUtil;
import com.evtetec.util.StringUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogUtil {

	private static final long serialVersionUID = 1L;

	/**
	 * Each of these is compared with the first six lowercased characters of a statement, so each
	 * must be exactly six letters long.
	 */
	private static final String logType_INSERT = "insert";
	private static final String logType_UPDATE = "update";
	private static final String logType_DELETE = "delete";
	
	/**
	 * compare2Date parses the creation time text with this pattern.
	 */
	private static final String dateFormat = "yyyy-MM-dd HH:mm:ss";
	
	//根据不同的周期来计算到期时间
	private static final String savecycle_day     = "1";
	private static final String savecycle_week = "2";
	private static final String savecycle_month = "3";
	private static final String savecycle_quarter = "4";
	private static final String savecycle_year = "5";
	
	private static final String xmlHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	public static final String LOGIN_TYPE_LOGIN = "1";
	public static final String LOGIN_TYPE_LOGOUT = "2";
	public static final String LOGIN_RESULT_SUCCESS = "1";
	public static final String LOGIN_RESULT_FAILURE = "0";
	
	/**
	 * 根据URL获取日志配置信息
	 * @param operUrl
	 * @return
	 */
	public static LogSetting getLogDefineInfo(String operUrl){
		// A null or empty URL returns null before any query; otherwise the trimmed URL is the
		// single bound parameter.
		if(!StringUtil.hasValue(operUrl))
			return null;
		
		List lstParmer = new ArrayList(1);
		lstParmer.add(operUrl.trim());
		
		String strSQL = "select * from TG_HORIZON_Def where oper_url=?";
		
		Context ctx = ContextFactory.getContext();
		// The tenant code of the current context is passed as the last argument of
		// Access.getSingleObject, while the two-argument overload passes the caller's identifier
		// in that place.
		return (LogSetting) Access.getSingleObject(strSQL, lstParmer, LogSetting.class, HzTenantInfo.newInstance().getTenantCode(ctx));
	}
	
	/**
	 * 根据URL获取日志配置信息
	 * @param operUrl
	 * @param identifier
	 * @return
	 */
	public static LogSetting getLogDefineInfo(String operUrl, String identifier){
		if(!StringUtil.hasValue(operUrl))
			return null;
		
		List lstParmer = new ArrayList(1);
		lstParmer.add(operUrl.trim());
		
		String strSQL = "select * from TG_HORIZON_Def where oper_url=?";
		
		return (LogSetting) Access.getSingleObject(strSQL, lstParmer, LogSetting.class, identifier);
	}
	
	/**
	 * 根据SQL语句获取操作类型
	 * @param strSQL
	 * @return
	 */
	public static String getOperType(String strSQL){
		// Only text longer than six characters after trimming is classified, so the substring
		// below stays in range; "insert into t" gives "insert" and code "1".
		if(!StringUtil.hasValue(strSQL) || strSQL.trim().length() <=6)
			return null;
		
		String operType = strSQL.toLowerCase().trim().substring(0,6);
		if(operType.equals(logType_INSERT))
			return "1";
		if(operType.equals(logType_UPDATE))
			return "2";
		if(operType.equals(logType_DELETE))
			return "3";
		
		return null;
	}
	
	/**
	 * 根据SQL语句获取表名
	 * @param strSQL
	 * @return
	 */
	public static String getTableId(String strSQL){
		String operType = getOperType(strSQL.toLowerCase());
		// A statement that is not an insert, update or delete returns null before any splitting.
		if(!StringUtil.hasValue(operType))
			return null;
		
		// This splits on runs of blanks. For update the table is token 1 ("update t set ..."), and
		// for delete it is token 2 ("delete from t ...").
		String []tableId = strSQL.toLowerCase().trim().split("\\s+");
		// Fewer than three tokens, as in "delete t", gives null for every type.
		if(tableId!=null && tableId.length >2)
		{
			// Inserts are parsed separately because the table name can touch a parenthesis with no
			// blank between them, as in "insert into t(a)".
			if(operType.equals("1"))
				return getInsertTable(strSQL) ;
			if(operType.equals("2"))
				return tableId[1];
			if(operType.equals("3"))
				return tableId[2];
		}
		
		return null;
	}
	
	/**
	 * 判断是否可以删除
	 * @param strOverdue
	 * @return
	 */
	public static boolean isOverdue(String strOverdue){
		// Only the exact string "1" counts as overdue; null, empty and any other value give false.
		if(StringUtil.hasValue(strOverdue) && strOverdue.equals("1"))
			return true;
		
		return false;
	}
	
	/**
	 * 判断创建时间加上保存周期后，当前时间是否已到期
	 * @param createDate
	 * @param cycleValue
	 * @param saveCycle
	 * @return
	 */
	public static boolean compare2Date(String createDate,int cycleValue,String saveCycle){
		boolean isOk = false;
		
		Date dCreateDate = DateUtil.getDate(createDate, dateFormat);
		Date dCurrentDate = new Date();
		Date afterDate=null;
		
		// With saveCycle "2" and cycleValue 3 the deadline is 21 days after creation; with "4" and
		// 2 it is six months after creation; any code other than "1" to "5" leaves afterDate null
		// and the result false.
		if(saveCycle.equals(LogUtil.savecycle_day))//天
		 afterDate = DateUtil.addDateDay(dCreateDate, cycleValue);
		else if(saveCycle.equals(LogUtil.savecycle_week))//周
		 afterDate = DateUtil.addDateDay(dCreateDate, cycleValue*7);
		else if(saveCycle.equals(LogUtil.savecycle_month))//月
		 afterDate = DateUtil.addDateMonth(dCreateDate, cycleValue);
		else if(saveCycle.equals(LogUtil.savecycle_quarter))//季度
		 afterDate = DateUtil.addDateMonth(dCreateDate, cycleValue*3);
		else if(saveCycle.equals(LogUtil.savecycle_year))//年
		 afterDate = DateUtil.addDateYear(dCreateDate, cycleValue);
		
		if(afterDate!=null){
			// This is the difference in whole seconds between now and the deadline; zero or more
			// means the deadline has been reached, so an entry expires exactly at its deadline.
			int iSubstract = (int)((dCurrentDate.getTime()-afterDate.getTime())/1000);
			if(iSubstract>=0)
				isOk = true;
		}else 
			isOk = false;//清理方式不对
		
		return isOk;
	}
	
	/**
	 * 获取错误信息 
	 * @param lstUndo  01,02,03 
	 * @return
	 */
	public static String getErrorMessage(List lstUndo, String operType){

		StringBuffer sb = new StringBuffer();
		
		sb.append("您所选择的日志中，第 ");
		// lstUndo must hold at least one entry because get(0) is read without a check; the entries
		// 1 and 3 give "第 1、3".
		sb.append(lstUndo.get(0));
		if(lstUndo.size()>1){
    		String splitor = "、";
    		int len = lstUndo.size();
    		for(int i=1;i<len;i++){
    			sb.append(splitor);
    			sb.append( lstUndo.get(i));
    		}
		}
		
		// Any operType other than "1" selects the archive wording.
		if(operType.equals("1"))//删除
			sb.append(" 个不符合删除规则，目前不允许直接删除。");
		else
			sb.append(" 个不符合归档规则，目前不允许归档。");
		
		return sb.toString();
	}
	
	/**
	 * 判断备份信息是否完整
	 * @return
	 * true: 完整
	 * false：不完整
	 */
	public static boolean validateBackupInfo(BackupInfo backupInfo){
		
		if(backupInfo == null)
			return false;
		
		// User id, user name and backup time must each have a value; the first missing one ends
		// the check with false.
		if(!StringUtil.hasValue(backupInfo.getBackUserid()))
			return false;
		
		if(!StringUtil.hasValue(backupInfo.getBackUsername()))
			return false;
		
		if(!StringUtil.hasValue(backupInfo.getBackTime()))
			return false;
		
		return true;
	}
	
	/**
	 *正则表达式判断字符串是否是数字
	 */
	public static boolean isNumeric(String str){
	           // The star also accepts zero digits, so an empty string counts as numeric, while
	           // signs and decimal points do not.
	           Pattern pattern = Pattern.compile("[0-9]*");
	           Matcher isNum = pattern.matcher(str);
	           if( !isNum.matches() ){
	               return false;
	           }
	           return true;
	 }
	
	public static ContextSetter getContextSetter(){
		
		ContextSetter cnxtSetter = ContextFactoryProxy.getAbstractContext();
		
		// The setter is reset on every call, so the caller gets it without values set earlier.
		cnxtSetter.reset();
		
		return cnxtSetter;
	}
	
	/**
	 * 获取INSERT语句的表名
	 * @param value
	 * @return
	 */
	private static String getInsertTable(String value){
		// Only the text before the first "(", if any, is used, so "insert into t(a,b)" becomes
		// "insert into t", which gives "t". The same works without INTO: "insert t(a)" gives "t".
		int iPosition = value.indexOf("(");
		String preInsert = (iPosition < 0 ? value : value.substring(0, iPosition)).trim();
		String []tableId = preInsert.toLowerCase().split("\\s+");
		// Index 1 holds either INTO or the table itself; "insert into t" splits into three tokens
		// and gives "t".
		String secValue = tableId[1];
		if(secValue.equals("into"))
			return tableId[2];
		
		return tableId[1];
	}
	
	public static int getPageEndOrderNo(Pages pages){
		// With page size 10, page 2 and 25 records the end is 20; on page 3 the product 30 is
		// capped at 25.
		int number =pages.getPageSize()*pages.getPage();
		if(number<pages.getTotalRecordNumber())
			return number;
		else 
			return pages.getTotalRecordNumber();
		
	}
	
	
	public static String getSQLDate(String queryDate,boolean isBeginDate){
		boolean hasStartDate=StringUtil.hasValue(queryDate);
		
		if(hasStartDate){
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Date eDate = null;
			if(hasStartDate){
				try {
		            eDate=df.parse(queryDate);

		        } catch (ParseException e) {
		            e.printStackTrace();
		            // Text that is no date is returned unchanged, like empty input.
		            return queryDate;
		        }
				
				Calendar c = Calendar.getInstance();
			    c.setTime(eDate);
			    // The day after the given date serves as an exclusive upper bound when this is an
			    // end date.
			    c.add(Calendar.DATE, 1);

			    // A begin date keeps its own day at midnight, while an end date moves to midnight
			    // of the next day, so a range covers the whole of its last day.
			    if(isBeginDate){
			    	return queryDate.trim()+" 00:00:00";
			    }else{
			    	return df.format(c.getTime())+" 00:00:00";
			    }
		    }else{
		    	return queryDate;
		    }
		}else{
			return queryDate;
		}
	}

	/**
	 * List<Object>类型的数据组装成XML文本信息，方便日志记录
	 * 
	 * @param parameter
	 * @return
	 */
	public static String WriteParamByXMLStyle(List<Object> parameter) {
		// Null or empty input gives null rather than an empty document.
		if (parameter == null || parameter.isEmpty())
			return null;
		StringBuffer sb = new StringBuffer();
		sb.append(xmlHeader);
		sb.append("<sql-param>");
		// Only the first element decides the layout: if it is a List, every element is cast to
		// List as one batch row.
		if (parameter.get(0) instanceof List) {
			// 当前为批量插入、更新、删除
			int len = parameter.size();
			for (int i = 0; i < len; i++) {
				List parameters = (List) parameter.get(i);
				sb.append("<p index=\"");
				sb.append(String.valueOf(i + 1));
				sb.append("\"");
				sb.append(">");
				// A null or empty row still writes an empty p element, so indexes stay matched to
				// batch positions.
				if (parameters != null && parameters.size() > 0) {
					sb.append(getSqlParameter(parameters));
				}
				sb.append("</p>");
			}
		} else {
			// 为单行执行
			sb.append("<p index=\"1\">");
			// A single row holding a and 5 becomes one p element with index 1, containing a ps
			// element with col 1 and text a and another with col 2 and text 5.
			sb.append(getSqlParameter(parameter));
			sb.append("</p>");
		}
		sb.append("</sql-param>");
		return sb.toString();
	}

	/**
	 * 将一组或一次的SQL参数进行加工整理
	 * 
	 * @param lstSqlParameters
	 * @return
	 */
	private static String getSqlParameter(List lstSqlParameters) {
		StringBuffer sb = new StringBuffer();
		int len = lstSqlParameters.size();
		for (int i = 0; i < len; i++) {
			// String.valueOf turns a null parameter into the text "null", so once written it
			// cannot be told apart from that string.
			String param = String.valueOf(lstSqlParameters.get(i));
			sb.append("<ps col=\"");
			sb.append(String.valueOf(i + 1));
			sb.append("\"");
			sb.append(">");
			// Escaping keeps values that contain an ampersand or angle bracket from breaking the
			// document that ReadParamXML parses.
			sb.append(ParseSQLParamXMLUtil.escapeXml(param));
			sb.append("</ps>");
		}
		return sb.toString();
	}
}
