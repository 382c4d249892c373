/*
 * Runs DownLoadApkService against local test servers. download builds the service for an intent
 * and waits for the install request it starts. The tests cover a full download from the explore
 * page into APK_DOWNLOAD_PATH with a success notification. They also cover a download cut by a
 * failing network check, which leaves a byte count in the download log and later resumes with a
 * Range request from that count and clears the log. A further test resumes when a server ignores
 * Range, and the last refuses a duplicate url and a sixth distinct download.
 */
package com.dratavik.ringtoneclip.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.dratavik.ringtoneclip.R;
import com.dratavik.ringtoneclip.activity.ExploreActivityTest;
import com.dratavik.ringtoneclip.activity.IntroRingtonesActivity;
import com.dratavik.ringtoneclip.config.Constants;
import com.dratavik.ringtoneclip.db.sqlitedal.SQLiteDALFileDownLog;
import com.dratavik.ringtoneclip.model.ExploreAppModel;
import com.dratavik.ringtoneclip.model.FileDownLogModel;
import com.dratavik.ringtoneclip.util.EscapeUnescape;

import com.sun.net.httpserver.HttpServer;

import device.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** An app is downloaded with Range into yefly/apks, notified, offered for install, and resumed from its log. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownLoadApkServiceTest.NetworkThatDrops.class)
public class DownLoadApkServiceTest {
	private Application app;

	/** The device's network, which can be set to drop after a number of further status checks. */
	@Implements(ConnectivityManager.class)
	public static class NetworkThatDrops extends ShadowConnectivityManager {
		static volatile int checksLeft = Integer.MAX_VALUE;

		@Implementation
		@Override
		protected NetworkInfo getActiveNetworkInfo() {
			// Each call spends one check, and once the count is used up the method returns null,
			// meaning no active network. For example, with 6 the seventh call gets null. MAX_VALUE
			// never runs out within a test. volatile makes the test thread's write visible to
			// other threads that call this method.
			return checksLeft-- > 0 ? super.getActiveNetworkInfo() : null;
		}
	}

	@Before
	public void setUp() throws Exception {
		app = Device.boot();
		Device.servers();
		NetworkThatDrops.checksLeft = Integer.MAX_VALUE;
	}

	private static byte[] served(String name) throws Exception {
		// Reads the file as the server serves it from server.source, which is the byte content a
		// finished download must match.
		return Files.readAllBytes(new File(System.getProperty("server.source"), "files/assets/admin/apps/" + name).toPath());
	}

	/** Runs the service for the intent until it asks to install the apk, and returns that request. */
	private Intent download(Intent start) throws Exception {
		Robolectric.buildService(DownLoadApkService.class, start).create().startCommand(0, 1);
		// peek waits without consuming, so the get that follows returns the same install intent.
		Device.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void downloadsFromExploreAndNotifies() throws Exception {
		Activity explore = ExploreActivityTest.explore();
		ExploreActivityTest.pages(explore).get("省电管家").findViewById(R.id.btn_download).performClick();
		Intent install = download(shadowOf(app).getNextStartedService());

		// The apk is saved under its package name, not under the served file name.
		File apk = new File(Constants.NetConfig.DownLoad.APK_DOWNLOAD_PATH, "com.dratavik.battery.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(served("BatteryManager.apk"), Files.readAllBytes(apk.toPath()));
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertEquals(R.drawable.ic_stat_download_success, shown.get(shown.size() - 1).icon);
	}

	@Test
	public void resumesCutDownloadFromLog() throws Exception {
		Activity intro = Robolectric.buildActivity(IntroRingtonesActivity.class).setup().get();
		intro.findViewById(R.id.btn_download).performClick();
		Intent start = shadowOf(app).getNextStartedService();
		String url = ((ExploreAppModel) start.getSerializableExtra("downLoadData")).getDownloadUrl();
		assertTrue(url.startsWith("https://"));
		File access = new File(System.getProperty("server.dir"), "access.log");
		// Keeps the access log's current length, so only this test's requests are read later.
		long before = access.length();

		// The url's query adds one status check, then one before the request and one a chunk.
		NetworkThatDrops.checksLeft = 6;
		Robolectric.buildService(DownLoadApkService.class, start).create().startCommand(0, 1);
		// The cut shows as either a failure toast or a failed notification, and either one ends
		// the wait.
		Device.until(() -> ShadowToast.showedToast(app.getString(R.string.file_download_failed))
				|| shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()
						.stream().anyMatch(n -> n.icon == R.drawable.ic_stat_download_failed));
		Cursor log = new SQLiteDALFileDownLog(app).getFileLogByPath(EscapeUnescape.escape(url));
		assertTrue(log.moveToFirst());
		int logged = log.getInt(1);
		log.close();
		// The log must hold a partial count: above zero and below the file size.
		assertTrue(logged > 0 && logged < served("ringtone.apk").length);

		NetworkThatDrops.checksLeft = Integer.MAX_VALUE;
		Intent install = download(start);
		assertArrayEquals(served("ringtone.apk"),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		String requests = new String(Files.readAllBytes(access.toPath()), "utf-8").substring((int) before);
		// The last logged request must ask for bytes from the logged count to the final byte. For
		// example, 4096 logged of a 10000-byte file gives bytes=4096-9999.
		Matcher resumed = Pattern.compile("ringtone\\.apk bytes=(\\d+)-(\\d+)\\n$").matcher(requests);
		assertTrue(requests, resumed.find());
		assertEquals(logged, Integer.parseInt(resumed.group(1)));
		assertEquals(served("ringtone.apk").length - 1, Integer.parseInt(resumed.group(2)));
		log = new SQLiteDALFileDownLog(app).getFileLogByPath(EscapeUnescape.escape(url));
		// A finished download removes its log row.
		assertFalse(log.moveToFirst());
		log.close();
	}

	@Test
	public void resumesFromLogWhenServerIgnoresRange() throws Exception {
		byte[] apk = served("ringtone.apk");
		HttpServer whole = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// This server answers every request with 200 and the whole file, whatever Range it is
		// sent.
		whole.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, apk.length);
			exchange.getResponseBody().write(apk);
			exchange.close();
		});
		whole.start();
		ExploreAppModel model = new ExploreAppModel();
		model.setPackageName("com.dratavik.ringtone");
		model.setDownloadUrl("http://localhost:" + whole.getAddress().getPort() + "/ringtone.apk");
		// an earlier try saved and logged the first 1000 bytes
		File apkFile = new File(Constants.NetConfig.DownLoad.APK_DOWNLOAD_PATH, "com.dratavik.ringtone.apk");
		apkFile.getParentFile().mkdirs();
		// The setup leaves 1000 bytes on disk and a log row for thread 1 at length 1000, so the
		// service resumes from 1000. The final file must still equal the apk exactly, with no
		// 1000-byte repeat.
		Files.write(apkFile.toPath(), Arrays.copyOf(apk, 1000));
		FileDownLogModel logged = new FileDownLogModel();
		logged.setDownpath(model.getDownloadUrl());
		logged.setThreadid(1);
		logged.setDownlength(1000);
		new SQLiteDALFileDownLog(app).insertFileLog(logged);

		download(new Intent(app, DownLoadApkService.class).putExtra("downLoadData", model));
		whole.stop(0);
		assertArrayEquals(apk, Files.readAllBytes(apkFile.toPath()));
	}

	@Test
	public void refusesDuplicateAndSixthDownload() throws Exception {
		ServiceController<DownLoadApkService> service = Robolectric.buildService(DownLoadApkService.class).create();
		for (int i = 1; i <= 7; i++) {
			ExploreAppModel model = new ExploreAppModel();
			model.setPackageName("com.example.app" + i);
			// With i == 2 the url repeats app1's, so the second start is a duplicate. None of
			// these urls lead to a file, so every accepted download ends in a failure.
			model.setDownloadUrl("http://apps.example/missing/app" + (i == 2 ? 1 : i) + ".apk");
			service.withIntent(new Intent(app, DownLoadApkService.class).putExtra("downLoadData", model)).startCommand(0, i);
		}
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Five failures: app1 and app3 to app6. The duplicate and app7, the sixth distinct
		// download, are refused with toasts instead.
		Device.until(() -> shadowOf(notifications).getAllNotifications().stream()
				.filter(n -> n.icon == R.drawable.ic_stat_download_failed).count() == 5);
		assertTrue(ShadowToast.showedToast(app.getString(R.string.err_down_duplicate)));
		assertTrue(ShadowToast.showedToast(app.getString(R.string.err_down_overlimit)));
	}
}
