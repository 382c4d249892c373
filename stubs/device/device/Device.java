/*
 * The device's parts that the app does not bring, for the start command and the tests: the
 * manifest's permissions granted as at install, mounted external storage, the media provider
 * stand-in with its scanned audio, MediaPlayer's knowledge of each file's length, and the
 * maker's servers (the stand-in program in stubs/server, run as its own java process).
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

public class Device {
	/** MPEG-1 Layer III, 128 kbps, 44.1 kHz, no padding: 417 bytes and 1152 samples a frame */
	public static final int FRAME_LENGTH = 417;
	public static final double FRAME_SECONDS = 1152 / 44100.0;

	private static final Map<DataSource, Integer> sDurations = new HashMap<DataSource, Integer>();
	private static Process sServer;

	/** Prepares a fresh device: run before the app's first screen. */
	public static Application boot() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(permissions);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		sDurations.clear();
		// Files never given a length last 30000 ms here, whereas a device's decoder reads the
		// length from the file itself.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
				sDurations.containsKey(source) ? sDurations.get(source) : 30000, 0));
		// The app keeps these singletons for its process; each boot is a new process.
		forget("com.dratavik.ringtoneclip.db.base.SQLiteHelper", "sInstance");
		forget("com.dratavik.ringtoneclip.db.base.SQLiteDataBaseConfig", "sInstance");
		return app;
	}

	private static void forget(String className, String field) throws Exception {
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Writes an mp3 of whole frames lasting at least the given seconds. */
	public static File mp3(File file, double seconds) throws IOException {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		byte[] frame = new byte[FRAME_LENGTH];
		for (int i = 0; i * FRAME_SECONDS < seconds; i++) {
			frame[0] = (byte) 0xff;
			frame[1] = (byte) 0xfb;
			frame[2] = (byte) 0x90;
			frame[4] = (byte) i;
			frame[5] = (byte) (i >> 8);
			out.write(frame);
		}
		out.close();
		return file;
	}

	/** What the media scanner does for a music file: a row in the provider, and its length. */
	public static void scan(File file, String title, int durationMs) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Audio.Media.TITLE, title);
		values.put(MediaStore.Audio.Media.DISPLAY_NAME, file.getName());
		// The duration comes from the caller, whereas the device's media scanner reads it from the
		// file.
		values.put(MediaStore.Audio.Media.DURATION, durationMs);
		values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
		values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
		RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		known(file, durationMs);
	}

	/** Lets MediaPlayer know a file's length, as the device's decoder would read it. */
	public static void known(File file, int durationMs) {
		sDurations.put(DataSource.toDataSource(file.getAbsolutePath()), durationMs);
	}

	/** Runs the main looper, as the device would, until the condition holds (10 s at most). */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("the device waited 10 s in vain");
		}
	}

	/** Starts the server stand-in once for this JVM and waits until it answers. */
	public static synchronized void servers() throws Exception {
		if (sServer != null) {
			return;
		}
		String java = System.getProperty("java.home") + "/bin/java";
		sServer = new ProcessBuilder(java, System.getProperty("server.source") + "/StandInServer.java",
				System.getProperty("server.source"), System.getProperty("server.dir")).inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			sServer.destroy();
			try {
				sServer.waitFor();
			} catch (InterruptedException e) {
			}
		}));
		for (int i = 0; ; i++) {
			try {
				new Socket("127.0.0.1", 443).close();
				return;
			} catch (IOException e) {
				if (i > 300 || !sServer.isAlive()) {
					throw new IOException("server stand-in did not start", e);
				}
				Thread.sleep(100);
			}
		}
	}
}
