/*
 * Drives FolderActivity under Robolectric: it writes three .mp3 files in two folders and a text
 * file, opens the folder list, and checks that only folders holding .mp3 are listed and that a
 * cache file is written. A second instance, opened after a new folder is added, shows the cached
 * two rows first and shows the third only after main_help_btn is clicked. Clicking a row or
 * searching a name starts LocalRingtoneActivity, which openLocal builds from the started intent,
 * and names reads the row names of either list.
 */
package com.dratavik.ringtoneclip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dratavik.ringtoneclip.R;

import device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/** Folders holding .mp3 are scanned and cached; a folder or a name search lists its files. */
@RunWith(RobolectricTestRunner.class)
public class FolderActivityTest {

	/**
	 * Collects every row's visible name. Folder rows are HashMaps read by their "name" key, so id
	 * is not used for them. File rows are read from the TextView with the given id in a freshly
	 * inflated row view. Null items are skipped.
	 */
	private static Set<String> names(ListView list, int id) {
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof HashMap) {
				names.add((String) ((HashMap<?, ?>) item).get("name"));
			} else if (item != null) {
				names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
			}
		}
		return names;
	}

	private static Activity openLocal(Intent intent) throws Exception {
		Activity local = Robolectric.buildActivity(LocalRingtoneActivity.class, intent).setup().get();
		ListView list = local.findViewById(R.id.list_view);
		// Waits until the file list has rows, because the list is still filling after setup
		// returns.
		Device.until(() -> LocalRingtoneActivityTest.rows(list) > 0);
		return local;
	}

	@Test
	public void scansCachesRefreshesAndSearches() throws Exception {
		Application app = Device.boot();
		File sd = Environment.getExternalStorageDirectory();
		Device.mp3(new File(sd, "Music/Pop/a.mp3"), 11);
		Device.mp3(new File(sd, "Music/Pop/b.mp3"), 12);
		Device.mp3(new File(sd, "Ring/c.mp3"), 13);
		// Docs holds only a .txt file, so it must not be listed; the folder names in the check
		// come from the last path segment, Pop and Ring.
		new File(sd, "Docs").mkdirs();
		Files.write(new File(sd, "Docs/readme.txt").toPath(), "not a song".getBytes("utf-8"));

		Activity folders = Robolectric.buildActivity(FolderActivity.class).setup().get();
		ListView list = folders.findViewById(R.id.listview_folder);
		Device.until(() -> list.getAdapter().getCount() == 2);
		assertEquals(new HashSet<String>(Arrays.asList("Pop", "Ring")), names(list, 0));
		assertTrue(new File(app.getCacheDir(), "folderfile").exists());

		// d.mp3 is added after the cache was written, so the new instance still shows two rows
		// until the refresh click rescans storage and adds Later.
		Device.mp3(new File(sd, "Later/d.mp3"), 14);
		Activity again = Robolectric.buildActivity(FolderActivity.class).setup().get();
		ListView cached = again.findViewById(R.id.listview_folder);
		Device.until(() -> cached.getAdapter().getCount() == 2);
		again.findViewById(R.id.main_help_btn).performClick();
		Device.until(() -> cached.getAdapter().getCount() == 3);

		// Row order is not fixed, so the Pop row is found by its name before it is clicked.
		int pop = 0;
		while (!"Pop".equals(((HashMap<?, ?>) cached.getAdapter().getItem(pop)).get("name"))) {
			pop++;
		}
		cached.performItemClick(null, pop, pop);
		Activity popList = openLocal(shadowOf(again).getNextStartedActivity());
		assertEquals(new File(sd, "Music/Pop").getAbsolutePath(), ((TextView) popList.findViewById(R.id.tv_title)).getText());
		assertEquals(new HashSet<String>(Arrays.asList("a.mp3", "b.mp3")),
				names((ListView) popList.findViewById(R.id.list_view), R.id.txt_res_name));

		// With an empty search box the click starts nothing.
		again.findViewById(R.id.btnSearch).performClick();
		assertNull(shadowOf(again).getNextStartedActivity());
		((EditText) again.findViewById(R.id.txtSearch)).setText("c");
		again.findViewById(R.id.btnSearch).performClick();
		Activity found = openLocal(shadowOf(again).getNextStartedActivity());
		assertEquals(new HashSet<String>(Arrays.asList("c.mp3")),
				names((ListView) found.findViewById(R.id.list_view), R.id.txt_res_name));
	}
}
