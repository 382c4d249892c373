/*
 * Formats a millisecond timestamp held as text.
 */
package com.dratavik.ringtoneclip.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化
 */
public class DateUtil {

	/**
	 * 毫秒数文本转为"yyyy-MM-dd HH:mm"，无法解析时为空串
	 */
	public static String TimeMilisToDate(String millis) {
		long time = ValueUtil.getLong(millis, -1);
		if (time < 0) {
			return "";
		}
		// Makes a new formatter on every call, using the device's default time zone and locale.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}
}
