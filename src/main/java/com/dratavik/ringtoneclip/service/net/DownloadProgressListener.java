package com.dratavik.ringtoneclip.service.net;

/**
 * 
 * 类说明 ：下载进度监听接口，用于随时更新下载进度的情况.
 */
public interface DownloadProgressListener {
	 /**
	  * 文件大小下载回调,随下载进度随时回调，更新进度条等
	  * 
	  * @param size
	  *            回调文件大小
	  */
	 public void onDownloadSize(long size);
}
