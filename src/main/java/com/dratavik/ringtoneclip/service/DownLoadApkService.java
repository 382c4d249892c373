/*
 * Downloads APK files in the background, shows each one in a status-bar notification, and opens
 * the package installer when a file completes. onStartCommand checks the request, records the URL
 * and hands a DownLoadTask to a thread pool. The task drives FileDownloader and posts every
 * progress step or failure as a Message to mHandler. mHandler runs on the thread that created the
 * service and is the only place that updates notifications and clears records. mDownloadingRecord
 * and mNotifyIds, both keyed by download URL, are shared across these steps, as are the single
 * mNotification object and the mIsFirstStart flag.
 */
package com.dratavik.ringtoneclip.service;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dratavik.ringtoneclip.R;
import com.dratavik.ringtoneclip.activity.LocalRingtoneActivity;
import com.dratavik.ringtoneclip.activity.RingtoneclipActivity;
import com.dratavik.ringtoneclip.biz.RingBiz;
import com.dratavik.ringtoneclip.config.Constants;
import com.dratavik.ringtoneclip.model.ExploreAppModel;
import com.dratavik.ringtoneclip.service.net.DownloadProgressListener;
import com.dratavik.ringtoneclip.service.net.FileDownloader;
import com.dratavik.ringtoneclip.util.CommonUtil;
import com.dratavik.ringtoneclip.util.LogUtil;
import com.dratavik.ringtoneclip.util.PlatformUtil;
import com.dratavik.ringtoneclip.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownLoadApkService extends Service {
	private RemoteViews mRemoteViews;
	
	private static final int ERROR = 400;
	private static final int FINISHED = 200;
	private static final int DOWNLOADING =100;
	/**
	 * Message codes for the two out-of-space failures; the handler shows a tip and a toast, then
	 * drops the URL from both maps.
	 */
	private static final int SDCARD_NOENOUGHSPACE=4;
	private static final int PHONE_NOENOUGHSPACE=5;
	private static final String TAG = "DownloadService";
	private Dialog mDialog;
	private NotificationManager mNotificationManager;
	private Notification mNotification ;
	private RingBiz mRingBiz ;
	private File mDir;
	private boolean mIsFirstStart;
	private ExecutorService mExecutorService;
	/**
	 * Notification id for each download URL. It is assigned once and kept when the same URL is
	 * requested again, so a retry replaces the old notification; only the out-of-space cases
	 * remove an entry.
	 */
	private Map<String, Integer> mNotifyIds = new HashMap<String, Integer>();
	/**
	 * URLs currently downloading. The value is always 0; only the key's presence matters, both to
	 * reject duplicates and to cap parallel downloads at five.
	 */
	private Map<String, Integer> mDownloadingRecord = new HashMap<String, Integer>();
	
	/**
	 * Last id handed out; ids start at 1 and grow by one for each new URL.
	 */
	private int mLastNotifyId = 0;
	
	/**
	 * Codes posted by onStartCommand itself, so the refusal toasts go through the same handler as
	 * everything else.
	 */
	private static final int ERR_DOWN_DUPLICATE = 10;
	private static final int ERR_DOWN_OVERLIMIT = 11;
	
	/**
	 * Handles every status message on the thread that built the service. msg.what picks the
	 * outcome, and the bundle carries "downloadFileData", "size", "max" and, for code -2, "error".
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ExploreAppModel downloadFileInfoModel = (ExploreAppModel)msg.getData().getSerializable("downloadFileData");
			switch (msg.what) {
			case 1:
				if(downloadFileInfoModel!=null){
					int size = msg.getData().getInt("size");
					// Percent done from the bundle. For example, size 512 of max 2048 gives 0.25
					// and result 25. The first message from a task (size 0, max 100) gives 0, so
					// only the first-start block draws the bar.
					float temp = (float)msg.getData().getInt("size") / (float)msg.getData().getLong("max");
					int result = (int)(temp * 100);
					String downloadUrl = downloadFileInfoModel.getDownloadUrl();
					String filename = downloadFileInfoModel.getName();
					String packageName = downloadFileInfoModel.getPackageName();

					LogUtil.i(TAG, "downloading:"+size);
					// Each task sets mIsFirstStart as it begins, so the first progress message of
					// a task builds a fresh ongoing notification rather than editing the previous
					// one.
					if(mIsFirstStart){
						mNotification = new Notification();  
						mNotification.icon = R.drawable.ic_stat_download;
						mNotification.when = System.currentTimeMillis();
						mNotification.flags = Notification.FLAG_ONGOING_EVENT;
				        mRemoteViews = new RemoteViews(getPackageName(), R.layout.custom_notification);
				        mNotification.contentView = mRemoteViews;
				        mNotification.contentView.setTextViewText(R.id.fileName, filename);
				        mNotification.contentView.setImageViewResource(R.id.image, R.drawable.ic_stat_download_l);
				        mNotification.contentView.setTextViewText(R.id.status, getString(R.string.file_downing)); 
				        mNotification.contentView.setProgressBar(R.id.process, (int)msg.getData().getLong("max"), msg.getData().getInt("size"), false);
				        // The tap intent here is an empty Intent, so it names no target activity.
				        PendingIntent contentIntent = PendingIntent.getActivity(DownLoadApkService.this, 0, new Intent(), 0);
				        mNotification.contentIntent = contentIntent;  
				        // The id lookup relies on onStartCommand having stored an id for this URL
				        // before it started the task.
				        mNotificationManager.notify(mNotifyIds.get(downloadUrl), mNotification);
						mIsFirstStart = false;
					}
					
					// Refreshes the same notification object with the new bar position; the id
					// from mNotifyIds keeps all updates for one URL in one slot.
					if(result>0){
						mNotification.icon = R.drawable.ic_stat_download;
						mNotification.flags = Notification.FLAG_ONGOING_EVENT;
						mNotification.contentView.setTextViewText(R.id.fileName, filename);
						mNotification.contentView.setImageViewResource(R.id.image, R.drawable.ic_stat_download_l);
						mNotification.contentView.setTextViewText(R.id.status, getString(R.string.file_downing));
					    mNotification.contentView.setProgressBar(R.id.process, (int)msg.getData().getLong("max"), msg.getData().getInt("size"), false);
					    PendingIntent contentIntent = PendingIntent.getActivity(DownLoadApkService.this, 0, new Intent(), 0);
				        mNotification.contentIntent = contentIntent;  
				        mNotificationManager.notify(mNotifyIds.get(downloadUrl), mNotification);
					}
					// Completion is detected when the downloaded byte count equals the reported
					// file size. The URL then leaves mDownloadingRecord so it can be requested
					// again, and the ongoing notification is replaced by an auto-cancelling
					// success one that opens LocalRingtoneActivity.
					if(size == msg.getData().getLong("max")){
						mDownloadingRecord.remove(downloadUrl);
						mNotification = new Notification();  
				        mNotification.icon = R.drawable.ic_stat_download_success;
				        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
				        mRemoteViews = new RemoteViews(getPackageName(), R.layout.custom_notification);
				        mNotification.contentView = mRemoteViews;
				        mNotification.contentView.setTextViewText(R.id.fileName, filename);
				        mNotification.contentView.setImageViewResource(R.id.image, R.drawable.ic_stat_download_success_l);
				        mNotification.contentView.setTextViewText(R.id.status, getString(R.string.file_download_success));
				        mNotification.contentView.setProgressBar(R.id.process, (int)msg.getData().getLong("max"), msg.getData().getInt("size"), false);
				        Intent openFileIntent = new Intent(getApplicationContext(),LocalRingtoneActivity.class);
				        openFileIntent.putExtra(Constants.ExtraKey.DOWNLOAD_FLAG, true);
				        PendingIntent contentIntent = PendingIntent.getActivity(DownLoadApkService.this, 0, openFileIntent, 0);
				        mNotification.contentIntent = contentIntent;  
				        mNotificationManager.notify(mNotifyIds.get(downloadUrl), mNotification);
				        
				        // CancelTask is a Runnable, so it is posted to this handler rather than to
				        // a Timer, and it removes the success notification after ten seconds.
				        postDelayed(new CancelTask(mNotifyIds.get(downloadUrl)), 10000);
				        String tip = String.format(getString(R.string.file_download_success_toast), filename, mDir.getAbsolutePath().substring(5));
				        if(StringUtil.isBlank(filename)) {
				        	tip = String.format(getString(R.string.file_download_success_toast2), mDir.getAbsolutePath().substring(5));
				        }
				        Toast.makeText(DownLoadApkService.this, tip, Toast.LENGTH_LONG).show();
				        // This path must match the name given to FileDownloader, which is the
				        // package name plus ".apk" inside mDir, or the installer intent points at
				        // a missing file.
				        String filePath = mDir.getAbsolutePath()+"/"+packageName+".apk";
				        Uri uri = Uri.fromFile((new File(filePath)));
				        Intent openintent = new Intent(Intent.ACTION_VIEW);
				        openintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        openintent.setDataAndType(uri, "application/vnd.android.package-archive");
				        startActivity(openintent);
					}
				}
				break;
			// General failure from the last attempt. The bundle has no "max", so getLong yields 0
			// and the bar is drawn empty. The URL leaves mDownloadingRecord but keeps its
			// notification id, so a later retry reuses the same slot.
			case -1:
				String downloadUrl = downloadFileInfoModel.getDownloadUrl();
				String filename = downloadFileInfoModel.getName();
				
				mDownloadingRecord.remove(downloadUrl);
		        mNotification.icon = R.drawable.ic_stat_download_failed;
		        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		        mRemoteViews = new RemoteViews(getPackageName(), R.layout.custom_notification);
		        mNotification.contentView = mRemoteViews;
		        mNotification.contentView.setTextViewText(R.id.fileName, filename);
		        mNotification.contentView.setImageViewResource(R.id.image, R.drawable.ic_stat_download_failed_l);
		        mNotification.contentView.setTextViewText(R.id.status, getString(R.string.file_download_failed)); 
		        mNotification.contentView.setProgressBar(R.id.process, (int)msg.getData().getLong("max"), msg.getData().getInt("size"), false);
		        Intent openFileIntent = new Intent(getApplicationContext(),RingtoneclipActivity.class);
		        PendingIntent contentIntent = PendingIntent.getActivity(DownLoadApkService.this, 0, openFileIntent, 0);
		        mNotification.contentIntent = contentIntent;  
		        mNotificationManager.notify(mNotifyIds.get(downloadUrl), mNotification);
				break;
			// Failure whose text comes from "error". It is sent on a timeout or on any exception
			// raised before the transfer started, and the bar maximum is fixed at 0.
			case -2:
				mNotification.icon = R.drawable.ic_stat_download_failed;
		        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		        mRemoteViews = new RemoteViews(getPackageName(), R.layout.custom_notification);
		        mNotification.contentView = mRemoteViews;
		        mNotification.contentView.setTextViewText(R.id.fileName, downloadFileInfoModel.getName());
		        mNotification.contentView.setImageViewResource(R.id.image, R.drawable.ic_stat_download_failed_l);
		        mNotification.contentView.setTextViewText(R.id.status, msg.getData().getString("error")); 
		        mNotification.contentView.setProgressBar(R.id.process, 0, msg.getData().getInt("size"), false);
		        Intent openFileIntent2 = new Intent(getApplicationContext(),RingtoneclipActivity.class);
		        PendingIntent contentIntent2 = PendingIntent.getActivity(DownLoadApkService.this, 0, openFileIntent2, 0);
		        mNotification.contentIntent = contentIntent2;  
		        mNotificationManager.notify(mNotifyIds.get(downloadFileInfoModel.getDownloadUrl()), mNotification);
		        
		        mDownloadingRecord.remove(downloadFileInfoModel.getDownloadUrl());
				break;
			// Unlike the other failures, the space errors also drop the notification id, so a
			// later request for the URL gets a new id.
			case SDCARD_NOENOUGHSPACE:
				mNotification.icon = R.drawable.ic_stat_download_failed;
		        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		        mRemoteViews = new RemoteViews(getPackageName(), R.layout.custom_notification);
		        mNotification.contentView = mRemoteViews;
		        mNotification.contentView.setTextViewText(R.id.fileName, downloadFileInfoModel.getName());
		        mNotification.contentView.setImageViewResource(R.id.image, R.drawable.ic_stat_download_failed_l);
		        mNotification.contentView.setTextViewText(R.id.status, getText(R.string.sdcard_noenoughspace_tip)); 
		        mNotification.contentView.setProgressBar(R.id.process, (int)msg.getData().getLong("max"), msg.getData().getInt("size"), false);
		        Intent openFileIntent3 = new Intent(getApplicationContext(),RingtoneclipActivity.class);
		        PendingIntent contentIntent3 = PendingIntent.getActivity(DownLoadApkService.this, 0, openFileIntent3, 0);
		        mNotification.contentIntent = contentIntent3;  
		        mNotificationManager.notify(mNotifyIds.get(downloadFileInfoModel.getDownloadUrl()), mNotification);
		        mDownloadingRecord.remove(downloadFileInfoModel.getDownloadUrl());
		        mNotifyIds.remove(downloadFileInfoModel.getDownloadUrl());
		        Toast.makeText(DownLoadApkService.this, R.string.sdcard_noenoughspace, Toast.LENGTH_LONG).show();
		        break;
			case PHONE_NOENOUGHSPACE:
				mNotification.icon = R.drawable.ic_stat_download_failed;
		        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		        mRemoteViews = new RemoteViews(getPackageName(), R.layout.custom_notification);
		        mNotification.contentView = mRemoteViews;
		        mNotification.contentView.setTextViewText(R.id.fileName, downloadFileInfoModel.getName());
		        mNotification.contentView.setImageViewResource(R.id.image, R.drawable.ic_stat_download_failed_l);
		        mNotification.contentView.setTextViewText(R.id.status, getText(R.string.phone_noenoughspace_tip)); 
		        mNotification.contentView.setProgressBar(R.id.process, (int)msg.getData().getLong("max"), msg.getData().getInt("size"), false);
		        Intent openFileIntent4 = new Intent(getApplicationContext(),RingtoneclipActivity.class);
		        PendingIntent contentIntent4 = PendingIntent.getActivity(DownLoadApkService.this, 0, openFileIntent4, 0);
		        mNotification.contentIntent = contentIntent4;  
		        mNotificationManager.notify(mNotifyIds.get(downloadFileInfoModel.getDownloadUrl()), mNotification);
		        mDownloadingRecord.remove(downloadFileInfoModel.getDownloadUrl());
		        mNotifyIds.remove(downloadFileInfoModel.getDownloadUrl());
		        Toast.makeText(DownLoadApkService.this, R.string.phone_noenoughspace, Toast.LENGTH_LONG).show();
		        break;
			// Refusals raised in onStartCommand; nothing was recorded, so only a toast is shown.
			case ERR_DOWN_DUPLICATE:
				Toast.makeText(DownLoadApkService.this, R.string.err_down_duplicate, Toast.LENGTH_LONG).show();
				break;
			case ERR_DOWN_OVERLIMIT:
				Toast.makeText(DownLoadApkService.this, R.string.err_down_overlimit, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	}; 
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {                       //initial work at service starting
		Log.i("ssssssss", "downloadapkservice oncreate");
		// The pool is sized at ten threads per core, for example 40 on a four-core device. The
		// five-download cap in onStartCommand keeps far fewer of them busy.
		mExecutorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors()*10);
		mRingBiz = new RingBiz(getApplicationContext());
		initNotification();
	}

	/**
	 * Prepares the manager and a default ongoing notification. The failure cases edit
	 * mNotification without creating one, so an object must already exist even if no progress
	 * message came first.
	 */
	private void initNotification() {
		mNotificationManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
		int icon = R.drawable.ic_stat_download;
	    long when = System.currentTimeMillis();
	    mNotification = new Notification(icon, null, when);
	    mNotification.flags = Notification.FLAG_ONGOING_EVENT;
	    mRemoteViews = new RemoteViews(getPackageName(), R.layout.custom_notification);
	    mNotification.contentView = mRemoteViews;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("ssssssss", "downloadapkservice onstartcommand");
		if(intent != null){
			try{
				if (!CommonUtil.sdCardIsAvailable()) {
					// Without a usable SD card, the APK goes under the app's private data
					// directory. The same check later picks which free-space test startDownload
					// applies.
					mDir = new File(Environment.getDataDirectory().getAbsolutePath()+"/data/" + this.getPackageName() + "/yefly/apks");
				}
				else{
					mDir = new File(Constants.NetConfig.DownLoad.APK_DOWNLOAD_PATH);
				}
				ExploreAppModel downloadFileData = (ExploreAppModel)intent.getSerializableExtra(Constants.ExtraKey.DOWNLOADDATA);
				if(downloadFileData != null){
					// A URL already in the record is refused. Otherwise at most five downloads may
					// be recorded at once, so a sixth request gets the over-limit toast.
					if(mDownloadingRecord.get(downloadFileData.getDownloadUrl()) != null) {
						mHandler.obtainMessage(ERR_DOWN_DUPLICATE).sendToTarget();
					} else if(mDownloadingRecord.size() >= 5){
						mHandler.obtainMessage(ERR_DOWN_OVERLIMIT).sendToTarget();
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.file_download_start), Toast.LENGTH_SHORT).show();
						mDownloadingRecord.put(downloadFileData.getDownloadUrl(), 0);
						// Only a URL seen for the first time takes a fresh id.
						if(mNotifyIds.get(downloadFileData.getDownloadUrl()) == null){
							mLastNotifyId++;
							mNotifyIds.put(downloadFileData.getDownloadUrl(), mLastNotifyId);
						}
						// The record entry is added on this thread before the pool thread starts,
						// so an identical request arriving meanwhile is already refused as a
						// duplicate.
						mExecutorService.execute(new DownLoadTask(downloadFileData));
					}
				}
			} catch (Exception e) {
				// Any exception here is only logged, so the request is dropped without a message
				// to the user.
				LogUtil.e(TAG, e.getMessage()+"");
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	private final class DownLoadTask implements Runnable{
		private ExploreAppModel downloadFileData;
		private int tryNum;
		
		public DownLoadTask(ExploreAppModel downloadFileData){
			this.downloadFileData = downloadFileData;
		}
		
		@Override
		public void run() {
			// Resetting the shared flag and sending a zero-progress message first makes the
			// handler put up this download's notification before the transfer begins.
			mIsFirstStart = true;
			Message msg1 = new Message();
			msg1.what = 1;
			msg1.getData().putInt("size", 0);
			msg1.getData().putLong("max", 100);
			msg1.getData().putSerializable("downloadFileData", downloadFileData);
			mHandler.sendMessage(msg1);
			// four silent attempts, then a last one that reports errors
			int counter = 0;
			// The loop exits after the final reporting attempt whether that attempt succeeds or
			// fails.
			while(!startDownload(false)){
				counter++;
				if(counter > 3){
					startDownload(true);
					break;
				};
			};
		}

		/**
		 * Makes one attempt and returns true only if FileDownloader.download returned without
		 * throwing. With isShowError false every failure is silent; with true, each failure path
		 * also posts its message code to the handler.
		 */
		private boolean startDownload(boolean isShowError){
			LogUtil.e(TAG, "startDownload...."+Thread.currentThread().getId()+":"+tryNum);
			try {
				// Rejects file names that resolve outside mDir before anything is written. The
				// IOException lands in the outer catch and becomes a -2 message on the last
				// attempt.
				checkApkFileInDir(downloadFileData.getPackageName()+".apk");
				FileDownloader loader = new FileDownloader(getApplicationContext(),  
						PlatformUtil.decodeUrl(getApplicationContext(),downloadFileData.getDownloadUrl()), downloadFileData.getDownloadUrl(), downloadFileData.getPackageName()+".apk", mDir, 1);  
				
				// Requires twice the file size free on whichever storage holds mDir; for example,
				// a 10 MB APK needs 20 MB free.
				if(!CommonUtil.sdCardIsAvailable() && !CommonUtil.enoughSpaceOnPhone(loader.getFileSize()*2)) {

					if(isShowError) {
						Message msg = new Message();
						msg.what = PHONE_NOENOUGHSPACE;
						msg.getData().putSerializable("downloadFileData", downloadFileData);
						msg.getData().putLong("max", loader.getFileSize());
						msg.getData().putInt("size", loader.getDownloadSize());
						mHandler.sendMessage(msg);
					}
					return false;
				}
				else if(CommonUtil.sdCardIsAvailable() && !CommonUtil.enoughSpaceOnSdCard(loader.getFileSize()*2)) {

					if(isShowError) {
						Message msg = new Message();
						msg.what = SDCARD_NOENOUGHSPACE;
						msg.getData().putSerializable("downloadFileData", downloadFileData);
						msg.getData().putLong("max", loader.getFileSize());
						msg.getData().putInt("size", loader.getDownloadSize());
						mHandler.sendMessage(msg);
					}
					return false;
				} 
				else {
				
					try{
						// Each positive progress callback becomes a code-1 message carrying the
						// loader's running totals.
						loader.download(new DownloadProgressListener() {    //Download and call back friendly to help users view the download progress  
							@Override
							public void onDownloadSize(long size) {
								if(size>0){
									LogUtil.i(TAG, ""+size);
									Message msg = new Message();
									msg.what = 1;
									msg.getData().putInt("size", (int)size);
									msg.getData().putSerializable("downloadFileData", downloadFileData);
									msg.getData().putLong("max", loader.getFileSize());
									// This second put replaces the "size" written above, so the
									// handler sees loader.getDownloadSize() rather than the
									// callback value.
									msg.getData().putInt("size", loader.getDownloadSize());
									mHandler.sendMessage(msg);   
								}
							}
						});
					}catch(Exception e){
						// An InterruptedIOException, which covers socket timeouts, is reported as
						// -2 with a timeout text; anything else is reported as -1.
						LogUtil.e(TAG, e.getMessage(), e);
						if(isShowError){
							Message msg = new Message();
							if(e instanceof InterruptedIOException){
								msg.what = -2;
								msg.getData().putString("error", getString(R.string.error_timeout));
								msg.getData().putSerializable("downloadFileData", downloadFileData);
								msg.getData().putInt("size", loader.getDownloadSize());
							}else{
								msg.what = -1;
								msg.getData().putSerializable("downloadFileData", downloadFileData);
								msg.getData().putInt("size", loader.getDownloadSize());
							}
							mHandler.sendMessage(msg);
						}
						return false;
					}
					return true;
				}
			} 
			catch (Exception e){  
				// Catches failures outside the transfer itself, such as a bad file name, URL
				// decoding or loader setup. These always report as -2 and carry no size, so the
				// bar shows 0.
				LogUtil.e(TAG, e.getMessage()+"");  
				if(isShowError){
					Message msg = new Message();
					msg.what = -2;
					if(e instanceof InterruptedIOException){
						msg.getData().putString("error", getString(R.string.error_timeout));
					}else{
						msg.getData().putString("error", getString(R.string.file_download_failed));
					}
					msg.getData().putSerializable("downloadFileData", downloadFileData);
					mHandler.sendMessage(msg);
				}
				
				return false;
			}
		}
	
	}

	/**
	 * Resolves both paths canonically so that "..", "." or symbolic links in the package name
	 * cannot escape mDir. The trailing separator also rejects a sibling such as "apks2" that
	 * merely shares the prefix.
	 */
	private void checkApkFileInDir(String fileName) throws IOException {
		String base = mDir.getCanonicalPath();
		String path = new File(mDir, fileName).getCanonicalPath();
		if (!path.startsWith(base + File.separator)) {
			throw new IOException("Invalid file name: " + fileName);
		}
	}

	@Override
	public void onDestroy() {                          //end work at service stopping
		if(mDialog!=null)mDialog.dismiss();
		// shutdown stops the pool accepting new tasks but lets running downloads finish.
		mExecutorService.shutdown();
		super.onDestroy();
	}

	/**
	 * Removes one notification by id when run; it is scheduled through Handler.postDelayed, not a
	 * Timer, even though it extends TimerTask.
	 */
	private final class CancelTask extends TimerTask{
		private int notifyId;
		public CancelTask(int notifyId){
			this.notifyId = notifyId;
		}
		@Override
		public void run() {
			mNotificationManager.cancel(notifyId);
		}
	}
}
