/*
 * Serializable holder for one recommended app read from the server's JSON. The key constants name
 * the JSON fields, and the getters and setters store and return values with no checks or
 * conversion.
 */
package com.dratavik.ringtoneclip.model;

import java.io.Serializable;

/**
 * 推荐应用。常量为服务器返回的JSON中的键
 */
public class ExploreAppModel implements Serializable {
	/**
	 * Kept fixed so that serialized instances stay readable while the set of fields stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	public static final String APP_NAME = "app_name";
	public static final String APP_INTRO = "app_intro";
	public static final String PACKAGE_NAME = "package_name";
	public static final String PACKAGE_SIZE = "package_size";
	public static final String VERSION_NAME = "version_name";
	public static final String VERSION_CODE = "version_code";
	public static final String IMAGE_URL1 = "image_url1";
	public static final String IMAGE_URL2 = "image_url2";
	public static final String ICON_URL = "icon_url";
	/**
	 * Keys and setters are not linked here, so a parser has to pair each key with its setter
	 * itself.
	 */
	public static final String URL = "url";

	/**
	 * Every String field is null, and versionCode is 0, until its setter runs.
	 */
	private String name;
	private String appIntro;
	private String packageName;
	/**
	 * The size and the version name are kept as the server's text, not parsed.
	 */
	private String packageSize;
	private String versionName;
	/**
	 * The only numeric field, so it can be compared as a number with an installed package's
	 * versionCode.
	 */
	private int versionCode;
	private String imageUrl1;
	private String imageUrl2;
	private String iconUrl;
	private String downloadUrl;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAppIntro() {
		return appIntro;
	}

	public void setAppIntro(String appIntro) {
		this.appIntro = appIntro;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageSize() {
		return packageSize;
	}

	public void setPackageSize(String packageSize) {
		this.packageSize = packageSize;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getImageUrl1() {
		return imageUrl1;
	}

	public void setImageUrl1(String imageUrl1) {
		this.imageUrl1 = imageUrl1;
	}

	public String getImageUrl2() {
		return imageUrl2;
	}

	public void setImageUrl2(String imageUrl2) {
		this.imageUrl2 = imageUrl2;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
