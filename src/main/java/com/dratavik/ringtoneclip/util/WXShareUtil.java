/*
 * Builds a share request for the IWXAPI SDK and hands it to the caller's IWXAPI instance. The
 * request carries an app-extend object, a thumbnail decoded from a drawable resource, and fixed
 * title and description text. Its transaction id comes from buildTransaction.
 */
package com.dratavik.ringtoneclip.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.dratavik.ringtoneclip.R;

public class WXShareUtil {
	public void SendWXbyApp(Context context,IWXAPI  api) {
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.wx_share);
		
		WXAppExtendObject appObj = new WXAppExtendObject();
		appObj.extInfo = "this is ext info" ;
		
		WXMediaMessage msg = new WXMediaMessage() ;
		msg.mediaObject = appObj;
		msg.setThumbImage(bmp);
		msg.title = "铃声剪辑";
		msg.description = "示例工作室致力于创造简单精致的应用" ;
	
		SendMessageToWX.Req req = new SendMessageToWX.Req() ;
		req.transaction = buildTransaction("app");
		req.message = msg ;
		api.sendReq(req);
	
	}
	
	/**
	 * Appends the current millisecond clock to type, so "app" yields "app" followed by digits; a
	 * null type yields the digits alone.
	 */
	public String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis() ;
	}

}
