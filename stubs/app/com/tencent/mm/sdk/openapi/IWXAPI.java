/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which is not served under this package.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
