/*
 * Exercises RingtoneclipActivity over clips recorded through RingBiz under yfx365/ringtones. open
 * waits until the list shows as many rows as RingBiz counts. row reads the laid-out children after
 * the headers. popup clicks a row and returns the content of the latest popup window, where the
 * send and delete buttons are. The tests cover newest-first order, dropping a clip whose file is
 * gone, play, share, delete, the navigation buttons, a two-press exit, loading the next page on
 * scroll, and applying a clip as the default notification, ringtone or alarm through a three-item
 * dialog.
 */
package com.dratavik.ringtoneclip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dratavik.ringtoneclip.R;
import com.dratavik.ringtoneclip.biz.RingBiz;
import com.dratavik.ringtoneclip.view.PlayerButton;

import device.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** My clips, newest first, with play, share, delete, exit and apply as default sound. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneclipActivityTest {
	private Application app;
	private RingBiz biz;
	private File clips;

	@Before
	public void setUp() throws Exception {
		app = Device.boot();
		biz = new RingBiz(app);
		clips = new File(Environment.getExternalStorageDirectory(), "yfx365/ringtones");
	}

	/**
	 * Writes an mp3 of the given length and records it with RingBiz, so the clip exists both on
	 * disk and in the store.
	 */
	private File clip(String name, int seconds) throws Exception {
		File file = Device.mp3(new File(clips, name + ".mp3"), seconds);
		biz.save(name, file.getAbsolutePath());
		return file;
	}

	private Activity open() throws Exception {
		Activity home = Robolectric.buildActivity(RingtoneclipActivity.class).setup().get();
		Device.until(() -> LocalRingtoneActivityTest.rows(home.findViewById(R.id.list_view)) == biz.getClipCount());
		return home;
	}

	private static View row(Activity home, int position) {
		ListView list = home.findViewById(R.id.list_view);
		// getChildAt reaches only rows that are laid out. This differs from
		// LocalRingtoneActivityTest.row, which inflates a new view.
		return list.getChildAt(list.getHeaderViewsCount() + position);
	}

	private View popup(Activity home, int position) {
		row(home, position).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView();
	}

	@Test
	public void listsSharesDeletesAndExits() throws Exception {
		File first = clip("first", 12);
		// gone is recorded, but its file is deleted at once. Opening the list must drop it, which
		// the count of 2 confirms.
		clip("gone", 12).delete();
		File last = clip("last", 12);
		Activity home = open();
		assertEquals(2, biz.getClipCount());
		// last was saved after first, so it comes first.
		assertEquals("last", ((TextView) row(home, 0).findViewById(R.id.txt_res_name)).getText());
		assertEquals("first", ((TextView) row(home, 1).findViewById(R.id.txt_res_name)).getText());

		PlayerButton play = row(home, 0).findViewById(R.id.btn_play);
		play.performClick();
		Device.until(() -> play.getStatus() == PlayerButton.PlayStatus.PLAYING);

		popup(home, 0).findViewById(R.id.btn_send).performClick();
		Intent chooser = shadowOf(home).getNextStartedActivity();
		// The send intent is wrapped in a chooser, so it is read from EXTRA_INTENT, and its stream
		// is a file: URI of the clip path.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.parse("file://" + last.getAbsolutePath()), send.getParcelableExtra(Intent.EXTRA_STREAM));

		// Deleting a clip whose file is already gone shows delete_fail and keeps its record.
		first.delete();
		popup(home, 1).findViewById(R.id.btn_delete).performClick();
		assertEquals(app.getString(R.string.delete_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(2, biz.getClipCount());
		popup(home, 0).findViewById(R.id.btn_delete).performClick();
		assertFalse(last.exists());
		// The count falls to 0 rather than 1: first's file is already gone, so it is dropped just
		// as gone was.
		Device.until(() -> biz.getClipCount() == 0);

		home.findViewById(R.id.select_btn).performClick();
		assertEquals(LocalRingtoneActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.main_help_btn).performClick();
		assertEquals(SplashActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.explore_btn).performClick();
		assertEquals(ExploreActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.line_btn).performClick();
		assertEquals(IntroRingtonesActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// line_btn opens IntroRingtonesActivity until a package with this launcher activity is
		// installed, and then it starts that activity instead.
		ComponentName companion = new ComponentName("com.dratavik.ringtone", "com.dratavik.ringtone.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(companion);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(companion, launcher);
		home.findViewById(R.id.line_btn).performClick();
		assertEquals(companion, shadowOf(home).getNextStartedActivity().getComponent());

		// The first back press only shows the exit toast; the second one finishes the activity.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(app.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}

	@Test
	public void loadsNextPageWhenScrolledToBottom() throws Exception {
		// 25 clips make one 20-row page plus five more, with clip25 newest and on top.
		for (int i = 1; i <= 25; i++) {
			clip("clip" + i, 1);
		}
		Activity home = Robolectric.buildActivity(RingtoneclipActivity.class).setup().get();
		ListView list = home.findViewById(R.id.list_view);
		Device.until(() -> LocalRingtoneActivityTest.rows(list) == 20);
		assertEquals("clip25", ((TextView) row(home, 0).findViewById(R.id.txt_res_name)).getText());
		// Selecting the 20th row, with the header offset added, scrolls the list to the bottom,
		// and that loads the next page.
		list.setSelection(list.getHeaderViewsCount() + 19);
		Device.until(() -> LocalRingtoneActivityTest.rows(list) == 25);
	}

	/**
	 * Opens a row's ring_setting dialog, whose three items all start ticked, so untick -1 applies
	 * the clip to every type. An untick of 0 to 2 clicks that item once. The idle lays out the
	 * dialog list before it is counted. The toast is reset so the wait sees this apply's success,
	 * not an earlier one.
	 */
	private void apply(Activity home, int position, int untick) throws Exception {
		row(home, position).findViewById(R.id.ring_setting).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, dialog.getListView().getCount());
		if (untick >= 0) {
			dialog.getListView().performItemClick(dialog.getListView().getChildAt(untick), untick, untick);
		}
		ShadowToast.reset();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.until(() -> app.getString(R.string.apply_success).equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Finds the MediaStore id for a path and requires exactly one row, so applying a clip must
	 * neither skip nor duplicate its media entry.
	 */
	private long row(File file) {
		Cursor cursor = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media._ID }, MediaStore.Audio.Media.DATA + "=?",
				new String[] { file.getAbsolutePath() }, null);
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		long id = cursor.getLong(0);
		cursor.close();
		return id;
	}

	private long defaultRow(int type) {
		// parseId takes the id from the last segment of the default sound's URI, so it can be
		// compared with row.
		return ContentUris.parseId(RingtoneManager.getActualDefaultRingtoneUri(app, type));
	}

	@Test
	public void appliesTickedDefaults() throws Exception {
		File a = clip("a", 12);
		File b = clip("b", 12);
		// Only b is scanned beforehand, so a's media row can only come from the apply itself, and
		// b's row must be reused.
		Device.scan(b, "b", 12000);
		Activity home = open();
		// Position 1 is a, the older clip, applied to all three types.
		apply(home, 1, -1);
		long rowA = row(a);
		for (int type : new int[] { RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_ALARM }) {
			assertEquals(rowA, defaultRow(type));
		}
		// Position 0 is b with item 0 unticked. Item 0 is the notification type, since that
		// default stays on a.
		apply(home, 0, 0);
		long rowB = row(b);
		assertEquals(rowA, defaultRow(RingtoneManager.TYPE_NOTIFICATION));
		assertEquals(rowB, defaultRow(RingtoneManager.TYPE_RINGTONE));
		assertEquals(rowB, defaultRow(RingtoneManager.TYPE_ALARM));
	}
}
