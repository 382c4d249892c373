/*
 * Downloads one fixed-size block of a remote file into its slot of a shared local file, as one of
 * several threads driven by a FileDownloader. Block number mThreadId counts from 1, and
 * mDownLength bytes of it may already be saved, so run asks for only the rest with an HTTP Range
 * header and writes at the matching offset. Each buffer written is reported to the downloader
 * through update and append, and its log file is saved however the transfer ends. Any failure is
 * caught inside run, leaving getDownLength at -1 and isFinish false for the caller to check.
 */
package com.dratavik.ringtoneclip.service.net;

import com.dratavik.ringtoneclip.R;
import com.dratavik.ringtoneclip.config.Constants;
import com.dratavik.ringtoneclip.util.CommonUtil;
import com.dratavik.ringtoneclip.util.FileUtil;
import com.dratavik.ringtoneclip.util.LogUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class DownloadThread extends Thread {

	private static final String TAG = "YYFX-DownloadThread";
	
	private File mSaveFile;
	
	private String mDownUrl;
	
	/**
	 * Size in bytes of each thread's block; with mThreadId it fixes this thread's byte range.
	 */
	private long mBlock;
	
	/**
	 * Block number counted from 1, so block n covers bytes mBlock*(n-1) through mBlock*n-1.
	 */
	private int mThreadId = -1;
	
	/**
	 * Bytes of this block already saved, growing as buffers are written; set to -1 when run fails.
	 */
	private int mDownLength;
	
	private boolean mFinish = false;
	
	private FileDownloader mDownloader;

	public DownloadThread(FileDownloader downloader, String downUrl,
 File saveFile,
			long block, int downLength, int threadId) {
		this.mDownUrl = downUrl;
		this.mSaveFile = saveFile;
		this.mBlock = block;
		this.mDownloader = downloader;
		this.mThreadId = threadId;
		this.mDownLength = downLength;
	}

	public void run() {
		// A block already fully saved, with mDownLength at least mBlock, makes no request, so
		// mFinish stays false.
		if (mDownLength < mBlock) {
			DefaultHttpClient httpClient = null;
			try {
				if (CommonUtil.getNetworkStatus(mDownloader.getmContext())) {
					LogUtil.i(TAG, mDownUrl);
					HttpGet httpGet = new HttpGet(mDownUrl);
					httpGet.addHeader("Cache-Control", "no-cache");
					httpGet.addHeader(
							"Accept",
							"image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
					httpGet.addHeader("Accept-Language", "zh-CN");
					httpGet.addHeader("Referer", mDownUrl);
					httpGet.addHeader("Charset", "UTF-8");

					// With mBlock 1000, mThreadId 2 and mDownLength 300, startPos is 1300 and
					// endPos 1999, so the Range asks for the 700 bytes still missing.
					long startPos = mBlock * (mThreadId - 1) + mDownLength;
					long endPos = mBlock * mThreadId - 1;
					httpGet.addHeader("Range", "bytes=" + startPos + "-" + endPos);
					httpGet.addHeader(
							
							"User-Agent",
							"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
					httpGet.addHeader("Connection", "Keep-Alive");

					httpClient = new DefaultHttpClient();
					httpClient.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, Constants.NetConfig.CONNECTION_TIMEOUT_MIL_SEC);
					httpClient
							.getParams()
							.setParameter(CoreConnectionPNames.SO_TIMEOUT, Constants.NetConfig.SOCKET_TIMEOUT_MIL_SEC);
					HttpResponse response = httpClient.execute(httpGet);
					HttpEntity httpEntity = response.getEntity();

					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK
							|| response.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT) {
						InputStream inStream = httpEntity.getContent();
						// A 200 reply ignored the Range and carries the whole file, so the bytes
						// before startPos are passed over.
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							inStream.skip(startPos);
						}
						byte[] buffer = new byte[4096];
						int offset = 0;
						print("Thread " + mThreadId
								+ " start download from position " + startPos);
						// Mode "rwd" writes each change of content straight to storage, and the
						// seek puts this block's bytes at its own offset, so threads share one
						// file without overlap.
						RandomAccessFile threadfile = new RandomAccessFile(mSaveFile,
								"rwd");
						threadfile.seek(startPos);
						try {
							while ((offset = inStream.read(buffer, 0, 4096)) != -1) {
								// The network is checked again before each buffer, so a connection
								// lost mid-transfer stops the loop by throwing.
								if (CommonUtil.getNetworkStatus(mDownloader.getmContext())) {
									threadfile.write(buffer, 0, offset);
									mDownLength += offset;
									// update receives this thread's running total, while append
									// receives only the bytes just written.
									mDownloader.update(mThreadId, mDownLength);
									mDownloader.append(offset);
								} else {
									LogUtil.e(TAG, CommonUtil.getNetworkStatus(mDownloader.getmContext())+"");
									throw new RuntimeException(mDownloader.getmContext().
											getString(R.string.err_network_unavailable));
								}
							}
						} catch (Exception e) {
							// The finally below saves the log and closes both streams before this
							// wrapped exception reaches the outer catch.
							throw new RuntimeException(e);
						}finally {
							// 无论是否下载完成,都保存日志文件
							mDownloader.saveLogFile();
							threadfile.close();
							inStream.close();
						}
						print("Thread " + mThreadId + " download finish");
						// Set only when the stream ends without an exception.
						mFinish = true;
					} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND) {
						LogUtil.e(TAG, "File not found on Server");
						throw new RuntimeException("File not found on Server");
					} else if (response.getStatusLine().getStatusCode() == 308) {
						LogUtil.e(TAG, "user register failured or the cookies is invalid!!");
						throw new RuntimeException("user register failured or the cookies is invalid!!");
					} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR){
						LogUtil.e(TAG, "remote server error!!");
						print("response:"
								+ new String(FileUtil.readStream(response.getEntity().getContent()),
										"utf-8"));
						throw new RuntimeException("remote server error!!");
					} else {
						// Any other status logs its code and the response body, then fails this
						// thread.
						print("Thread " + mThreadId + " response code:"
								+ response.getStatusLine().getStatusCode());
						print("response:"
								+ new String(FileUtil.readStream(response.getEntity().getContent()),
										"utf-8"));
						throw new RuntimeException("Thread " + mThreadId
								+ " get data failure!!");
					}
				} else {
					LogUtil.e(TAG, CommonUtil.getNetworkStatus(mDownloader.getmContext())+"");
					throw new RuntimeException(mDownloader.getmContext().
							getString(R.string.err_network_unavailable));
				}
			} catch (Exception e) {
				// -1 tells the caller, through getDownLength, that this block failed; the
				// exception itself is only logged.
				mDownLength = -1;
				print("Thread " + mThreadId + ":" + e);
			} finally {
				if (httpClient != null) {
					// Shutting down the connection manager releases the client's connections
					// whether the transfer succeeded or failed.
					httpClient.getConnectionManager().shutdown();
				}
			}
		}
	}

	private static void print(String msg) {
		LogUtil.i(TAG, msg);
	}

	public boolean isFinish() {
		return mFinish;
	}

	public long getDownLength() {
		return mDownLength;
	}
}
