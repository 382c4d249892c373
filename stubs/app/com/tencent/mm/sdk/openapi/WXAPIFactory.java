/*
 * Stand-in for the WeChat SDK's factory. WeChat is not on the device: the API it makes keeps the
 * registered app id and the last request, so they can be read back.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInAPI();
	}

	public static class StandInAPI implements IWXAPI {
		public String appId;
		public SendMessageToWX.Req lastReq;

		public boolean registerApp(String appId) {
			this.appId = appId;
			return true;
		}

		public boolean sendReq(SendMessageToWX.Req req) {
			lastReq = req;
			return true;
		}
	}
}
