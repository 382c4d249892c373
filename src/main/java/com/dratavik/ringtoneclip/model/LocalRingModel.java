/*
 * Serializable holder for one ring entry, plus string constants naming the clip_ring table and its
 * columns. SQLiteDALLocalRing uses these constants in its SQL and cursor lookups. The same type
 * also describes media-store audio found by SQLiteDALLocalRing.getSdcardRingList, which fills
 * res_id, duration, name, save path and artist and marks the item as coming from the sdcard.
 */
package com.dratavik.ringtoneclip.model;

import java.io.Serializable;
import java.util.Date;

/**
 * LocalRingModel.java 资源类.
 */
public class LocalRingModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "clip_ring";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_RES_ID = "res_id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_DOWNLOAD_URL = "download_url";
	public static final String COLUMN_SAVEPATH = "save_path";
	public static final String COLUMN_DOWNSTATUS = "down_status";
	public static final String COLUMN_CATEGORY_NAME = "category_name";
	public static final String COLUMN_SHARE_TEXT = "share_text";
	public static final String COLUMN_CREATE_DATE = "create_date";
	public static final String COLUMN_ARTIST = "artist";

	private int id;
	/**
	 * res_id and duration are Integer objects, so they stay null until set, and unboxing either
	 * unset value into an int throws a NullPointerException.
	 */
	private Integer res_id;
	private String name;
	private String artist;
	private String category_name;
	private String savepath;
	private Date create_date;
	private Integer duration;
	/**
	 * Defaults to false and is set to true by the media-store scan in SQLiteDALLocalRing, which
	 * tells those items apart from clip_ring rows.
	 */
	private boolean isFromSdcard = false;
	private String share_text;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Integer getRes_id() {
		return res_id;
	}

	public void setRes_id(Integer res_id) {
		this.res_id = res_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

	public Date getCreate_date() {
		return create_date;
	}

	public void setCreate_date(Date create_date) {
		this.create_date = create_date;
	}

	public String getSavepath() {
		return savepath;
	}

	public void setSavepath(String savepath) {
		this.savepath = savepath;
	}

	public Integer getDuration() {
		return duration;
	}

	public void setDuration(Integer duration) {
		this.duration = duration;
	}

	public boolean isFromSdcard() {
		return isFromSdcard;
	}

	public void setFromSdcard(boolean isFromSdcard) {
		this.isFromSdcard = isFromSdcard;
	}

	public String getShare_text() {
		return share_text;
	}

	public void setShare_text(String share_text) {
		this.share_text = share_text;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}
}
