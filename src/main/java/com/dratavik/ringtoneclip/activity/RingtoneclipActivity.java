/*
 * Shows the clipped rings the app has saved and the actions on each one. At every start,
 * LoadClipRingTask loads the rings in the background, drops entries whose file is gone, and
 * replaces mClipRinglist; the base list activity then pages through that list via getDataList.
 * Tapping a row opens a reused popup to share, delete or upload the ring. The row's apply button
 * opens a multi-choice dialog, and its choices array drives SetRingtoneTask, which registers the
 * file in MediaStore and sets it as the default sound. Upload checks length and size, asks for a
 * title through FileUploadDialog, and hands the form data to UploadService.
 */
package com.dratavik.ringtoneclip.activity;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.dratavik.ringtoneclip.R;
import com.dratavik.ringtoneclip.activity.base.BaseListActivity;
import com.dratavik.ringtoneclip.config.Constants;
import com.dratavik.ringtoneclip.model.FormFileModel;
import com.dratavik.ringtoneclip.model.ListWrapperModel;
import com.dratavik.ringtoneclip.model.RingtoneclipModel;
import com.dratavik.ringtoneclip.model.UploadFileDataModel;
import com.dratavik.ringtoneclip.service.UploadService;
import com.dratavik.ringtoneclip.util.FileUtil;
import com.dratavik.ringtoneclip.util.PlatformUtil;
import com.dratavik.ringtoneclip.util.StringUtil;
import com.dratavik.ringtoneclip.util.ValueUtil;
import com.dratavik.ringtoneclip.view.ExListView;
import com.dratavik.ringtoneclip.view.LiClipRing;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 本地手机铃声列表
 */
public class RingtoneclipActivity extends BaseListActivity<RingtoneclipModel> {

	/**
	 * Set by the first back press and cleared either by the timer thread 3 s later or by the
	 * exiting second press.
	 */
	private boolean isWaitingExit = false;

	private Button selectBtn;
	private ImageButton helpBtn;
	private Button exploreBtn;
	private Button lineBtn;
	private TextView tvTitle;
	private Button uploadBtn;
	private Button sendBtn;
	private Button deleteBtn;
	private PopupWindow popupWindow;
	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.update(this);
		MobclickAgent.onEvent(this, "home", "open");
	}

	@Override
	protected void initViews() {
		super.initViews();
		selectBtn = (Button) findViewById(R.id.select_btn);
		helpBtn = (ImageButton) findViewById(R.id.main_help_btn);
		exploreBtn = (Button) findViewById(R.id.explore_btn);
		lineBtn = (Button) findViewById(R.id.line_btn);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getResources().getString(R.string.app_name));
		selectBtn.setOnClickListener(this);
		helpBtn.setOnClickListener(this);
		exploreBtn.setOnClickListener(this);
		lineBtn.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the list refreshes after returning from other screens; the
		// delete action also calls onStart directly to reload.
		new LoadClipRingTask().execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 3秒内再按一次返回键退出
			if (isWaitingExit) {
				isWaitingExit = false;
				// Moves the task to the background before finishing this activity.
				moveTaskToBack(true);
				finish();
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.exit),
						Toast.LENGTH_SHORT).show();
				isWaitingExit = true;
				// java.util.Timer runs the task on its own thread after 3000 ms, clears the
				// flag and ends that thread. A new Timer is made on each first press.
				final Timer timer = new Timer();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						isWaitingExit = false;
						timer.cancel();
					}
				};
				timer.schedule(task, 3000);
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * A recycled view is reused only if it is a LiClipRing; anything else is replaced by a fresh
	 * inflate. Both click listeners are set again on each call, because a recycled row may now
	 * show a different pData.
	 */
	protected View getItemView(final RingtoneclipModel pData, View pConvertView) {
		LiClipRing result = null;
		if (pConvertView instanceof LiClipRing) {
			result = (LiClipRing) pConvertView;
		}
		if (result == null) {
			result = (LiClipRing) View
					.inflate(this, R.layout.li_clip_ring, null);
		}
		Button applyBtn = (Button) result.findViewById(R.id.ring_setting);
		result.bind(pData, mRingBiz, mPlayerUtil);
		result.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showActionWindow(v, pData);
			}
		});
		applyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getApplicationContext(), "home", "btn_apply");
				applyRingtone(pData);
			}
		});
		return result;
	}

	/**
	 * 获取数据列表
	 */
	protected ListWrapperModel<RingtoneclipModel> getDataList() {
		// Pages are cut from mClipRinglist as last set by LoadClipRingTask, starting at
		// mNextPageIndex.
		return mRingBiz.getClipRingListPage(mNextPageIndex,
				mClipRinglist);
	}

	protected int getLayoutId() {
		return R.layout.clip_ring;
	}

	protected ExListView initListView() {
		return (ExListView) findViewById(R.id.list_view);
	}

	public void onClick(View v) {
		super.onClick(v);

		int id = v.getId();

		switch (id) {
		case R.id.main_help_btn:
			startActivity(new Intent(this,SplashActivity.class));
			break;
		case R.id.select_btn:
			MobclickAgent.onEvent(getApplicationContext(), "home", "btn_select");
			startActivity(new Intent(this, LocalRingtoneActivity.class));
			break;
		case R.id.line_btn:
			MobclickAgent.onEvent(this, "home", "btn_explore");
			try {
				// Launches the installed package when it exists; otherwise opens
				// IntroRingtonesActivity instead.
				if (FileUtil.checkPakageExist(this, Constants.CheckPackage.PAGE_RINGTONE)) {
					Intent intent = getPackageManager().getLaunchIntentForPackage(
							Constants.CheckPackage.PAGE_RINGTONE);
					startActivity(intent);
				} else {
					openActivity(IntroRingtonesActivity.class);
				}
			} catch (PackageManager.NameNotFoundException e) {
				showShortToast("错误。");
			}
			break;
		case R.id.explore_btn:
			MobclickAgent.onEvent(this, "home", "btn_explore");
			openActivity(ExploreActivity.class);
			break;
		}
	}
	/**
	 * The popup and its buttons are built on the first call and reused afterwards. The button
	 * listeners are set again on every call, because each one captures the model of the row just
	 * tapped.
	 */
	public void showActionWindow(View parent, final RingtoneclipModel model){
		final int res_id = model.getId();
		if(popupWindow==null){
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			 view = inflater.inflate(R.layout.item_click_action, null);
			sendBtn = (Button) view.findViewById(R.id.btn_send);
			deleteBtn = (Button) view.findViewById(R.id.btn_delete);
			uploadBtn = (Button) view.findViewById(R.id.btn_upload);
			popupWindow = new PopupWindow(view,320,ViewGroup.LayoutParams.WRAP_CONTENT);
		}	
			 popupWindow.setFocusable(true);
	         popupWindow.setOutsideTouchable(true);
		     // The empty background drawable, together with the focusable and outside-touchable
		     // flags, lets outside taps and the back key close the popup.
		     BitmapDrawable dw = new BitmapDrawable();
		     popupWindow.setBackgroundDrawable(dw);
		     WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
		     // Offset is (display width − 320) / 2, e.g. (480 − 320) / 2 = 80 on a 480-px-wide
		     // display, shifted 14 px upward against the tapped row.
		     int xPos = (manager.getDefaultDisplay().getWidth() - popupWindow.getWidth()) / 2;
		     popupWindow.showAsDropDown(parent, xPos, -14);
		        
		   
		     sendBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					MobclickAgent.onEvent(getApplicationContext(), "home", "btn_send");
					Uri uri = Uri.parse("file://"+model.getSavepath());
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
					shareIntent.putExtra(Intent.EXTRA_SUBJECT,model.getName());
	                shareIntent.putExtra(Intent.EXTRA_TEXT, "#"+model.getName()+"#"+getResources().getString(R.string.share_text));
	                shareIntent.setType("audio/mp3");
	                startActivity(Intent.createChooser(shareIntent, "请选择一个邮件客户端"));	
	                popupWindow.dismiss();
				}
		        
		        });
			deleteBtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							MobclickAgent.onEvent(getApplicationContext(), "home", "btn_delete");
							// The database record is removed and the list reloaded only when the
							// file itself was deleted; if the file is missing or cannot be
							// deleted, only the failure toast is shown.
							boolean isSuccessFul = deleteFile(model);
							if(isSuccessFul){
								mRingBiz.delRingById(res_id);
								onStart();
							}else{
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.delete_fail), Toast.LENGTH_LONG).show();
							}
							popupWindow.dismiss();
						}
					});
			uploadBtn.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							onUpload(model);
							popupWindow.dismiss();
						}

					});
	}
	/**
	 * Returns false both when the file does not exist and when File.delete fails.
	 */
	public boolean deleteFile(RingtoneclipModel model) {
		File file = new File(model.getSavepath());
		boolean isDelete= false;
		if (file.exists()) {
			isDelete = file.delete();
		}
		return isDelete;
	}

	/**
	 * 弹出应用铃声对话框
	 */
	private void applyRingtone(final RingtoneclipModel model) {
		// Index 0 is notification, 1 is ringtone and 2 is alarm, as read by SetRingtoneTask; all
		// start checked. The dialog listener updates this same array, which is later passed to the
		// task, so the task sees the user's choices.
		final boolean types[] = { true, true, true };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(model.getName());
		builder.setMultiChoiceItems(R.array.Ringtone_Apply_Type, types,
				new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
						types[which] = isChecked;
					}
				});

		mAlertDialog = builder.create();
		String sBtnApply = getResources().getString(R.string.btn_apply);
		mAlertDialog.setButton(sBtnApply, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The task is kept in mRunningTask, and the dialog closes right away while the
				// work runs in the background.
				mRunningTask = new SetRingtoneTask(types).execute(model);
				dialog.dismiss();
			}
		});

		mAlertDialog.show();
	}
	/**
	 * 应用铃声异步线程
	 * 
	 */
	private final class SetRingtoneTask extends
			AsyncTask<RingtoneclipModel, Integer, Boolean> {

		/**
		 * Shares the array with the dialog; one flag per default-sound type.
		 */
		private boolean[] types;

		/**
		 * @param types
		 *            应用铃声类型明细
		 */
		public SetRingtoneTask(boolean[] types) {
			this.types = types;
		}

		@Override
		protected Boolean doInBackground(RingtoneclipModel... params) {
			// Finds the MediaStore row whose DATA column equals the file's absolute path. With no
			// match, a new row is inserted with all four sound flags set. With a match, the flags
			// are updated on the first row. Then each checked type gets that row's URI as its
			// default sound. Returns false only when rows exist but moveToFirst fails.
			RingtoneclipModel model = params[0];
			File file = new File(model.getSavepath());
			String file_path = file.getAbsolutePath();
			Uri base_uri = MediaStore.Audio.Media
					.getContentUriForPath(file_path);

			Cursor cursor = getContentResolver().query(base_uri, null,
					MediaStore.MediaColumns.DATA + "=?", new String[] { file_path },
					null);

			Uri target_uri;

			if (cursor.getCount() == 0) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
				values.put(MediaStore.MediaColumns.TITLE, "CLIPAPP-RINGTONE");
				values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
				values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
				values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
				values.put(MediaStore.Audio.Media.IS_ALARM, true);
				values.put(MediaStore.Audio.Media.IS_MUSIC, true);

				target_uri = getContentResolver().insert(base_uri, values);

			} else {
				if (cursor.moveToFirst()) {
					int idx_id = cursor
							.getColumnIndex(MediaStore.MediaColumns._ID);
					// The row's _ID is read as a string and converted with ValueUtil.getLong, with
					// 0 as the fallback, before being appended to the base URI.
					target_uri = ContentUris.withAppendedId(base_uri, ValueUtil
							.getLong(cursor.getString(idx_id), 0));

					ContentValues values = new ContentValues();
					values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
					values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
					values.put(MediaStore.Audio.Media.IS_ALARM, true);
					values.put(MediaStore.Audio.Media.IS_MUSIC, true);

					getContentResolver().update(target_uri, values, null, null);

				} else {
					cursor.close();
					return false;
				}
			}

			cursor.close();

			String log = "apply_as >> ";

			// Each checked flag also records its own MobclickAgent event before setting that
			// default.
			if (types[0]) {
				MobclickAgent.onEvent(getApplicationContext(), "home", "apply-duanxin");
				log += "notification, ";
				RingtoneManager.setActualDefaultRingtoneUri(
						RingtoneclipActivity.this,
						RingtoneManager.TYPE_NOTIFICATION, target_uri);
			}

			if (types[1]) {
				MobclickAgent.onEvent(getApplicationContext(), "home", "apply-ringtone");
				log += "ringtone, ";
				RingtoneManager.setActualDefaultRingtoneUri(
						RingtoneclipActivity.this,
						RingtoneManager.TYPE_RINGTONE, target_uri);
			}

			if (types[2]) {
				MobclickAgent.onEvent(getApplicationContext(), "home", "apply-naozhong");
				log += "alarm, ";
				RingtoneManager.setActualDefaultRingtoneUri(
						RingtoneclipActivity.this, RingtoneManager.TYPE_ALARM,
						target_uri);
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (result) {
				showShortToast(getResources().getString(R.string.apply_success));
			} else {
				showShortToast(getResources().getString(R.string.apply_failed));
			}
		}
	}

	/**
	 * Before the rename dialog, the ring must last at least 10 s and be at most about 1 MB. If the
	 * player cannot open the file, or one of the caught exceptions is thrown, both checks are
	 * skipped and the dialog still opens.
	 */
	public void onUpload(final RingtoneclipModel model) {

		// 上传前检查铃声时长和文件大小
		try {
			// MediaPlayer.create returns null when the file cannot be opened; the IOException
			// thrown below sends control to the catch blocks, which skip both checks.
			MediaPlayer player = MediaPlayer.create(this, Uri.parse(model.getSavepath()));
			if (player == null) {
				throw new IOException("cannot open " + model.getSavepath());
			}
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			File file = new File(model.getSavepath());
			FileInputStream fis = new FileInputStream(file);
			int duration = player.getDuration();
			// The stream's available() value is used as the file length in bytes.
			int fileLength = fis.available();
			player.reset();
			// Releases the player and closes the stream before the checks, so an early return
			// leaves neither open.
			player.release();
			fis.close();
			// Duration is in milliseconds, e.g. 9500 ms gives 9.5 s and is rejected.
			if (duration / 1000.0 < 10) {
				showLongToast(getResources().getString(R.string.upload_time_alert));
				return;
			}
			// Example: 1,049,599 bytes / 1024 = 1024 (integer), and 1024 / 1024.0 = 1.0, which
			// passes; 1,049,600 bytes gives 1025 / 1024.0 ≈ 1.001, which is rejected.
			if (fileLength / 1024 / 1024.0 > 1) {
				showLongToast(getResources().getString(R.string.upload_size_alert));
				return;
			}
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// This Handler is created on the main thread; the dialog holds a Message bound to it, and
		// when that Message is sent, its obj is read as the new title and uploadFile runs on the
		// main thread.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message response) {
				CharSequence newTitle = (CharSequence) response.obj;
				uploadFile(model, newTitle.toString());
			}
		};
		Message message = Message.obtain(handler);
		FileUploadDialog dialog = new FileUploadDialog(this, model.getName(),
				message);
		dialog.show();

	}

	/**
	 * 上传文件
	 * 
	 */
	public void uploadFile(RingtoneclipModel model, String resName) {

		// The upload data travels to UploadService as a serializable extra under
		// Constants.ExtraKey.UPLOADDATA.
		UploadFileDataModel data = getUploadFileData(model, resName);
		Intent intent = new Intent(this, UploadService.class);

		Bundle bundle = new Bundle();
		bundle.putSerializable(Constants.ExtraKey.UPLOADDATA, data);
		intent.putExtras(bundle);

		startService(intent);

	}

	/**
	 * 获取上传参数
	 * 
	 */
	protected UploadFileDataModel getUploadFileData(RingtoneclipModel model,
			String resName) {

		UploadFileDataModel result = null;

		// Returns null when there is no model or its save path is blank.
		if (model == null || StringUtil.isBlank(model.getSavepath())) {
			return result;
		}

		Map<String, String> params = new HashMap<String, String>();

		// resName must not be null. The trimmed value is used both as the form field and as the
		// upload's name.
		String name = resName.trim();

		params.put("account_id", "38346");
		params.put("name", name);
		params.put("category_id", "26");

		File file = new File(model.getSavepath());
		FormFileModel formFile = new FormFileModel(file, "file", "audio/*");

		String url = PlatformUtil
				.decodeUrl(this, "http://ws.clipapp.example/v1/ringtones/upload.json");
		result = new UploadFileDataModel(url, name, params,
				new FormFileModel[] { formFile });

		return result;
	}

	private final class LoadClipRingTask extends
			AsyncTask<Void, Void, List<RingtoneclipModel>> {

		@Override
		protected List<RingtoneclipModel> doInBackground(Void... params) {
			// Runs off the main thread; the list it returns is processed in onPostExecute.
			return mRingBiz.getClipRingList();
		}

		@Override
		protected void onPostExecute(List<RingtoneclipModel> result) {
			// A null result leaves the current list and the screen unchanged.
			if (result != null) {
				if (mClipRinglist != null && mClipRinglist.size() > 0) {
					mClipRinglist.clear();
				}
				// 移除文件已不存在的铃声
				for (int i = 0 ; i< result.size() ; i++){
					RingtoneclipModel model = result.get(i); 
					File file = new File(model.getSavepath());
					if (!file.exists()){
						mRingBiz.delRingById(model.getId());
						result.remove(model);
						i--;
					}
				}
				// Replaced on the main thread before reload, so getDataList pages over the
				// filtered list.
				mClipRinglist = result;
				reload();
				super.onPostExecute(result);
			}
		}

	}

	/**
	 * Holds the latest filtered load; getDataList reads from it.
	 */
	private List<RingtoneclipModel> mClipRinglist;
}
