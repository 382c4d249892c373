/*
 * Offers a parse entry point for an input stream; it always returns null.
 */
package com.dratavik.ringtoneclip.remote.data;

import java.io.InputStream;

public class JsonParser {

	public INode parse(InputStream is){
		
		return null;
	}
}
