/*
 * Checked exception that can carry a message, a wrapped cause, or nothing, passing each to
 * Exception's constructors.
 */
package com.dratavik.ringtoneclip.exception;

public class DataParseFailedError extends Exception {
	private static final long serialVersionUID = -8569063860347736863L;

	public DataParseFailedError(String msg) {
		super(msg);
	}
	
	public DataParseFailedError() {
		super();
	}

	public DataParseFailedError (Exception e) {
		super(e);
	}
}
