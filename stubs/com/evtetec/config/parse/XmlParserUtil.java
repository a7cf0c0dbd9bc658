package com.evtetec.config.parse;

import com.evtetec.exception.HorizonException;

import org.dom4j.Element;

/**
 * Stand-in for the platform's XmlParserUtil.
 */
public class XmlParserUtil {

	/** The attribute's value; a missing attribute is an error. */
	public static String getMustAttributeValue(Element element, String name) {
		String value = element.attributeValue(name);
		if (value == null)
			throw new HorizonException("<" + element.getName() + "> has no attribute " + name);
		return value;
	}
}
