/*
 * Carries everything one upload needs, fixed at construction and read back through the getters.
 */
package com.dratavik.ringtoneclip.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 一次上传的数据：上传地址，名字，表单参数与文件
 */
public class UploadFileDataModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String mPath;
	private String mFileName;
	private HashMap<String, String> mParams;
	private FormFileModel[] mFormFiles;

	public UploadFileDataModel(String path, String fileName, Map<String, String> params, FormFileModel[] formFiles) {
		mPath = path;
		mFileName = fileName;
		// The params are copied into a HashMap, so later changes to the caller's map do not reach
		// this object and the field stays serializable; null stays null.
		mParams = params == null ? null : new HashMap<String, String>(params);
		// The array is kept as given, not copied.
		mFormFiles = formFiles;
	}

	public String getmPath() {
		return mPath;
	}

	public String getmFileName() {
		return mFileName;
	}

	public Map<String, String> getmParams() {
		return mParams;
	}

	public FormFileModel[] getmFormFiles() {
		return mFormFiles;
	}
}
