/*
 * Shows an intro screen with two buttons. Cancel closes it. Download builds an ExploreAppModel for
 * the ringtone app (package name from Constants, a fixed display name and an APK address) and
 * hands it to DownLoadApkService in an Intent extra, while the screen stays open.
 */
package com.dratavik.ringtoneclip.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dratavik.ringtoneclip.R;
import com.dratavik.ringtoneclip.activity.base.BaseActivity;
import com.dratavik.ringtoneclip.config.Constants;
import com.dratavik.ringtoneclip.model.ExploreAppModel;
import com.dratavik.ringtoneclip.service.DownLoadApkService;

public class IntroRingtonesActivity extends BaseActivity implements View.OnClickListener{

	protected Button btnDownload;
	protected Button btnCancel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro_ringtones_layout);
		initViews();
	}

	private void initViews(){
		btnDownload = (Button)findViewById(R.id.btn_download);
		btnCancel = (Button)findViewById(R.id.btn_cancel);
		// One listener, the activity itself, serves both buttons; onClick tells them apart by view
		// id.
		btnDownload.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_download:
			ExploreAppModel exploreAppModel = new ExploreAppModel();
			exploreAppModel.setPackageName(Constants.CheckPackage.PAGE_RINGTONE);
			exploreAppModel.setName("铃声精选");
			exploreAppModel.setDownloadUrl("https://apps.example/assets/admin/apps/ringtone.apk");
			Intent intent = new Intent(IntroRingtonesActivity.this,DownLoadApkService.class);
			// The model travels as an extra, so ExploreAppModel has to be a type putExtra accepts,
			// such as Serializable or Parcelable.
			intent.putExtra(Constants.ExtraKey.DOWNLOADDATA, exploreAppModel);
			// The download runs in the service. The activity is not finished here, so it stays
			// visible after the tap.
			startService(intent);
			break;
		default:
			break;
		}
	}


}
