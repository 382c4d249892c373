/*
 * Opens SplashActivity and reads BaseActivity's private api field by reflection to check that it
 * was registered with Constants.WXShareConfig.API_ID. It then clicks select_btn and expects
 * LocalRingtoneActivity to start.
 */
package com.dratavik.ringtoneclip.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dratavik.ringtoneclip.R;
import com.dratavik.ringtoneclip.config.Constants;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The guide registers the WeChat app id, and select_btn opens the local list. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void registersAppAndOpensLocalList() throws Exception {
		Device.boot();
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Field api = com.dratavik.ringtoneclip.activity.base.BaseActivity.class.getDeclaredField("api");
		// The field is private, so setAccessible is needed before get.
		api.setAccessible(true);
		assertEquals(Constants.WXShareConfig.API_ID, ((WXAPIFactory.StandInAPI) api.get(splash)).appId);
		splash.findViewById(R.id.select_btn).performClick();
		assertEquals(LocalRingtoneActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
