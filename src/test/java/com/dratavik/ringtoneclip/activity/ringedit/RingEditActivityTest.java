/*
 * Drives RingEditActivity with the EDIT intent that edit builds. The first test moves the start
 * and end marks with the add and subtract buttons, saves under a name, and checks that the clip
 * holds exactly the frames between the marks and is recorded by RingBiz. The second puts an ID3
 * tag containing frame-like bytes in front of the frames and checks that a full-length clip equals
 * the frames alone. The third opens a non-mp3 file and a missing one and expects read_error and no
 * clip.
 */
package com.dratavik.ringtoneclip.activity.ringedit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dratavik.ringtoneclip.R;
import com.dratavik.ringtoneclip.biz.RingBiz;
import com.dratavik.ringtoneclip.model.RingtoneclipModel;

import device.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** The editor cuts whole frames between its marks, saves the clip and records it. */
@RunWith(RobolectricTestRunner.class)
public class RingEditActivityTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = Device.boot();
	}

	/** The intent LocalRingtoneActivity and LiSdcardRing send. */
	private Activity edit(File file) {
		// The data URI is the bare path, just as the list screens send it.
		Intent intent = new Intent("android.intent.action.EDIT", Uri.parse(file.getAbsolutePath()));
		intent.setClassName("com.dratavik.ringtoneclip", "com.dratavik.ringtoneclip.activity.ringedit.RingEditActivity");
		return Robolectric.buildActivity(RingEditActivity.class, intent).setup().get();
	}

	private static void click(Activity activity, int id, int times) {
		for (int i = 0; i < times; i++) {
			activity.findViewById(id).performClick();
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void cutsMarkedFramesAndRecordsClip() throws Exception {
		File song = Device.mp3(new File(Environment.getExternalStorageDirectory(), "Music/song.mp3"), 30);
		Activity editor = edit(song);
		assertEquals("song.mp3", text(editor, R.id.ring_title));
		assertEquals(app.getString(R.string.time_seconds, 30), text(editor, R.id.text_duration));
		// The marks are clamped, so the extra start subtract at 0 s and end add at 30 s change
		// nothing. Five start adds then give 5 s, fifteen end subtracts give 15 s, and the span is
		// 10 s.
		click(editor, R.id.btn_start_sub, 1);
		click(editor, R.id.btn_start_add, 5);
		click(editor, R.id.btn_end_add, 1);
		click(editor, R.id.btn_end_sub, 15);
		assertEquals(app.getString(R.string.time_seconds, 5), text(editor, R.id.starttext));
		assertEquals(app.getString(R.string.time_seconds, 15), text(editor, R.id.endtext));
		assertEquals(app.getString(R.string.time_seconds, 10), text(editor, R.id.clip_ring_duration));

		editor.findViewById(R.id.save).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText name = dialog.findViewById(R.id.filename);
		// The name dialog suggests the source name without its extension.
		assertEquals("song", name.getText().toString());
		// A blank name is refused with save_edit_hint, and the dialog stays open.
		name.setText(" ");
		dialog.findViewById(R.id.save).performClick();
		assertEquals(app.getString(R.string.save_edit_hint), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		name.setText("ring1");
		dialog.findViewById(R.id.save).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		List<RingtoneclipModel> clips = new RingBiz(app).getClipRingList();
		assertEquals(1, new RingBiz(app).getClipCount());
		assertEquals("ring1", clips.get(0).getName());
		byte[] whole = Files.readAllBytes(song.toPath());
		// Each mark becomes a frame index by rounding seconds / FRAME_SECONDS up, so a mark inside
		// a frame starts at the next whole frame. The expected bytes run from frame first up to,
		// but not including, frame last.
		int first = (int) Math.ceil(5 / Device.FRAME_SECONDS), last = (int) Math.ceil(15 / Device.FRAME_SECONDS);
		byte[] clip = Files.readAllBytes(new File(clips.get(0).getSavepath()).toPath());
		assertArrayEquals(Arrays.copyOfRange(whole, first * Device.FRAME_LENGTH, last * Device.FRAME_LENGTH), clip);
		assertEquals(app.getString(R.string.save_success_message), ShadowToast.getTextOfLatestToast());
		// A successful save returns RESULT_OK and finishes the editor.
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		assertTrue(editor.isFinishing());
	}

	@Test
	public void keepsWholeRingAndSkipsId3Tag() throws Exception {
		File song = new File(Environment.getExternalStorageDirectory(), "tagged.mp3");
		byte[] frames = Files.readAllBytes(Device.mp3(new File(app.getCacheDir(), "frames.mp3"), 12).toPath());
		byte[] tag = new byte[10 + 300];
		// The tag body fills exactly the 300 bytes the header declares, so the real frames start
		// at offset 310.
		tag[0] = 'I'; tag[1] = 'D'; tag[2] = '3'; tag[3] = 3; tag[8] = 2; tag[9] = 44; // size 2 * 128 + 44
		tag[100] = (byte) 0xff; tag[101] = (byte) 0xfb; tag[102] = (byte) 0x90; // a false frame inside the tag
		byte[] whole = Arrays.copyOf(tag, tag.length + frames.length);
		System.arraycopy(frames, 0, whole, tag.length, frames.length);
		Files.write(song.toPath(), whole);

		Activity editor = edit(song);
		// The end mark starts at the full 12 s, and the two extra end adds leave it there. The
		// start is capped at 11, one second below the end.
		assertEquals(app.getString(R.string.time_seconds, 12), text(editor, R.id.endtext));
		click(editor, R.id.btn_end_add, 2);
		click(editor, R.id.btn_start_add, 20);
		assertEquals(app.getString(R.string.time_seconds, 11), text(editor, R.id.starttext));
		// Twenty subtracts bring the start back to 0, so the whole ring is saved and must equal
		// the frames without the tag.
		click(editor, R.id.btn_start_sub, 20);
		editor.findViewById(R.id.save).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.filename)).setText("whole");
		dialog.findViewById(R.id.save).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(frames, Files.readAllBytes(new File(new RingBiz(app).getClipRingList().get(0).getSavepath()).toPath()));
	}

	@Test
	public void rejectsFileWithoutFrames() throws Exception {
		File text = new File(Environment.getExternalStorageDirectory(), "notes.mp3");
		Files.write(text.toPath(), "not an mp3 at all".getBytes("utf-8"));
		// A file with no frames and a missing file must both end with read_error and a finishing
		// editor.
		for (File file : new File[] { text, new File(text.getParent(), "missing.mp3") }) {
			Activity editor = edit(file);
			assertEquals(app.getString(R.string.read_error), ShadowToast.getTextOfLatestToast());
			assertTrue(editor.isFinishing());
		}
		assertEquals(0, new RingBiz(app).getClipCount());
	}
}
