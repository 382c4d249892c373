/*
 * Scans 25 songs of 11 to 35 s, every fifth titled Rain, and a 5 s Beep, then drives
 * LocalRingtoneActivity. The first page holds 20 rows, the footer loads the last 5 and then hides,
 * and Beep never appears. The play button moves from PREPARING to PLAYING to STOPPED. A row click
 * sends an EDIT intent for the song's path, a Rain search leaves five rows, and the two buttons
 * open the clips list and the folder list. rows, row and footer are shared with the other activity
 * tests to read lists that carry header and footer views.
 */
package com.dratavik.ringtoneclip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dratavik.ringtoneclip.R;
import com.dratavik.ringtoneclip.view.PlayerButton;

import device.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;

/** MediaStore music of at least 10 s, 20 a page, title search, preview, editor and buttons. */
@RunWith(RobolectricTestRunner.class)
public class LocalRingtoneActivityTest {
	private File music;

	@Before
	public void setUp() throws Exception {
		Device.boot();
		music = new File(Environment.getExternalStorageDirectory(), "Music");
		for (int i = 1; i <= 25; i++) {
			// Song i is 10 + i seconds long, both on disk and in the scanned duration in ms. For
			// example, i = 5 gives song5.mp3 titled Rain 5 at 15000 ms. Only i = 5, 10, 15, 20 and
			// 25 get the Rain title.
			Device.scan(Device.mp3(new File(music, "song" + i + ".mp3"), 10 + i), (i % 5 == 0 ? "Rain " : "Song ") + i,
					(10 + i) * 1000);
		}
		// At 5 s Beep is below the 10 s minimum, so it must never be listed.
		Device.scan(Device.mp3(new File(music, "beep.mp3"), 5), "Beep", 5000);
	}

	static int rows(ListView list) {
		// Counts only the wrapped adapter's data rows, leaving out headers and the footer.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	static View row(ListView list, int position) {
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		// Adds the header count, so position 0 is the first data row.
		return adapter.getView(adapter.getHeadersCount() + position, null, list);
	}

	/** The load-more footer, which the list adds after its rows. */
	static View footer(ListView list) {
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		// The footer is the adapter's last item, and its item_refresh view is the one that takes
		// the click.
		return adapter.getView(adapter.getCount() - 1, null, list).findViewById(R.id.item_refresh);
	}

	@Test
	public void listsPagesSearchesPlaysAndOpensEditor() throws Exception {
		Activity local = Robolectric.buildActivity(LocalRingtoneActivity.class).setup().get();
		ListView list = local.findViewById(R.id.list_view);
		Device.until(() -> rows(list) == 20);
		footer(list).performClick();
		Device.until(() -> rows(list) == 25);
		for (int i = 0; i < 25; i++) {
			assertFalse("Beep".equals(((TextView) row(list, i).findViewById(R.id.txt_res_name)).getText()));
		}
		// After the last page the footer's container is GONE, so no further load is offered.
		assertEquals(View.GONE, ((View) footer(list).getParent()).getVisibility());

		View first = list.getChildAt(list.getHeaderViewsCount());
		PlayerButton play = first.findViewById(R.id.btn_play);
		play.performClick();
		// Running exactly one task catches the PREPARING state before preparation completes.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(PlayerButton.PlayStatus.PREPARING, play.getStatus());
		Device.until(() -> play.getStatus() == PlayerButton.PlayStatus.PLAYING);
		play.performClick();
		Device.until(() -> play.getStatus() == PlayerButton.PlayStatus.STOPPED);
		// An error while playing stops the preview.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(30000, 0);
			info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return info;
		});
		play.performClick();
		Device.until(() -> play.getStatus() == PlayerButton.PlayStatus.PLAYING);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Device.until(() -> play.getStatus() == PlayerButton.PlayStatus.STOPPED);

		String path = new File(music, "song1.mp3").getAbsolutePath();
		first.performClick();
		Intent edit = shadowOf(local).getNextStartedActivity();
		assertEquals("android.intent.action.EDIT", edit.getAction());
		// The data is the bare absolute path, not a file: URI.
		assertEquals(path, edit.getData().toString());
		assertEquals("com.dratavik.ringtoneclip.activity.ringedit.RingEditActivity", edit.getComponent().getClassName());

		((EditText) local.findViewById(R.id.txtSearch)).setText("Rain");
		local.findViewById(R.id.btnSearch).performClick();
		// Rain matches songs 5, 10, 15, 20 and 25, so five rows remain.
		Device.until(() -> rows(list) == 5);

		local.findViewById(R.id.btn_open_home).performClick();
		assertEquals(RingtoneclipActivity.class.getName(), shadowOf(local).getNextStartedActivity().getComponent().getClassName());
		local.findViewById(R.id.main_help_btn).performClick();
		assertEquals(FolderActivity.class.getName(), shadowOf(local).getNextStartedActivity().getComponent().getClassName());
	}
}
