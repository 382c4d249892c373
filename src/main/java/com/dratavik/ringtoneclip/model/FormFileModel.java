/*
 * Record of one file to send in a multipart form, with its form field name and content type, all
 * set at construction and never changed afterwards.
 */
package com.dratavik.ringtoneclip.model;

import java.io.File;
import java.io.Serializable;

/**
 * 上传的表单文件：文件，表单字段名与内容类型
 */
public class FormFileModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private File file;
	private String formName;
	private String contentType;

	public FormFileModel(File file, String formName, String contentType) {
		this.file = file;
		this.formName = formName;
		this.contentType = contentType;
	}

	public File getFile() {
		return file;
	}
}
