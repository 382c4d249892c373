/*
 * Cuts an MP3 down to whole frames. onCreate loads the file named by the intent data into memory,
 * and readFrames indexes every Layer III frame by byte offset and start time. The buttons move
 * whole-second start and end marks, and saveRingtone copies the bytes of the frames between the
 * marks into a new file, then records it through RingBiz. mFrameOffsets and mFrameTimes run in
 * step, and each ends with one extra entry for the end of the last frame.
 */
package com.dratavik.ringtoneclip.activity.ringedit;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dratavik.ringtoneclip.R;
import com.dratavik.ringtoneclip.activity.FileUploadDialog;
import com.dratavik.ringtoneclip.activity.base.BaseActivity;
import com.dratavik.ringtoneclip.biz.RingBiz;
import com.dratavik.ringtoneclip.config.Constants;
import com.dratavik.ringtoneclip.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 铃声剪辑：读入EDIT意图所指的mp3，按整帧剪下开始到结束标记之间的部分，保存并记入clip_ring
 */
public class RingEditActivity extends BaseActivity implements View.OnClickListener {

	/** kbps, by bitrate index, for MPEG-1 and for MPEG-2/2.5 Layer III */
	private static final int[][] BITRATES = {
			{ 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 },
			{ 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 } };
	/** Hz, by sample rate index, for MPEG-1, MPEG-2 and MPEG-2.5 */
	private static final int[][] SAMPLE_RATES = { { 44100, 48000, 32000 }, { 22050, 24000, 16000 },
			{ 11025, 12000, 8000 } };

	private byte[] mBytes;
	/** 每帧在文件中的起点与开始时间(秒)，最后多一项为文件末尾与总时长 */
	private List<Integer> mFrameOffsets = new ArrayList<Integer>();
	private List<Double> mFrameTimes = new ArrayList<Double>();
	private String mPath;
	private int mDuration;
	private int mStart;
	private int mEnd;

	private TextView mStartText;
	private TextView mEndText;
	private TextView mClipDuration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editor);
		// The intent data is used as a plain file path; a read failure leaves an empty array,
		// which yields no frames and ends the screen with read_error.
		mPath = getIntent().getData().toString();
		try {
			FileInputStream fis = new FileInputStream(mPath);
			mBytes = FileUtil.readStream(fis);
			fis.close();
		} catch (IOException e) {
			mBytes = new byte[0];
		}
		readFrames();
		if (mFrameOffsets.size() < 2) {
			Toast.makeText(this, R.string.read_error, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// The total length is rounded to whole seconds, so 40.02 s gives 40; the end mark starts
		// there, which selects the whole file.
		mDuration = (int) Math.round(mFrameTimes.get(mFrameTimes.size() - 1));
		mEnd = mDuration;

		((TextView) findViewById(R.id.ring_title)).setText(new File(mPath).getName());
		((TextView) findViewById(R.id.text_duration)).setText(getString(R.string.time_seconds, mDuration));
		mStartText = (TextView) findViewById(R.id.starttext);
		mEndText = (TextView) findViewById(R.id.endtext);
		mClipDuration = (TextView) findViewById(R.id.clip_ring_duration);
		int[] buttons = { R.id.btn_start_add, R.id.btn_start_sub, R.id.btn_end_add, R.id.btn_end_sub, R.id.save, R.id.btn_back };
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}
		updateMarks();
	}

	/**
	 * 跳过ID3v2标签，逐帧读取MPEG Layer III帧头；不是帧头的字节被跳过
	 */
	private void readFrames() {
		int pos = 0;
		if (mBytes.length > 10 && mBytes[0] == 'I' && mBytes[1] == 'D' && mBytes[2] == '3') {
			// ID3v2 sizes are syncsafe, seven bits per byte, and leave out the 10-byte header:
			// size bytes 0,0,2,1 give 2<<7|1 = 257, so the frame search starts at byte 267.
			pos = 10 + ((mBytes[6] & 0x7f) << 21 | (mBytes[7] & 0x7f) << 14 | (mBytes[8] & 0x7f) << 7 | (mBytes[9] & 0x7f));
		}
		double time = 0;
		while (pos + 4 <= mBytes.length) {
			int b1 = mBytes[pos + 1] & 0xff, b2 = mBytes[pos + 2] & 0xff;
			int version = (b1 >> 3) & 3; // 3 MPEG-1, 2 MPEG-2, 0 MPEG-2.5
			int bitrateIndex = b2 >> 4, rateIndex = (b2 >> 2) & 3;
			// Accepts only an 11-bit sync word, a valid MPEG version, layer bits 01 (Layer III), a
			// listed bitrate and a listed sample rate; free-format and reserved values are stepped
			// over one byte at a time.
			if ((mBytes[pos] & 0xff) != 0xff || (b1 & 0xe0) != 0xe0 || version == 1 || ((b1 >> 1) & 3) != 1
					|| bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
				pos++;
				continue;
			}
			boolean mpeg1 = version == 3;
			int sampleRate = SAMPLE_RATES[mpeg1 ? 0 : version == 2 ? 1 : 2][rateIndex];
			int bitrate = BITRATES[mpeg1 ? 0 : 1][bitrateIndex] * 1000;
			// Frame bytes are 144 (72 for MPEG-2/2.5) times bitrate over sample rate, plus the
			// padding bit: 128 kbps at 44100 Hz gives 18432000 / 44100 = 417, or 418 with padding.
			// A frame cut short by the end of the file is dropped below.
			int length = (mpeg1 ? 144 : 72) * bitrate / sampleRate + ((b2 >> 1) & 1);
			if (pos + length > mBytes.length) {
				break;
			}
			mFrameOffsets.add(pos);
			mFrameTimes.add(time);
			// Each frame lasts 1152 samples (576 for MPEG-2/2.5), about 0.0261 s at 44100 Hz.
			time += (mpeg1 ? 1152.0 : 576.0) / sampleRate;
			pos += length;
		}
		if (!mFrameOffsets.isEmpty()) {
			mFrameOffsets.add(pos);
			mFrameTimes.add(time);
		}
	}

	private void updateMarks() {
		mStartText.setText(getString(R.string.time_seconds, mStart));
		mEndText.setText(getString(R.string.time_seconds, mEnd));
		mClipDuration.setText(getString(R.string.time_seconds, mEnd - mStart));
	}

	@Override
	public void onClick(View v) {
		// Marks move by one second, and once 0 ≤ start < end ≤ duration holds, the checks keep it.
		switch (v.getId()) {
		case R.id.btn_start_add:
			if (mStart + 1 < mEnd) mStart++;
			break;
		case R.id.btn_start_sub:
			if (mStart > 0) mStart--;
			break;
		case R.id.btn_end_add:
			if (mEnd < mDuration) mEnd++;
			break;
		case R.id.btn_end_sub:
			if (mEnd - 1 > mStart) mEnd--;
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.save:
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message response) {
					saveRingtone(((CharSequence) response.obj).toString().trim());
				}
			};
			// The default name drops only the last extension, so a.b.mp3 becomes a.b.
			String name = new File(mPath).getName().replaceFirst("\\.[^.]*$", "");
			// The dialog gets a message bound to this handler; the name comes back in obj and is
			// trimmed before saving.
			new FileUploadDialog(this, name, Message.obtain(handler)).show();
			break;
		}
		updateMarks();
	}

	/**
	 * 写出开始时间在[开始标记, 结束标记)内的帧；结束标记在末尾时写到最后一帧
	 */
	private void saveRingtone(String name) {
		int from = 0, to = mFrameOffsets.get(mFrameOffsets.size() - 1);
		for (int i = mFrameOffsets.size() - 1; i >= 0; i--) {
			double time = mFrameTimes.get(i);
			// Walking from the last entry down, the lowest match wins: for MPEG-1 at 44100 Hz, a
			// start mark of 2 picks frame 77 (2.011 s), not 76 (1.985 s). Output always begins at
			// a frame, so the ID3 tag is never copied.
			if (time >= mStart) from = mFrameOffsets.get(i);
			// With the end mark at the full duration, to keeps the closing entry, so the file is
			// written up to the last frame's end.
			if (time >= mEnd && mEnd < mDuration) to = mFrameOffsets.get(i);
		}
		File dir = new File(Constants.NetConfig.DownLoad.DOWNLOAD_PATH);
		File file = new File(dir, name + ".mp3");
		try {
			dir.mkdirs();
			// An existing file with this name is overwritten; if mkdirs failed, that shows up here
			// as an IOException.
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(mBytes, from, to - from);
			fos.close();
		} catch (IOException e) {
			Toast.makeText(this, R.string.write_error, Toast.LENGTH_LONG).show();
			return;
		}
		new RingBiz(this).save(name, file.getAbsolutePath());
		Toast.makeText(this, R.string.save_success_message, Toast.LENGTH_LONG).show();
		setResult(Activity.RESULT_OK);
		finish();
	}
}
