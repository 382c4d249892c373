/*
 * Thin wrapper that forwards an upload to HttpUtil.postJsonMulti, optionally with a file fixed at
 * construction.
 */
package com.dratavik.ringtoneclip.service.net;

import android.content.Context;

import java.io.File;
import java.util.List;

import org.apache.http.NameValuePair;

import com.dratavik.ringtoneclip.util.HttpUtil;

/**
 * 以multipart/form-data提交表单参数和一个文件(表单名file)，由HttpUtil.postJsonMulti完成
 */
public class SocketHttpRequester {

	private File mFile;

	public SocketHttpRequester() {
	}

	public SocketHttpRequester(File file) {
		mFile = file;
	}

	/**
	 * 上传，服务器回复不是200时抛出异常
	 *
	 * @param filePath 要上传的文件，为null时只提交参数
	 */
	public void upload(Context context, String url, String filePath, List<NameValuePair> params) throws Exception {
		// A file given to the constructor wins over filePath; an instance made with the
		// no-argument constructor always uses filePath.
		HttpUtil.postJsonMulti(context, url, mFile != null ? mFile.getAbsolutePath() : filePath, params);
	}
}
