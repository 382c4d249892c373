/*
 * Settings screen that wires three buttons: an update check through MobclickAgent, and two buttons
 * that hand fixed download links to whatever app handles ACTION_VIEW. It also has helpers that
 * delete or total the files directly inside a directory. mDialog, if set, is dismissed before the
 * activity is destroyed.
 */
package com.dratavik.ringtoneclip.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.mobclick.android.UmengUpdateListener;
import com.dratavik.ringtoneclip.R;

import java.io.File;

/**
 * 设置界面
 */
public class SettingsActivity2 extends Activity {

	private RelativeLayout btnCheckUpdate;
	
	private RelativeLayout  btnCleanCache;	
	
	private Button btnAppJingxuan;
	
	private Button btnAppShengdian;

	private Dialog mDialog;

	private TextView cachelength;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		MobclickAgent.onEvent(getApplicationContext(), "settings", "open");
		btnCheckUpdate = (RelativeLayout)findViewById(R.id.btn_check_update);
		btnCheckUpdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The toast appears before the check so the user sees that it has started.
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.checking), Toast.LENGTH_SHORT).show();
				MobclickAgent.update(SettingsActivity2.this);  
				// Turning off the automatic popup makes the listener below the only place that
				// reacts to the result. The listener shows the update dialog for 0, a
				// no-new-version toast for 1, and a server-error toast for 2 or 3; any other
				// status is ignored.
				MobclickAgent.updateAutoPopup = false;  
				MobclickAgent.setUpdateListener(new UmengUpdateListener() {  
				    @Override  
				    public void onUpdateReturned(int updateStatus) {  
				        switch (updateStatus) {  
				        case 0: // has update  
				            MobclickAgent.showUpdateDialog(SettingsActivity2.this);  
				            break;  
				        case 1: // has no update  
				            Toast.makeText(SettingsActivity2.this, getResources().getString(R.string.no_new_version), Toast.LENGTH_LONG)  
				                    .show();  
				            break;  
				        case 2:
				        case 3:
				            showShortToast(getResources().getString(R.string.server_error));  
				            break;    
				        }  
				    }  
				});  
			}
		});
		
		btnAppShengdian = (Button) findViewById(R.id.btn_app_shengdian);
		btnAppShengdian.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getApplicationContext(), "settings", "shengdian");
	            Uri uri = Uri.parse("https://y1.appstore.example/assets/admin/apps/BatteryManager.apk");
	            Intent it = new Intent(Intent.ACTION_VIEW, uri);
	            startActivity(it);
			}
		});
		btnAppJingxuan = (Button) findViewById(R.id.btn_app_jingxuan);
		btnAppJingxuan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getApplicationContext(), "settings", "jingxuan");
	            Uri uri = Uri.parse("https://y1.appstore.example/assets/admin/apps/ringtone.apk");
	            Intent it = new Intent(Intent.ACTION_VIEW, uri);  
	            startActivity(it); 
			}
		});
	}

	/**
	 * Not recursive: only direct children are deleted, and a subdirectory is removed only if it is
	 * already empty, since File.delete fails on non-empty directories.
	 */
	private void doClean(String pDirectory) {
		File fileDirectory = new File(pDirectory);
		if (fileDirectory.exists()) {
			for (File file : fileDirectory.listFiles()) {
				file.delete();
			}
		}
	}

	@Override
	public void onDestroy() {

		// Dismissed before super.onDestroy so the dialog's window does not outlive the activity.
		if (mDialog != null) {
			mDialog.dismiss();
		}

		super.onDestroy();
	}

	/**
	 * Sums File.length over the direct children only; returns 0 when the path does not exist.
	 */
	private long getDirectoryLength(String path) {

		long lengths = 0;

		File cacheDirectory = new File(path);

		if (cacheDirectory.exists()) {

			for (File file : cacheDirectory.listFiles()) {
				lengths += file.length();
			}

			return lengths;
		}

		return lengths;
	}

	protected void showShortToast(String pMsg) {
		Toast.makeText(this, pMsg, Toast.LENGTH_SHORT).show();
	}
}
