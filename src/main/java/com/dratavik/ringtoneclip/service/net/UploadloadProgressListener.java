/*
 * Callback that receives an upload size as a long value.
 */
package com.dratavik.ringtoneclip.service.net;

/**
 * 上传进度监听器
 *
 */
public interface UploadloadProgressListener {
	public void onUploadSize(long size);
}
