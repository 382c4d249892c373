/*
 * Downloads one HTTP resource into a local file by splitting it into equal byte ranges, one per
 * DownloadThread, and resumes from progress kept in a SQLite log. The constructor loads that log
 * for the escaped urlTemp, then sends a GET only to read the content length and sizes the blocks.
 * download() must run after it, since it needs mSaveFile and mBlock. Progress flows back through
 * append(), update() and saveLogFile(), which share mDownloadSize and mData, while download()
 * polls the threads and reports totals to the listener.
 */
package com.dratavik.ringtoneclip.service.net;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.dratavik.ringtoneclip.config.Constants;
import com.dratavik.ringtoneclip.db.sqlitedal.SQLiteDALFileDownLog;
import com.dratavik.ringtoneclip.model.FileDownLogModel;
import com.dratavik.ringtoneclip.util.EscapeUnescape;
import com.dratavik.ringtoneclip.util.FileUtil;
import com.dratavik.ringtoneclip.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

public class FileDownloader {
	private static final String TAG = "YYFX-FileDownloader";
	
	private Context mContext;	                      // 上下文
	private String mDownloadUrl;                   // 下载地址
	/**
	 * Key for the progress log: lookups and deletes use its escaped form.
	 */
	private String mDownloadUrlTemp;           // 原始简单url
	private File mSaveFile;                                // 保存的文件
	/**
	 * Includes lengths restored from the log; compared with mFileSize to decide completion.
	 */
	private int mDownloadSize = 0;                // 下载过的数据量
	private long mFileSize = 0;                            // 下载文件的大小、Byte
	private DownloadThread[] mThreads;    // 下载线程，每个线程只下载一个分块
	private Map<Integer, Integer> mData = new ConcurrentHashMap<Integer, Integer>(); // 缓存各线程下载的长度、key为线程id，1-N
	private long mBlock;                                      // 每条线程下载的大小、Byte
	private String mFilename;                            // 保存的文件名
	private String mResName;

	/**
	 * 获取下载地址
	 */
	public String getmDownloadUrl() {
		return mDownloadUrl;
	}
	/**
	 * 获取上下文
	 */
	public Context getmContext() {
		return mContext;
	}

	/**
	 * 获取线程数
	 */
	public int getThreadSize() {
		return mThreads.length;
	}

	/**
	 * 获取文件大小
	 * @return long 实际长度
	 */
	public long getFileSize() {
		return mFileSize;
	}
	/**
	 * 获取文件名
	 * @return String 
	 */
	public String getFileName() {
		return mFilename;
	}
	/**
	 * 获取正在或已经下载的文件
	 * @return File
	 */
	public File getSaveFile() {
		return mSaveFile;
	}	
	/**
	 * 获取下载的数据长度
	 * @return int
	 */
	public int getDownloadSize() {
		return mDownloadSize;
	}

	/**
	 * 累计已下载数据
	 * @param size
	 */
	protected synchronized void append(int size) {
		// Synchronized so increments from concurrent callers are not lost.
		mDownloadSize += size;
	}

	/**
	 * 更新指定线程最后下载的位置
	 * @param threadId 线程id，1-N
	 * @param pos
	 */
	protected void update(int threadId, int pos) {
		// Replaces the previous length for this thread id; saveLogFile() persists these values.
		mData.put(threadId, pos);
	}
	
	/**
	 * 保存各线程已下载的长度，文件下载完整时删除日志
	 */
	protected synchronized void saveLogFile() {
		// Removes every saved row for this URL first, so each call replaces the previous snapshot;
		// once the file is complete the method stops after the delete and no log is left to resume
		// from.
		SQLiteDALFileDownLog fileLog = new SQLiteDALFileDownLog(mContext);
		fileLog.deleteFileLogByPath(EscapeUnescape.escape(mDownloadUrlTemp));
		if (mDownloadSize == mFileSize) {
			return;
		}
		for (Map.Entry<Integer, Integer> entry : mData.entrySet()) {
			FileDownLogModel model = new FileDownLogModel();
			model.setDownpath(mDownloadUrlTemp);
			model.setThreadid(entry.getKey());
			model.setDownlength(entry.getValue());
			fileLog.insertFileLog(model);
		}
	}

	/**
	 * 读入上次下载保存的各线程长度
	 */
	private void loadLogFile() {
		// Column 0 is the thread id and column 1 the length reached. An empty result leaves mData
		// empty, which download() treats as a fresh start.
		Cursor cursor = new SQLiteDALFileDownLog(mContext).getFileLogByPath(EscapeUnescape.escape(mDownloadUrlTemp));
		while (cursor.moveToNext()) {
			mData.put(cursor.getInt(0), cursor.getInt(1));
		}
		cursor.close();
	}
	
	private void DownLoadRequest(String url, File fileSaveDir)
	{
		DefaultHttpClient httpClient = null;
		try {

			// Set before the request, so after a redirect the recursive call leaves mDownloadUrl
			// at the final address.
			mDownloadUrl = url;
			HttpGet get = new HttpGet(url);
			get.addHeader("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
			get.addHeader("Accept-Language", "zh-CN");
			get.addHeader("Referer", url);
			get.addHeader("Charset", "UTF-8");
			get.addHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
			get.addHeader("Connection", "Keep-Alive");

			httpClient = new DefaultHttpClient();
			HttpContext context = new BasicHttpContext();
			// A connect or read timeout surfaces as an exception and is rethrown wrapped below.
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, Constants.NetConfig.CONNECTION_TIMEOUT_MIL_SEC);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, Constants.NetConfig.SOCKET_TIMEOUT_MIL_SEC);
			        
			HttpResponse innerHttpResp = httpClient.execute(get, context);
			LogUtil.i(TAG, innerHttpResp.getStatusLine().getStatusCode() + "");
			HttpEntity innerEntity = innerHttpResp.getEntity();
			
			printResponseHeader(innerHttpResp);
			if (innerHttpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				
		    	    // The context holds the host and request actually executed after any automatic
		    	    // redirect; comparing them with the requested url detects a redirect.
		    	    HttpHost host = (HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
		            HttpUriRequest req = (HttpUriRequest) context.getAttribute(
		                                                ExecutionContext.HTTP_REQUEST);
                            // 请求被重定向时，按实际地址重新请求
                            if (!host.toString().contains(Uri.parse(url).getHost())
                                     || !url.contains(req.getURI().toString())) {
                                    // Repeats the whole probe at host plus path, so the fields
                                    // come from the final address; this call's client is still
                                    // shut down in finally.
                                    DownLoadRequest(host.toString()+req.getURI().toString(), fileSaveDir);
                                    return;
                            }
			    
				// 读取资源大小
				mFileSize = innerEntity.getContentLength();
				// getContentLength() is negative when the server sends no length, and blocks
				// cannot be sized without it.
				if (mFileSize <= 0) {
					LogUtil.e(TAG, "Unkown file size ");
					throw new RuntimeException("Unkown file size ");
				}
				mSaveFile = new File(fileSaveDir, mFilename);
				// Ceiling division so the blocks cover every byte: 10 bytes on 3 threads gives 10
				// % 3 = 1, so mBlock = 10 / 3 + 1 = 4 and the last block holds 2 bytes; 9 bytes
				// gives exactly 3. threadNum must be positive, since zero makes this division
				// throw.
				mBlock = (mFileSize % mThreads.length)==0? mFileSize / mThreads.length: mFileSize / mThreads.length + 1;
				// Restored lengths count only when the log has one entry per thread; otherwise
				// download() resets mData.
				if (mData.size() == mThreads.length) {
					for (int i = 0; i < mThreads.length; i++) {
						mDownloadSize += mData.get(i+1); //i为数组下标，i+1为线程id
					}
					print("the downloaded length:" + mDownloadSize);
				}
			} else if (innerHttpResp.getStatusLine().getStatusCode() == 308) {
				printResponse(innerHttpResp);
	            throw new RuntimeException("user register failured or the cookies is invalid!!");
			} else {
				printResponse(innerHttpResp);
				throw new RuntimeException("server no response ");
			}
		
		} catch (Exception e) {
			// Every failure, including the RuntimeExceptions above, leaves as a RuntimeException,
			// so the constructor never returns a half-initialised object.
			LogUtil.e(TAG, "request error");
			throw new RuntimeException(e);
		} finally {
			// only the headers are read here; the threads fetch the body
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}
	
	private void printResponse(HttpResponse innerHttpResp) throws UnsupportedEncodingException, Exception, IOException {
		LogUtil.e(TAG, "response CODE:" + innerHttpResp.getStatusLine().getStatusCode());
		// Reads the whole entity into memory and decodes it as UTF-8 for the error log.
		LogUtil.e(TAG, "response:" + new String(FileUtil.readStream(innerHttpResp.getEntity().getContent()), "utf-8"));
	}
	
	/**
	 * Maps lower-case MIME types to file extensions; filled once by the static block below.
	 */
	private static Map<String,String> fileType = new HashMap<String,String>();
	
	private static void initType() {
		fileType.put("audio/mpeg", "mp3");
		fileType.put("image/jpeg", "jpg");
		fileType.put("image/gif", "gif");
		fileType.put("video/mpeg", "mpg");
		fileType.put("video/x-msvideo", "avi");
		fileType.put("video/mp4", "mp4");
		fileType.put("image/png", "png");
		fileType.put("apllication/apk", "apk");
	}
	
	static {
		initType();
	}
	
	private String getFileName(HttpResponse innerHttpResp) {
		String fileName = mDownloadUrl.substring(mDownloadUrl.lastIndexOf('/') + 1);
		String tmp = "tmp";
		Map<String, String> headMap = getHttpResponseHeader(innerHttpResp);
		for (Map.Entry<String, String> entry: headMap.entrySet())
		{
			String mime = entry.getValue();
			if (mime == null) break;
			
			if ("content-type".equals(entry.getKey().toLowerCase()) 
					&& fileType.containsKey(entry.getValue().toLowerCase())) {
				tmp = fileType.get(entry.getValue().toLowerCase());
				break;
			}
			
			fileName = fileName + "." + tmp;
		}
		return fileName;
	}
	
	/**
	 * 开始下载文件
	 * @param listener 监听下载数量的变化,如果不需要了解实时下载的数量,可以设置为null
	 * @return 已下载文件大小
	 */
	public int download(DownloadProgressListener listener) throws Exception {
		try {
			// Creates the target if needed and sets its full length up front, so each thread can
			// write its range at its own offset.
			try (RandomAccessFile randOut = new RandomAccessFile(mSaveFile, "rw")) {
				if (mFileSize > 0) randOut.setLength(mFileSize);
			}
			
			// No log, or a log written for a different thread count, means the saved ranges do not
			// match, so every thread id 1..N restarts at 0.
			if (mData.size() != mThreads.length) { 
				mData.clear();
				for (int i = 0; i < mThreads.length; i++) {
					mData.put(i+1, 0);
				}
			}
			for (int i = 0; i < mThreads.length; i++) {
				int downLength = mData.get(i+1);
				//创建新线程前检查该分块是否已下载完成，未完成则启动线程继续下载
				if (downLength < mBlock && mDownloadSize < mFileSize) {
					mThreads[i] = new DownloadThread(this, mDownloadUrl, mSaveFile, mBlock, mData.get(i + 1), i + 1);
					
					// Priority 7 is above Thread.NORM_PRIORITY (5).
					mThreads[i].setPriority(7);
					mThreads[i].start();
				} else {
					mThreads[i] = null;
				}
			}
			
			boolean isfinished = true;
			// Polls every 500 ms: the flag is cleared, then set again if any started thread is
			// unfinished, so the loop ends once all report finished.
			while (isfinished) {// 循环判断所有线程是否完成下载
				Thread.sleep(500);
				isfinished = false;//设定标志位
				for (int i = 0; i < mThreads.length; i++) {
					if (mThreads[i] != null && !mThreads[i].isFinish()) {
						isfinished = true;
						// A length of -1 marks a failed thread and aborts the whole download.
						if (mThreads[i].getDownLength() == -1) {// 如果下载失败
							print("Thread " + mThreads[i] + " get data failure!!");
							throw new RuntimeException("Thread " + mThreads[i] + " get data failure!!");
						}
					}
				}
				
				// The listener only hears non-zero totals, and reaching the full size ends the
				// wait early; with a null listener the loop waits for every thread.
				if (listener != null && mDownloadSize > 0) {
					listener.onDownloadSize(mDownloadSize);
					if (mDownloadSize == mFileSize) {
						break;
					}
				}
			}
		    // Any total other than the content length counts as failure even when every thread
		    // finished.
		    if (mDownloadSize != mFileSize) {
		    	print("the actual content size is inconsistent!!");
	 			throw new RuntimeException("the actual content size is inconsistent!!");
		    }
		} catch (Exception e) {
			print(e.toString());
			throw new Exception(e);
		}
		return mDownloadSize;
	}
	
	public FileDownloader(Context context, String downloadUrl, String urlTemp, String resName, 
			File fileSaveDir, int threadNum) throws Exception {
		try {
			this.mContext = context;
			mDownloadUrlTemp = urlTemp;
			mDownloadUrl = downloadUrl;
			// The saved file is named after resName inside fileSaveDir.
			mResName = mFilename = resName;
			LogUtil.i(TAG, "filedir is:" + fileSaveDir.getAbsolutePath() + " " + fileSaveDir.exists());
			if (!fileSaveDir.exists()) {
				fileSaveDir.mkdirs();
				Log.d(TAG, "download dir created");
			}
			// Allocated before the request because DownLoadRequest() divides by mThreads.length
			// and compares the log size with it.
			mThreads = new DownloadThread[threadNum];
			loadLogFile();

			LogUtil.i(TAG, mDownloadUrl);
			// Runs the network probe synchronously, so constructing this object blocks on the
			// network.
			DownLoadRequest(downloadUrl, fileSaveDir);
			
		} catch (Exception e) {
			throw e;
		}
	}
	
	public static Map<String, String> getHttpResponseHeader(HttpResponse httpResponse) {
		// LinkedHashMap keeps the server's header order; a repeated header name keeps only its
		// last value.
		Map<String, String> header = new LinkedHashMap<String, String>();
		Header[] headers = httpResponse.getAllHeaders();
		for(Header hea : headers) {
			header.put(hea.getName(), hea.getValue());
		}
		return header;
    }  
	
	public static void printResponseHeader(HttpResponse httpResponse) {
		  Map<String, String> header = getHttpResponseHeader(httpResponse);
		for(Map.Entry<String, String> entry: header.entrySet()) {
			// A null header name is logged without the colon prefix.
			String key = entry.getKey() != null ? entry.getKey()+ ":" : "";
			print(key + entry.getValue());        
		}
	}
	
	private static void print(String msg) {
		LogUtil.i(TAG, msg);
	}
}
