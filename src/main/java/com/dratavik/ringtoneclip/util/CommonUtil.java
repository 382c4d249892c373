/*
 * Static checks of connectivity and of free space on external storage and on internal data
 * storage.
 */
package com.dratavik.ringtoneclip.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/**
 * 网络与存储状态
 */
public class CommonUtil {

	/**
	 * 有可用的网络连接时为true
	 */
	public static boolean getNetworkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Having no manager and having no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean sdCardIsAvailable() {
		// Only the fully mounted state counts, so read-only media return false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * SD卡剩余可用字节数
	 */
	public static long getRealSizeOnSdcard() {
		return Environment.getExternalStorageDirectory().getUsableSpace();
	}

	/**
	 * 手机内存剩余可用字节数
	 */
	public static long getRealSizeOnPhone() {
		return Environment.getDataDirectory().getUsableSpace();
	}

	public static boolean enoughSpaceOnSdCard(long size) {
		// The test is strictly greater, so free space equal to size counts as not enough;
		// getUsableSpace reports 0 for a path that is not available.
		return getRealSizeOnSdcard() > size;
	}

	public static boolean enoughSpaceOnPhone(long size) {
		return getRealSizeOnPhone() > size;
	}
}
