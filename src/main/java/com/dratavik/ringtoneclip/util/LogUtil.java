/*
 * Static pass-throughs to android.util.Log with the same tag and message; the Throwable overload
 * also logs its stack trace.
 */
package com.dratavik.ringtoneclip.util;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtil {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
