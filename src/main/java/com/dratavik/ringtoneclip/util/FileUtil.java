/*
 * Static file helpers for reading a whole stream, checking a cache file's age and checking whether
 * a package is installed.
 */
package com.dratavik.ringtoneclip.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dratavik.ringtoneclip.config.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * 读出流中全部数据
	 */
	public static byte[] readStream(InputStream is) throws IOException {
		// Reads until end of stream in 4 KB chunks; the stream is left open for the caller to
		// close.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		return bos.toByteArray();
	}

	/**
	 * 缓存文件超过Constants.CacheConfig.MILL_INVALID_CACHE毫秒即失效
	 */
	public static boolean checkCacheFileIsInValid(File cache) {
		// A missing file reports lastModified 0, so its age counts as the whole current time in
		// millis.
		return System.currentTimeMillis() - cache.lastModified() > Constants.CacheConfig.MILL_INVALID_CACHE;
	}

	/**
	 * 包已安装时为true，未安装时为false
	 */
	public static boolean checkPakageExist(Context context, String packageName) throws PackageManager.NameNotFoundException {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package returns false, so the declared exception never leaves this method,
			// though callers must still handle it.
			return false;
		}
	}
}
