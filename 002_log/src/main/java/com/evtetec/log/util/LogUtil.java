package com.evtetec.log.util;

import com.evtetec.util.DateUtil;
import com.evtetec.util.StringUtil;

import java.util.Date;
import java.util.List;

public class LogUtil {

	private static final String logType_INSERT = "insert";
	private static final String logType_UPDATE = "update";
	private static final String logType_DELETE = "delete";

	private static final String dateFormat = "yyyy-MM-dd HH:mm:ss";

	private static final String savecycle_day = "1";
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
	 * lstUndo must hold at least one item, and the items are joined with "、". For example, [3, 5]
	 * gives "第 3、5 个…". An operType of "1" selects the delete message; any other value selects the
	 * archive message.
	 */
	public static String getErrorMessage(List<Object> lstUndo, String operType) {
		StringBuffer sb = new StringBuffer();
		sb.append("您所选择的日志中，第 ");
		sb.append(lstUndo.get(0));
		if (lstUndo.size() > 1) {
			String splitor = "、";
			int len = lstUndo.size();
			for (int i = 1; i < len; i++) {
				sb.append(splitor);
				sb.append(lstUndo.get(i));
			}
		}
		if (operType.equals("1")) {
			// 删除
			sb.append(" 个不符合删除规则，目前不允许直接删除。");
		} else {
			// 归档
			sb.append(" 个不符合归档规则，目前不允许归档。");
		}
		return sb.toString();
	}

	/**
	 * 比较保存日志周期与日志创建日期比较
	 * 
	 * @param createDate
	 * @param cycleValue
	 * @param saveCycle
	 * @return
	 */
	public static boolean compare2Date(String createDate, int cycleValue,
			String saveCycle) {
		boolean isOk = false;// 默认在保存日志周期内
		Date dCreateDate = DateUtil.getDate(createDate, dateFormat);
		Date dCurrentDate = new Date();
		Date afterDate = null;
		// Only saveCycle values "1" to "5" (day, week, month, quarter, year) are handled. Any
		// other value leaves afterDate null, so the method returns false. For example, saveCycle
		// "2" with cycleValue 2 adds 14 days.
		if (saveCycle.equals(savecycle_day)) {
			// 天
			afterDate = DateUtil.addDateDay(dCreateDate, cycleValue);
		} else if (saveCycle.equals(savecycle_week)) {
			// 周
			afterDate = DateUtil.addDateDay(dCreateDate, cycleValue * 7);
		} else if (saveCycle.equals(savecycle_month)) {
			// 月
			afterDate = DateUtil.addDateMonth(dCreateDate, cycleValue);
		} else if (saveCycle.equals(savecycle_quarter)) {
			// 季度
			afterDate = DateUtil.addDateMonth(dCreateDate, cycleValue * 3);
		} else if (saveCycle.equals(savecycle_year)) {
			// 年
			afterDate = DateUtil.addDateYear(dCreateDate, cycleValue);
		}
		if (afterDate != null) {
			// The difference is in whole seconds, so the result is true from the exact moment the
			// period ends.
			int iSubstract = (int) ((dCurrentDate.getTime() - afterDate
					.getTime()) / 1000);
			if (iSubstract >= 0) {
				// 已经超过保存日志周期，可以删除、归档等操作
				isOk = true;
			}
		}
		return isOk;
	}

	/**
	 * 获取SQL操作类型
	 * 
	 * @param strSQL
	 * @return
	 */
	public static String getOperType(String strSQL) {
		// The trimmed text must be longer than six characters, so a bare "insert" returns null.
		// Its first six lowercase characters map insert, update and delete to "1", "2" and "3";
		// anything else gives null.
		if (StringUtil.hasValue(strSQL) && strSQL.trim().length() > 6) {
			String operType = strSQL.toLowerCase().trim().substring(0, 6);
			if (operType.equals(logType_INSERT)) {
				return "1";
			}
			if (operType.equals(logType_UPDATE)) {
				return "2";
			}
			if (operType.equals(logType_DELETE)) {
				return "3";
			}
		}
		return null;
	}

	/**
	 * 获取表的英文
	 * 
	 * @param strSQL
	 * @return
	 */
	public static String getTableId(String strSQL) {
		String operType = getOperType(strSQL.toLowerCase());
		if (!StringUtil.hasValue(operType))
			return null;
		// Tokens are split on single spaces. Update takes the second token and delete takes the
		// third. For example, "delete from t_log where …" gives "t_log".
		String tableId[] = strSQL.toLowerCase().split(" ");
		if (tableId != null && tableId.length > 2) {
			if (operType.equals("1")) {
				// insert
				return getInsertTable(strSQL);
			} else if (operType.equals("2")) {
				// update
				return tableId[1];
			} else if (operType.equals("3")) {
				// delete
				return tableId[2];
			}
		}
		return null;
	}

	/**
	 * 获取insert语句中的表ID值
	 * 
	 * @param value
	 * @return
	 */
	private static String getInsertTable(String value) {
		// Uses only the text before the first "(", and works with or without INTO. For example,
		// "insert into t_log (a) values (?)" gives "t_log".
		int iPosition = value.indexOf("(");
		String preInsert = value.substring(0, iPosition).trim();
		String tableId[] = preInsert.toLowerCase().split(" ");
		String secValue = tableId[1];
		if (secValue.equals("into")) {
			return tableId[2];
		} else {
			return tableId[1];
		}
	}

	/**
	 * List<Object>类型的数据组装成XML文本信息，方便日志记录
	 * 
	 * @param parameter
	 * @return
	 */
	public static String WriteParamByXMLStyle(List<Object> parameter) {
		List<Object> lstParam = parameter;
		if (lstParam == null || lstParam.isEmpty())
			return null;
		StringBuffer sb = new StringBuffer();
		sb.append(xmlHeader);
		sb.append("<sql-param>");
		// The type of the first element alone decides batch or single-row output. In a batch, a
		// null or empty row gives an empty <p>.
		if (lstParam.get(0) instanceof java.util.List) {
			// 当前为批量插入、更新、删除
			int len = lstParam.size();
			for (int i = 0; i < len; i++) {
				List parameters = (List) lstParam.get(i);
				sb.append("<p index=\"");
				sb.append(String.valueOf(i + 1));
				sb.append("\"");
				sb.append(">");
				if (parameters != null && parameters.size() > 0) {
					sb.append(getSqlParameter(parameters));
				}
				sb.append("</p>");
			}
		} else {
			// 为单行执行
			sb.append("<p index=\"1\">");
			sb.append(getSqlParameter(lstParam));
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
			// Columns are numbered from 1, and a null value is written as "null".
			String param = String.valueOf(lstSqlParameters.get(i));
			sb.append("<ps col=\"");
			sb.append(String.valueOf(i + 1));
			sb.append("\"");
			sb.append(">");
			sb.append(param);
			sb.append("</ps>");
		}
		return sb.toString();
	}
}
