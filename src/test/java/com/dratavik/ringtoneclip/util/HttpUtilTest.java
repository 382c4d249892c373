package com.dratavik.ringtoneclip.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dratavik.ringtoneclip.remote.data.INode;

import device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** postXml reads the server's XML answer into nodes named by their elements and attributes. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
	@Test
	public void postXmlParsesTheAnswer() throws Exception {
		Application app = Device.boot();
		Device.servers();
		INode root = HttpUtil.postXml(app, "http://apps.example/feeds/apps.xml", null);
		assertEquals("apps", root.getLabel());
		INode battery = root.getFirstChild("app");
		assertEquals("com.dratavik.battery", battery.getAttr("package"));
		assertEquals("2.0", battery.getAttr("version"));
		// getData gives the element's text, here Chinese, so the answer's characters must come
		// through decoding intact.
		assertEquals("省电管家", battery.getData());
	}
}
