package com.dratavik.ringtoneclip.service;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dratavik.ringtoneclip.R;
import com.dratavik.ringtoneclip.config.Constants;
import com.dratavik.ringtoneclip.model.FormFileModel;
import com.dratavik.ringtoneclip.model.UploadFileDataModel;
import com.dratavik.ringtoneclip.service.net.SocketHttpRequester;
import com.dratavik.ringtoneclip.util.LogUtil;
import com.dratavik.ringtoneclip.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * 类说明 ：后台上传服务类，专门用于后台多任务的上传图片和文件数据。
 */
public class UploadService extends Service{
	/** 
	 * {@link String} 上传日志打印TAG
	 */
	private static final String TAG = "FFX-UploadService";
	/**
	 * {@link ExecutorService} 执行线程池服务 
	 */
	private ExecutorService mExecutorService;
	
	/**
	 * {@link NotificationManager} 通知栏管理器
	 */
	private NotificationManager mNotificationManager;
	/**
	 * {@link int} 标记用
	 */
	private int mLastNotifyId;
	/**
	 * {@link Map<String,Integer>} 文件路径对应的通知ID
	 */
	private Map<String, Integer> mNotifyIds = new HashMap<String, Integer>();
	/**
	 * 记录"正在上传中的"任务，并用于判断当前正在某个任务上传的地址。
	 * {@link Map<String,String>} 正在上传任务集合
	 */
	private Map<String,String> mUploadingRecord = new HashMap<String,String>();
	
	/**
	 * {@link RemoteViews} 远程视图
	 */
	private RemoteViews mRemoteViews;
	/**
	 * {@link Notification} 通知栏
	 */
	private Notification mNotification;
	/**
	 * 错误上传重复
	 */
	private static final int ERR_UPLOAD_DUPLICATE = 10;
	/**
	 * 错误超过上传当前最大值
	 */
	private static final int ERR_UPLOAD_OVERLIMIT = 11;
	
	/**
	 * {@link Dialog} Dialog
	 */
	private Dialog mDialog;
	
	/**
	 * {@link Handler} 内部消息句柄
	 */
	private Handler mHandler = new Handler() {
		// The no-argument Handler binds to the thread that builds the service, the main thread. So
		// mNotifyIds and mUploadingRecord change only here and in onStartCommand, while upload threads
		// only post messages.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			/** 
			 * +发送通知栏消息状态
			 */
			case 1:
				int status = msg.getData().getInt("status");
				String filepath = msg.getData().getString("filepath");
				String filename = msg.getData().getString("filename");
				String uploadpath = msg.getData().getString("uploadpath");

				mNotification = new Notification();
				mNotification.icon = R.drawable.ic_stat_upload;
				// The filepath sent by UploadTask must equal the key onStartCommand stored, or
				// mNotifyIds.get returns null and unboxing the notification id throws.
				mNotification.when  = System.currentTimeMillis();
				mNotification.flags = Notification.FLAG_ONGOING_EVENT;
				mRemoteViews = new RemoteViews(getPackageName(), R.layout.custom_upload_notification);
				mNotification.contentView = mRemoteViews;
				mNotification.contentView.setImageViewResource(R.id.image, R.drawable.ic_stat_upload_l);
				mNotification.contentView.setTextViewText(R.id.fileName, filename);
				mNotification.contentIntent = PendingIntent.getActivity(UploadService.this, 0, new Intent(), 0);
				
				// Status SC_CONTINUE (100) means the upload is running; any other status arriving
				// with what 1 is treated as a finished upload.
				if(status==HttpStatus.SC_CONTINUE){
					mNotification.contentView.setTextViewText(R.id.status, getString(R.string.file_uploading));
					// Reusing the same id lets the later success or failure notification replace
					// this ongoing one.
					mNotificationManager.notify(mNotifyIds.get(filepath), mNotification);
				}else {
					// Dropping the record frees a slot under the limit of five and lets the same
					// file be uploaded again.
					mUploadingRecord.remove(filepath);
					
					mNotification.icon  = R.drawable.ic_stat_upload_success;
					mNotification.when  = System.currentTimeMillis();
					mNotification.flags = Notification.FLAG_AUTO_CANCEL;
					mRemoteViews  = new RemoteViews(getPackageName(), R.layout.custom_upload_notification);
					mNotification.contentView = mRemoteViews;
					mNotification.contentView.setImageViewResource(R.id.image, R.drawable.ic_stat_upload_success_l);
					mNotification.contentView.setTextViewText(R.id.fileName, filename);
					mNotification.contentView.setTextViewText(R.id.status, getString(R.string.file_upload_success));
					/** Toast消息提示.*/
					Toast.makeText(UploadService.this, R.string.file_upload_success_toast, Toast.LENGTH_LONG).show();
					mNotificationManager.notify(mNotifyIds.get(filepath), mNotification);
					// The finished notification is cancelled after a delay even if the user never
					// taps it.
					dismissNotification(filepath);
				} break;
			case ERR_UPLOAD_DUPLICATE:
				Toast.makeText(UploadService.this, R.string.err_upload_duplicate, Toast.LENGTH_LONG).show();
				break;
			case ERR_UPLOAD_OVERLIMIT:
				Toast.makeText(UploadService.this, R.string.err_upload_overlimit, Toast.LENGTH_LONG).show();
				break;
			/**
			 * 文件上传失败并取消本次通知
			 */
			case -1:
				// Only filepath and filename are used here; the status 400 sent with this message
				// is not read.
				filepath = msg.getData().getString("filepath");
				filename = msg.getData().getString("filename");
				uploadpath = msg.getData().getString("uploadpath");
				
				mNotification.icon  = R.drawable.ic_stat_upload_failed;
				mNotification.when  = System.currentTimeMillis();
				mNotification.flags = Notification.FLAG_AUTO_CANCEL;
				mRemoteViews = new RemoteViews(getPackageName(), R.layout.custom_upload_notification);
				mNotification.contentView = mRemoteViews;
				mNotification.contentView.setImageViewResource(R.id.image, R.drawable.ic_stat_upload_failed_l);
				mNotification.contentView.setTextViewText(R.id.fileName, filename);
				mNotification.contentView.setTextViewText(R.id.status, getString(R.string.file_upload_failed));
				mNotification.contentIntent = PendingIntent.getActivity(UploadService.this, 0, new Intent(), 0);
				mNotificationManager.notify(mNotifyIds.get(filepath), mNotification);
				Toast.makeText(UploadService.this, R.string.file_upload_failed, Toast.LENGTH_LONG).show();
				// As on success, the record is dropped so the file can be sent again.
				mUploadingRecord.remove(filepath);
				dismissNotification(filepath);
				break;

			}
		};
		
		/**
		 * 取消提示框.
		 * 
		 * @param filepath 需要取消提示的文件路径名
		 */
		private void dismissNotification(final String filepath){
			// The delay is 10*1000 ms, ten seconds, on this handler's thread.
			postDelayed(new CancelTask(mNotifyIds.get(filepath)), 10*1000);
		};
	};
	
	
	/**
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		// The pool size scales with cores, so 4 cores give 40 threads. Even so, onStartCommand
		// admits at most five uploads at once.
		mExecutorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors()*10);
		initNotification();
		
	}
	/**
	 * 初始化通知栏
	 */
	private void initNotification(){
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.ic_stat_upload;
		CharSequence tickerText = null;
		long when = System.currentTimeMillis();
		mNotification  = new Notification(icon, tickerText, when);
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		mRemoteViews = new RemoteViews(getPackageName(), R.layout.custom_upload_notification);
		mNotification.contentView = mRemoteViews;
	}

	/**
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// The system may pass a null intent when it restarts the service; nothing is queued then.
		if (intent != null) {
			try {
				final UploadFileDataModel uploadFileData = (UploadFileDataModel) intent
						.getSerializableExtra(Constants.ExtraKey.UPLOADDATA);
				if (uploadFileData != null) {
					UploadTask task = new UploadTask(uploadFileData
							.getmPath(), uploadFileData.getmFileName(),
							uploadFileData.getmParams(), uploadFileData
									.getmFormFiles());
					// The task's key names one upload, and the task reports under the same key.
					String uploadingRecordKey = task.getRecordKey();
					
					// A key already in progress is refused with message 10 (ERR_UPLOAD_DUPLICATE)
					// and is not queued.
					if (mUploadingRecord.get(uploadingRecordKey) != null) {
						mHandler.obtainMessage(ERR_UPLOAD_DUPLICATE).sendToTarget();
						return super.onStartCommand(intent, flags, startId);

					} else if (mUploadingRecord.size() >= 5) {
						// With five uploads in progress a new one is refused with message 11
						// (ERR_UPLOAD_OVERLIMIT). The handler frees slots on success or failure.
						mHandler.obtainMessage(ERR_UPLOAD_OVERLIMIT).sendToTarget();
						return super.onStartCommand(intent, flags, startId);
					}
					// The key is recorded before the task is queued, so a second start for the
					// same key is caught as a duplicate at once.
					mUploadingRecord.put(uploadingRecordKey,
							uploadFileData.getmPath());
					
					// mNotifyIds entries are never removed, so a file keeps its notification id on
					// every later upload. Ids start at 1 because mLastNotifyId starts at 0.
					if (mNotifyIds.get(uploadingRecordKey) == null) {
						mLastNotifyId++;
						mNotifyIds.put(uploadingRecordKey, mLastNotifyId);
					}
					
					//线程池调用上传任务
					mExecutorService.execute(task);
				}
			} catch (Exception e) {
				// Appending "" turns a null exception message into text before it reaches the log
				// call.
				LogUtil.e(TAG, e.getMessage()+"");
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	/**
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		if (mDialog!=null){
			mDialog.dismiss();
		}
		mExecutorService.shutdown();
		super.onDestroy();
	}
	
	/**
	 * Runs one upload on a pool thread and reports to mHandler. It sends what 1 with status 100
	 * before sending, what 1 with status 200 after, and what -1 on any exception.
	 */
	private final class UploadTask implements Runnable {
		/**
		 * {@link String} 上传的url路径.
		 */
		private String url;
		/**
		 * {@link String} 文件路径名. "" <br>
		 * 上传多文件时,不同的文件路径名用"-"分割.
		 */
		private String filePath = "";
		/**
		 * {@link String} 文件名字.
		 */
		private String fileName = "";
		/**
		 * {@link Map} 参数值.
		 */
		private Map<String,String> params;
		/**
		 *  {@link FormFileModel}  图片和文件资源的.
		 */
		private FormFileModel[] files;

		/**
		 * {@link SocketHttpRequester}
		 */
		private SocketHttpRequester httpRequester;

		/**
		 * 
		 * 构造函数
		 * 
		 * @param url 上传的url路径
		 * @param fileName  文件名字
		 * @param params  参数值
		 * @param files  图片和文件资源的
		 */
		public UploadTask(String url, String fileName,
				Map<String,String> params, FormFileModel[] files) {
			this.url = url;
			this.params = params;
			this.files = files;
			// A single file makes filePath its absolute path, several their paths joined by "-":
			// the same string onStartCommand used as key.
			if (files != null && files.length == 1) {
				filePath += files[0].getFile().getAbsolutePath();
			} else if (files != null && files.length > 1) {
				for (FormFileModel file : files) {
					filePath += file.getFile().getAbsolutePath() + "-";
				}
				filePath = filePath.substring(0, filePath.lastIndexOf("-"));
			}
			this.fileName = fileName;
		}

		/**
		 * The upload's key: filePath, or url plus fileName when there are no form files.
		 */
		String getRecordKey() {
			return StringUtil.isBlank(filePath)?url+fileName:filePath;
		}

		/**
		 * @see {@link Runnable#run()}
		 */
		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			try {
				if (files != null && files.length > 0) {
					httpRequester = new SocketHttpRequester(files[0].getFile());
				} else {
					httpRequester = new SocketHttpRequester();
				}
				List<NameValuePair> postValues = new ArrayList<NameValuePair>();
				// params must not be null; a null map throws here, and the upload is reported as
				// failed.
				for (Map.Entry<String, String> entry : params
						.entrySet()) {
					postValues.add(new BasicNameValuePair(entry.getKey(),
							entry.getValue()));
				}
				
				Message msg = new Message();
				msg.what = 1;
				// A blank filePath (no form files) falls back to url plus fileName, matching the
				// key built when there are no form files.
				msg.getData().putString("filepath",getRecordKey());
				msg.getData().putString("filename",fileName);
				msg.getData().putString("uploadpath",url);
				msg.getData().putInt("status",HttpStatus.SC_CONTINUE);
				mHandler.sendMessage(msg);
				
				// Only the first file's path is passed, or null when there are no files or the
				// first holds no File.
				httpRequester.upload(getApplicationContext(), url,
						(files!=null&&files.length>0&&files[0].getFile()!=null) ? files[0]
								.getFile().getAbsolutePath() : null, postValues);

				msg = new Message();
				msg.what = 1;
				msg.getData().putString("filepath",getRecordKey());
				msg.getData().putString("filename",fileName);
				msg.getData().putString("uploadpath",url);
				msg.getData().putInt("status",HttpStatus.SC_OK);
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				LogUtil.e(TAG, "", e);
				Message msg = new Message();
				msg.what = -1;
				msg.getData().putString("filepath",getRecordKey());
				msg.getData().putString("filename",fileName);
				msg.getData().putString("uploadpath",url);
				msg.getData().putInt("status",HttpStatus.SC_BAD_REQUEST);
				mHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * 类说明 ：取消通知类
	 * 
	 */
	private final class CancelTask extends TimerTask{
		private int notifyId;
		public CancelTask(int notifyId){
			this.notifyId = notifyId; 
		}
		@Override
		public void run() {
			// This runs on mHandler's thread, the main thread.
			mNotificationManager.cancel(notifyId);
		}
	}

}
