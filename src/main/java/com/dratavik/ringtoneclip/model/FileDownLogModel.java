/*
 * Mutable holder for one download log row, filled and read only through its setters and getters.
 */
package com.dratavik.ringtoneclip.model;

/**
 * 文件下载日志：下载地址，线程id（1-N）与该线程已下载的长度
 */
public class FileDownLogModel {
	private String downpath;
	private int threadid;
	/**
	 * An int, so one thread's recorded length tops out at Integer.MAX_VALUE.
	 */
	private int downlength;

	public String getDownpath() {
		return downpath;
	}

	public void setDownpath(String downpath) {
		this.downpath = downpath;
	}

	public int getThreadid() {
		return threadid;
	}

	public void setThreadid(int threadid) {
		this.threadid = threadid;
	}

	public int getDownlength() {
		return downlength;
	}

	public void setDownlength(int downlength) {
		this.downlength = downlength;
	}
}
