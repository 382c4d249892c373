/*
 * Hashes the UTF-8 bytes of a string and returns them as hex through PlatformUtil.hexString.
 */
package com.dratavik.ringtoneclip.util;

import java.security.MessageDigest;

/**
 * MD5摘要，输出32位小写十六进制
 */
public class MD5 {

	public static String encode(String source) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return PlatformUtil.hexString(md.digest(source.getBytes("utf-8")));
		} catch (Exception e) {
			// Any failure, including a null source, surfaces as an unchecked RuntimeException.
			throw new RuntimeException(e);
		}
	}
}
