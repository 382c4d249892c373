package com.dratavik.ringtoneclip.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.dratavik.ringtoneclip.R;
import com.dratavik.ringtoneclip.activity.RingtoneclipActivity;
import com.dratavik.ringtoneclip.biz.RingBiz;
import com.dratavik.ringtoneclip.model.FormFileModel;
import com.dratavik.ringtoneclip.model.UploadFileDataModel;

import device.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** A clip of 10 s to about 1 MB is named and posted as a multipart form to the vendor server. */
@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {
	private Application app;
	private File uploads;

	@Before
	public void setUp() throws Exception {
		app = Device.boot();
		Device.servers();
		uploads = new File(System.getProperty("server.dir"), "uploads");
	}

	/** Saves clips as the editor does and opens my clips with the first one's popup. */
	private Activity clips(int seconds) throws Exception {
		File file = Device.mp3(new File(Environment.getExternalStorageDirectory(), "yfx365/ringtones/clip" + seconds + ".mp3"), seconds);
		// MediaPlayer then reports seconds * 1000 ms (12000 for clip12) rather than the 30000 ms
		// default, so the upload checks judge the length chosen here.
		Device.known(file, seconds * 1000);
		new RingBiz(app).save("clip" + seconds, file.getAbsolutePath());
		Activity home = Robolectric.buildActivity(RingtoneclipActivity.class).setup().get();
		ListView list = home.findViewById(R.id.list_view);
		// Runs the main looper until at least two children follow the header views, so the click
		// below lands on a clip row.
		Device.until(() -> list.getChildCount() > list.getHeaderViewsCount() + 1);
		list.getChildAt(list.getHeaderViewsCount()).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_upload).performClick();
		return home;
	}

	/** Names the upload in the dialog and returns the service start it asks for. */
	private Intent name(String name) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.filename)).setText(name);
		dialog.findViewById(R.id.save).performClick();
		// Runs what the save click posted, so the service start is recorded before it is read.
		ShadowLooper.idleMainLooper();
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void postsNamedClipAndRefusesDuplicate() throws Exception {
		clips(12);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.filename)).setText("");
		// An empty name only brings the save_edit_hint toast, and the dialog stays open for name()
		// to reuse.
		dialog.findViewById(R.id.save).performClick();
		assertEquals(app.getString(R.string.save_edit_hint), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		Intent upload = name("my ring");

		ServiceController<UploadService> service = Robolectric.buildService(UploadService.class, upload).create();
		// These are two starts of the same Intent. By the time success shows, err_upload_duplicate
		// has shown too, so one of the two posts was refused as a repeat.
		service.startCommand(0, 1);
		service.startCommand(0, 2);
		Device.until(() -> ShadowToast.showedToast(app.getString(R.string.file_upload_success_toast)));
		assertTrue(ShadowToast.showedToast(app.getString(R.string.err_upload_duplicate)));
		assertArrayEquals(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "yfx365/ringtones/clip12.mp3").toPath()),
				Files.readAllBytes(new File(uploads, "my ring.mp3").toPath()));

		// With two form files the upload ends as one, and the first file is posted.
		UploadFileDataModel sent = (UploadFileDataModel) upload.getSerializableExtra("uploaddata");
		Map<String, String> params = new HashMap<String, String>(sent.getmParams());
		params.put("name", "two files");
		FormFileModel cover = new FormFileModel(Device.mp3(new File(app.getCacheDir(), "cover.mp3"), 1), "cover", "audio/*");
		// Clears earlier toasts, so that only this third start's success can end the wait below.
		ShadowToast.reset();
		service.withIntent(new Intent(app, UploadService.class).putExtra("uploaddata",
				new UploadFileDataModel(sent.getmPath(), "two files", params, new FormFileModel[] { sent.getmFormFiles()[0], cover })))
				.startCommand(0, 3);
		Device.until(() -> ShadowToast.showedToast(app.getString(R.string.file_upload_success_toast)));
		assertTrue(new File(uploads, "two files.mp3").exists());
	}

	@Test
	public void refusesShortClipAndReportsRefusedPost() throws Exception {
		File access = new File(System.getProperty("server.dir"), "access.log");
		// The server appends one line per request to access.log, so an unchanged length shows the
		// 5 s clip never reached it.
		long before = access.length();
		clips(5);
		assertEquals(app.getString(R.string.upload_time_alert), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(before, access.length());
		// 70 s needs 2680 frames of 417 bytes, 1117560 bytes in all, which draws the size alert.
		clips(70);
		assertEquals(app.getString(R.string.upload_size_alert), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		// A clip the player cannot open skips both checks.
		ShadowMediaPlayer.addException(DataSource.toDataSource(
				new File(Environment.getExternalStorageDirectory(), "yfx365/ringtones/clip11.mp3").getAbsolutePath()), new IOException());
		// The exception was registered before the clip existed, so the player fails from the start
		// and the upload goes on to the name dialog.
		clips(11);
		Robolectric.buildService(UploadService.class, name("a/b")).create().startCommand(0, 1);
		Device.until(() -> ShadowToast.showedToast(app.getString(R.string.file_upload_failed)));
	}
}
