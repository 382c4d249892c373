/*
 * Checks where LoadingActivity sends the launcher intent. Each launch idles the main looper past
 * the animation, asserts that the loader is finishing, and returns the class of the activity it
 * started. The three launches share app state and must run in order: the first run reaches
 * SplashActivity, the second LocalRingtoneActivity, and after one clip is saved
 * RingtoneclipActivity.
 */
package com.dratavik.ringtoneclip.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dratavik.ringtoneclip.biz.RingBiz;

import device.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** After its 2 s animation the launcher opens the guide, the local list or the clips list. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = Device.boot();
	}

	private String launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity loading = Robolectric.buildActivity(LoadingActivity.class, launcher).setup().get();
		// 2100 ms is just past the 2 s delay, so the route has been taken by the time the checks
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals(true, loading.isFinishing());
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void routesByFirstRunAndClips() {
		assertEquals(SplashActivity.class.getName(), launch());
		assertEquals(LocalRingtoneActivity.class.getName(), launch());
		new RingBiz(app).save("ring", "/sdcard/ring.mp3");
		assertEquals(RingtoneclipActivity.class.getName(), launch());
	}
}
