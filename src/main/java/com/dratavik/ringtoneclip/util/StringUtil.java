/*
 * Static string helpers, including UTF-8 round trips between a String and a whole file.
 */
package com.dratavik.ringtoneclip.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * null, 空串或只有空白时为true
	 */
	public static boolean isBlank(String str) {
		// trim drops every char up to U+0020, so tabs and newlines count as blank.
		return str == null || str.trim().length() == 0;
	}

	public static boolean isUrl(String str) {
		return str != null && (str.startsWith("http://") || str.startsWith("https://"));
	}

	public static void toFile(File file, String str) throws IOException {
		// Overwrites any existing file, and the finally block closes the stream even when the
		// write fails.
		OutputStream os = new FileOutputStream(file);
		try {
			os.write(str.getBytes("utf-8"));
		} finally {
			os.close();
		}
	}

	public static String fromFile(File file) throws IOException {
		InputStream is = new FileInputStream(file);
		try {
			return new String(FileUtil.readStream(is), "utf-8");
		} finally {
			is.close();
		}
	}
}
