/*
 * Stand-in for the WeChat SDK's app message object.
 */
package com.tencent.mm.sdk.openapi;

public class WXAppExtendObject {
	public String extInfo;
}
