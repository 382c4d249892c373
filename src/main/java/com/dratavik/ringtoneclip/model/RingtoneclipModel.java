/*
 * Plain holder for one saved clip, with its id, name, file path and creation time, each set and
 * read through its accessors.
 */
package com.dratavik.ringtoneclip.model;

import java.io.Serializable;

/**
 * 剪辑铃声，对应clip_ring表的一行。date为创建时间的毫秒数文本
 */
public class RingtoneclipModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String savepath;
	private String date;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSavepath() {
		return savepath;
	}

	public void setSavepath(String savepath) {
		this.savepath = savepath;
	}

	/**
	 * Stored as text, not a number; DateUtil.TimeMilisToDate turns it into yyyy-MM-dd HH:mm and
	 * gives an empty string when it cannot be read.
	 */
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
