/*
 * Converts SQL parameter lists to a small XML document and back. WriteParamByXMLStyle writes one p
 * element per row, with numbered ps children whose text goes through escapeXml. ReadParamXML
 * parses such text into a map from each p index to a map from col to text, both kept in document
 * order. Values read back are strings, whatever their type when written.
 */
package com.evtetec.log.util;

import com.evtetec.config.parse.XmlParserUtil;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import com.evtetec.util.StringUtil;

import java.io.StringReader;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * SQL参数与XML之间转换的工具类
 */
public class ParseSQLParamXMLUtil {

	private static Logger logger = Logger.getLogger(ParseSQLParamXMLUtil.class.getName());

	private static String xmlHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	public static String WriteParamByXMLStyle(Object parameter){
		
		// The argument is cast before the null check, so a non-list argument throws here instead
		// of returning null.
		List lstParam = (List) parameter;
		if(lstParam==null || lstParam.isEmpty())
			return null;
		
		StringBuffer sb = new StringBuffer();
		sb.append(xmlHeader);
		sb.append("<sql-param>");
		// A List as the first element marks batch input, giving one p per row, as in
		// LogUtil.WriteParamByXMLStyle.
		if(lstParam.get(0) instanceof List){
			int len = lstParam.size();
			for(int i=0;i<len;i++){
				List parameters = (List)lstParam.get(i); 
				sb.append("<p index=\"");
				sb.append(String.valueOf(i+1));
				sb.append("\"");
				sb.append(">");
				if(parameters!=null && parameters.size()>0)//有值
					sb.append(getSqlParameter(parameters));
				sb.append("</p>");
			}
		}else{
			sb.append("<p index=\"1\">");
			sb.append(getSqlParameter(lstParam));
			sb.append("</p>");
		}
		
		sb.append("</sql-param>");
		
		return sb.toString();
	}
	public static LinkedHashMap ReadParamXML(String parameter){
			// Null or empty text skips parsing and returns null.
			if (StringUtil.hasValue(parameter)) {
				
				try {
					SAXReader reader = new SAXReader();
					try {
						// 禁止DOCTYPE，防止外部实体注入
						reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					} catch (SAXException e) {
						// If the parser lacks this feature, a warning is logged and parsing still
						// goes ahead.
						logger.warn("XML parser does not support disallow-doctype-decl", e);
					}
					Document doc = reader.read(new StringReader(parameter));
					Element root = doc.getRootElement();
					
					List eP = root.elements("p");
					// Insertion order keeps rows in document order; a repeated index replaces the
					// earlier value but keeps its position.
					LinkedHashMap map2P = new LinkedHashMap(eP.size());
					for (Iterator it = eP.iterator(); it.hasNext();) {
						Element e = (Element) it.next();
						List ePs = e.elements("ps");
						String index = parsePInfo(e);
						LinkedHashMap map2PS = parsePsInfos(ePs);
						map2P.put(index, map2PS);
					}
					
					return map2P;
					
				} catch (DocumentException e) {
					// A parse failure prints the stack trace and falls through to return null,
					// just as empty input does.
					e.printStackTrace();
				}
			}
			
			return null;

	}

	private static String getSqlParameter(List lstSqlParameters){
		StringBuffer sb = new StringBuffer();
		int len = lstSqlParameters.size();
		for(int i=0;i<len;i++){
			String param = String.valueOf(lstSqlParameters.get(i));
			sb.append("<ps col=\"");
			sb.append(String.valueOf(i+1));
			sb.append("\"");
			sb.append(">");
			sb.append(escapeXml(param));
			sb.append("</ps>");		
		}
		
		return sb.toString();
	}
	
	/**
	 * 转义XML特殊字符
	 */
	static String escapeXml(String value){
		// This method is package-private so LogUtil can reuse it; characters are replaced one at a
		// time, so text that already holds an entity is escaped again.
		StringBuffer sb = new StringBuffer(value.length());
		for(int i=0;i<value.length();i++){
			char ch = value.charAt(i);
			switch(ch){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				default: sb.append(ch);
			}
		}
		return sb.toString();
	}
	
	private static String parsePInfo(Element e) {
		return XmlParserUtil.getMustAttributeValue(e, "index");
	}

	
	private static LinkedHashMap parsePsInfos(List lstPs) {
		LinkedHashMap linkedMap2PS = new LinkedHashMap(lstPs.size());

		for (Iterator it = lstPs.iterator(); it.hasNext();) {
			Element e = (Element) it.next();
			String col = XmlParserUtil.getMustAttributeValue(e, "col");
			// getText returns the unescaped text, so a value written as "a&b" reads back as "a&b".
			String param = e.getText();
			linkedMap2PS.put(col, param);
		}

		return linkedMap2PS;
	}

}
