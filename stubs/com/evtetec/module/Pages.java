package com.evtetec.module;

/**
 * Stand-in for the platform's Pages: one page of a list, numbered from 1.
 */
public class Pages {

	private int page;
	private int pageSize;
	private int totalRecordNumber;

	public Pages(int page, int pageSize, int totalRecordNumber) {
		this.page = page;
		this.pageSize = pageSize;
		this.totalRecordNumber = totalRecordNumber;
	}
	public int getPage() {
		return page;
	}
	public int getPageSize() {
		return pageSize;
	}
	/** The 1-based number of the page's first row. */
	public int getPageOrderNo() {
		return (page - 1) * pageSize + 1;
	}
	public int getTotalRecordNumber() {
		return totalRecordNumber;
	}
}
