/*
 * Checked exception with only the default constructor, so it carries no message.
 */
package com.dratavik.ringtoneclip.exception;

public class HttpRequestFailedError extends Exception {
	private static final long serialVersionUID = 1546978697954526836L;
}
