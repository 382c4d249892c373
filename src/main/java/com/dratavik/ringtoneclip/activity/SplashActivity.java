/*
 * Welcome screen: its single button records an event and opens LocalRingtoneActivity. During
 * onCreate it also registers Constants.WXShareConfig.API_ID through the inherited api field.
 */
package com.dratavik.ringtoneclip.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.mobclick.android.MobclickAgent;
import com.dratavik.ringtoneclip.R;
import com.dratavik.ringtoneclip.activity.base.BaseActivity;
import com.dratavik.ringtoneclip.config.Constants;

/**
 * 欢迎界面
 */
public class SplashActivity  extends BaseActivity implements View.OnClickListener{
	
	private Button select_btn;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_layout);
		MobclickAgent.onEvent(getApplicationContext(), "splash", "open");
		select_btn = (Button) findViewById(R.id.select_btn);
		select_btn.setOnClickListener(this);
		registerWX();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.select_btn:
			MobclickAgent.onEvent(getApplicationContext(), "splash", "btn_select");
			startActivity(new Intent(this, LocalRingtoneActivity.class));
			break;
		}
	}
	private void registerWX() {
		try {
			// Any exception from registration is swallowed, so a failure there does not stop the
			// welcome screen from opening.
			api.registerApp(Constants.WXShareConfig.API_ID);
		} catch (Exception e) {
		}
	}
}
