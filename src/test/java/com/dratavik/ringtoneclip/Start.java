/*
 * Robolectric test that plays the start command. It boots the simulated device through Device and
 * adds three songs to storage and to the media scan. For each launch it builds the manifest's
 * launcher activity, moves the clock past its animation, builds the activity that one started and
 * prints that screen's visible text.
 */
package com.dratavik.ringtoneclip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

/**
 * The start command (see README): boots a device with a few songs on its storage, launches the
 * manifest's launcher activity as Android would, lets its 2 s animation end and prints the
 * screen it opened with what that screen shows. -Dlaunches=N launches the app N times.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = Device.boot();
		Device.servers();
		File music = new File(Environment.getExternalStorageDirectory(), "Music");
		Device.scan(Device.mp3(new File(music, "morning.mp3"), 40), "Morning", 40000);
		Device.scan(Device.mp3(new File(music, "waves.mp3"), 25), "Waves", 25000);
		Device.scan(Device.mp3(new File(music, "beep.mp3"), 5), "Beep", 5000);
		// Reads the system property launches, which is 1 when unset.
		int launches = Integer.getInteger("launches", 1);
		for (int i = 1; i <= launches; i++) {
			Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class),
					launcher).setup();
			// Moves the main looper clock 2.1 s ahead so that work posted for 2 s runs.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
			Intent next = shadowOf(app).getNextStartedActivity();
			// The started intent is only recorded, so its activity is built here from the class
			// name.
			Activity screen = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			// About one second of real time, idling the main looper every 20 ms, so that results
			// posted by background work reach the screen before printing.
			for (int wait = 0; wait < 50; wait++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			System.out.println("launch " + i + ": " + screen.getClass().getSimpleName());
			print(screen.getWindow().getDecorView(), "  ");
		}
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons are TextViews, so their labels print too; hidden subtrees are skipped whole, and
		// all text shares one indent.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
