/*
 * Lenient conversions from any object through its toString, returning a caller-supplied default on
 * null or unparsable input. Also provides formatting helpers for relative times, percentages, file
 * sizes, audio durations and rounded distances. getLong and getDouble feed the time and percentage
 * helpers, and getInt feeds the file-size helper.
 */
package com.dratavik.ringtoneclip.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 数据转换
 * 
 */
public class ValueUtil {

	public static int getInt(Object src, int def) {
		int result = def;
		if (src != null) {
			try {
				// The parse is strict: "12" gives 12, while "12.5", " 12" or "abc" throw and leave
				// def.
				result = Integer.valueOf(src.toString());
			} catch (Exception e) {
			}
		}
		return result;
	}

	public static String getStr(Object source, String def) {
		String ret = def;
		if (source != null) {
			// Only null yields def; an empty string is returned as is.
			ret = source.toString();
		}
		return ret;
	}

	public static boolean isStrIn(Object src, String... values) {
		boolean result = false;
		for (String string : values) {
			// The reference check lets a null src match a null entry. With no values, the result
			// is false.
			if (string == src
					|| (src != null && src.toString().equals(string))) {
				result = true;
				break;
			}
		}

		return result;
	}

	public static long getLong(Object src, long def) {
		long result = def;
		if (src != null) {
			try {
				result = Long.valueOf(src.toString());
			} catch (Exception e) {
			}
		}
		return result;
	}

	public static boolean getBool(Object src, boolean def) {
		boolean result = def;
		if (src != null) {
			// Only a case-insensitive "true" gives true; any other non-null value, such as "1",
			// gives false rather than def.
			result = Boolean.valueOf(src.toString());
		}
		return result;
	}

	public static String getHumanTimeFromSeconds(Object source) {
		Date now = new Date();
		// The source is in seconds, so null or unparsable input becomes 0, the epoch, and falls
		// into the earlier-year branch.
		long source_seconds = getLong(source, 0);
		source_seconds *= 1000;
		Date d = new Date(source_seconds);
		String result = null;
		SimpleDateFormat sdf = null;

		// Allows up to 600000 ms, or 10 minutes, of future clock skew before using the fixed text.
		// Later branches are checked in order: earlier year, earlier month, then the day-of-month
		// difference. For example, now on the 15th and d on the 13th of the same month gives a
		// difference of 2.
		if (d.getTime() - (1000 * 60 * 10) > now.getTime()) {
			LogUtil.e("time>>>",
					now.toGMTString() + "|" + d.toGMTString());
			result = "\u03b4\ufffd\ufffd";
		} else if (d.getYear() < now.getYear()) {
			// 以前
			sdf = new SimpleDateFormat("yyyy\ufffd\ufffdMM\ufffd\ufffddd\ufffd\ufffd");
			result = sdf.format(d);
		} else if (d.getMonth() < now.getMonth()) {
			// 以前
			sdf = new SimpleDateFormat("MM\ufffd\ufffddd\ufffd\ufffd");
			result = sdf.format(d);
		} else if (now.getDate() - d.getDate() > 2) {
			// 三天之前
			sdf = new SimpleDateFormat("MM\ufffd\ufffddd\ufffd\ufffd");
			result = sdf.format(d);
		} else if (now.getDate() - d.getDate() == 2) {
			sdf = new SimpleDateFormat("HH\ufffd\ufffd");
			result = "\u01f0\ufffd\ufffd" + sdf.format(d);
		} else if (now.getDate() - d.getDate() == 1) {
			sdf = new SimpleDateFormat("HH\ufffd\ufffd");
			result = "\ufffd\ufffd\ufffd\ufffd" + sdf.format(d);
		} else if (now.getDate() - d.getDate() == 0) {
			sdf = new SimpleDateFormat("HH\ufffd\ufffdmm\ufffd\ufffd");
			result = sdf.format(d);
		} else {
			sdf = new SimpleDateFormat("yyyy\ufffd\ufffdMM\ufffd\ufffddd\ufffd\ufffd");
			result = sdf.format(d);
		}

		return result;
	}

	public static double getDouble(Object source, double def) {
		double result = def;
		if (source != null) {
			try {
				result = Double.valueOf(source.toString());
			} catch (Exception e) {
			}
		}

		return result;
	}

	public static float getFloat(Object source, float def) {
		float result = def;
		if (source != null) {
			try {
				result = Float.valueOf(source.toString());
			} catch (Exception e) {
			}
		}

		return result;
	}

	/**
	 * 计算百分比
	 */
	public static int getPersent(Object small, Object big) {
		double smallValue = getDouble(small, 0);
		double bigValue = getDouble(big, 100);
		// small defaults to 0 and big to 100. For example, 1 of 3 gives floor(33.33) = 33.
		if (bigValue <= 0) {
			return 0;
		} else if (smallValue > bigValue) {
			return 100;
		} else {
			return (int) Math.floor((smallValue * 100) / bigValue);
		}
	}

	/**
	 * 格式化文件大小
	 */
	public static String getFileSize(Object source, String target, String def) {
		String result = def;
		// Bytes are cut to whole KB by integer division, so 1536 bytes gives 1 KB.
		int nKB = getInt(source, 0) / 1024;

		double nMB = 0f;

		if (target.equals("KB")) {
			result = String.format("%dKB", nKB);
		} else if (target.equals("MB")) {
			// For example, 1572864 bytes gives 1536 KB, which is shown as "1.50MB". The decimal
			// separator follows the default locale.
			nMB = nKB / 1024.0;
			result = String.format("%.2fMB", nMB);
		} else if (target.equals("AUTO")) {
			if (nKB < 1024) {
				result = String.format("%dKB", nKB);
			} else {
				nMB = nKB / 1024.0;
				result = String.format("%.2fMB", nMB);
			}
		} else {
			// An unknown target gives "unknown", so def is returned only when no branch assigns a
			// value.
			result = "unknown";
		}

		return result;
	}

	public static boolean isHttpUrl(Object src) {
		return src != null && src.toString().startsWith("http://");
	}

	public static String fmtAudioDurationFromMillSeconds(Object src, String def) {
		String result = def;
		// Only an Integer is formatted; a Long or String returns def.
		if (src instanceof Integer) {
			Integer duration = (Integer) src;
			// minutes and seconds of the length, not a clock time in the device's time zone
			result = String.format("%02d:%02d", duration / 60000, duration / 1000 % 60);
		}
		return result;
	}

	public static int fmtDistance(int distance) {
		StringBuffer result = new StringBuffer();
		// Keeps the leading digit and zeroes the rest, so 4567 gives 4000 and 0 stays 0.
		for (int i = 0; i < String.valueOf(distance).length(); i++) {
			if (i == 0){
			result.append(String.valueOf(distance).charAt(i));
			}
			else{
			result.append("0");
			}
		}
		return Integer.parseInt(result.toString());
	}
}
