/*
 * escape and unescape are inverses: "a b" becomes "a~0020b", and non-ASCII letters are escaped
 * too, so "é" becomes "~00e9".
 */
package com.dratavik.ringtoneclip.util;

/**
 * Turns any text into one URI path segment and back. Letters, digits, '-', '_' and '.' stay; every
 * other char becomes '~' and its four hex digits, so the result holds no '/', '?', '#' or '%'.
 */
public class EscapeUnescape {

	public static String escape(String src) {
		StringBuilder sb = new StringBuilder();
		for (char c : src.toCharArray()) {
			if (Character.isLetterOrDigit(c) && c < 128 || c == '-' || c == '_' || c == '.') {
				sb.append(c);
			} else {
				sb.append('~').append(String.format("%04x", (int) c));
			}
		}
		return sb.toString();
	}

	public static String unescape(String src) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < src.length(); i++) {
			char c = src.charAt(i);
			// A '~' needs four chars after it; one nearer the end is kept as it is, and non-hex
			// digits throw NumberFormatException. escape never emits a bare '~', since '~' itself
			// becomes ~007e.
			if (c == '~' && i + 4 < src.length()) {
				sb.append((char) Integer.parseInt(src.substring(i + 1, i + 5), 16));
				i += 4;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
