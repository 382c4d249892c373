/*
 * Two menu tests. The first opens RingtoneclipActivity, expects two options menu items, follows
 * the about item into SettingsActivity2, and checks the update button's toasts: checking and then
 * server_error by default, and no_new_version after MobclickAgent.setUpdateStatus(1). The status
 * is set back to 3 in finally so later tests see the default. A link button must then start
 * ACTION_VIEW on an apk URL. The second test picks SplashActivity's recommend item and inspects
 * the last request handed to the share object held in BaseActivity's private api field.
 */
package com.dratavik.ringtoneclip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;

import com.dratavik.ringtoneclip.R;
import com.dratavik.ringtoneclip.activity.base.BaseActivity;
import com.mobclick.android.MobclickAgent;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;

import device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The options menu opens the settings (update check, app links) and recommends the app. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivity2Test {

	@Test
	public void menuOpensSettingsThatCheckUpdateAndLink() throws Exception {
		Application app = Device.boot();
		Activity home = Robolectric.buildActivity(RingtoneclipActivity.class).setup().get();
		// Idling the looper lets the options menu be built before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Menu menu = shadowOf(home).getOptionsMenu();
		assertEquals(2, menu.size());
		menu.performIdentifierAction(R.string.menu_setting_about, 0);
		Intent intent = shadowOf(home).getNextStartedActivity();
		Activity settings = Robolectric.buildActivity(SettingsActivity2.class, intent).setup().get();

		settings.findViewById(R.id.btn_check_update).performClick();
		assertEquals(app.getString(R.string.checking), ShadowToast.getTextOfLatestToast());
		// The checking toast shows at once, and the result toast shows only after the looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
		MobclickAgent.setUpdateStatus(1);
		try {
			settings.findViewById(R.id.btn_check_update).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(app.getString(R.string.no_new_version), ShadowToast.getTextOfLatestToast());
		} finally {
			MobclickAgent.setUpdateStatus(3);
		}

		settings.findViewById(R.id.btn_app_shengdian).performClick();
		Intent view = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://y1.appstore.example/assets/admin/apps/BatteryManager.apk"), view.getData());
	}

	@Test
	public void menuRecommendsAppOnWeChat() throws Exception {
		Application app = Device.boot();
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(splash).getOptionsMenu().performIdentifierAction(R.string.menu_recommend, 0);
		// api is private in BaseActivity, so it is read by reflection.
		Field api = BaseActivity.class.getDeclaredField("api");
		api.setAccessible(true);
		SendMessageToWX.Req req = ((WXAPIFactory.StandInAPI) api.get(splash)).lastReq;
		// Only the transaction prefix is fixed; the rest may vary between calls.
		assertTrue(req.transaction.startsWith("app"));
		assertEquals("铃声剪辑", req.message.title);
		assertEquals("示例工作室致力于创造简单精致的应用", req.message.description);
		assertTrue(req.message.mediaObject instanceof WXAppExtendObject);
		// The thumbnail bytes must decode to the same bitmap as the wx_share drawable.
		assertTrue(BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length)
				.sameAs(BitmapFactory.decodeResource(app.getResources(), R.drawable.wx_share)));
	}
}
