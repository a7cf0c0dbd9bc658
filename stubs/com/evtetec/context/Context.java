package com.evtetec.context;

import com.evtetec.module.Pages;
import com.evtetec.tenant.HzTenantInfo;
import com.evtetec.util.SessionUtil;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;

import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for the platform's Context: one per request, over the HttpServletRequest the host hands
 * in. Paging reads the request parameters "page" and "pageSize" (defaults 1 and 20).
 */
public class Context extends ContextSetter {

	private final HttpServletRequest request;

	private String message;

	public Context(HttpServletRequest request) {
		this.request = request;
	}

	public String getParameter(String name) {
		return request.getParameter(name);
	}

	public String[] getParameterValues(String name) {
		return request.getParameterValues(name);
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/** The message an action left for the view. */
	public String getMessage() {
		return message;
	}

	/** A new bean whose String properties are filled from the parameters of the same names. */
	public Object getDataObject(Class beanClass) {
		try {
			Object bean = beanClass.getDeclaredConstructor().newInstance();
			for (PropertyDescriptor property : Introspector.getBeanInfo(beanClass).getPropertyDescriptors()) {
				String value = request.getParameter(property.getName());
				if (value != null && property.getWriteMethod() != null && property.getPropertyType() == String.class)
					property.getWriteMethod().invoke(bean, value);
			}
			return bean;
		} catch (Exception e) {
			throw new IllegalStateException("cannot fill " + beanClass.getName(), e);
		}
	}

	public void setRequestAttribute(String name, Object value) {
		request.setAttribute(name, value);
	}

	public Object getRequestAttribute(String name) {
		return request.getAttribute(name);
	}

	public Pages getPages(int total) {
		return new Pages(number("page", 1), number("pageSize", 20), total);
	}

	private int number(String name, int defaultValue) {
		String value = request.getParameter(name);
		return value == null || value.trim().isEmpty() ? defaultValue : Integer.parseInt(value.trim());
	}

	public String getUserId() {
		return SessionUtil.getUserId(request.getSession());
	}

	public String getUserName() {
		return SessionUtil.getUserName(request.getSession());
	}

	public String getDeptName() {
		return SessionUtil.getDeptName(request.getSession());
	}

	public String getTenantCode() {
		return HzTenantInfo.newInstance().getTenantCode(request.getSession());
	}

	public String getServletPath() {
		return request.getServletPath();
	}

	public String getHeader(String name) {
		return request.getHeader(name);
	}

	public String getIP() {
		return request.getRemoteAddr();
	}
}
