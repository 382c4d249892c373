/*
 * Holder for one page of a paged result, filled through setters.
 */
package com.dratavik.ringtoneclip.model;

import java.util.List;

/**
 * 分页列表数据：一页的数据，当前页号（从1开始）与总页数
 */
public class ListWrapperModel<T> {
	private List<T> list;
	private int pageIndex;
	private int pageCount;

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}

	/**
	 * With pages counted from 1, more pages remain while pageIndex < pageCount; for example, page
	 * 2 of 3 still has one to come.
	 */
	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
}
