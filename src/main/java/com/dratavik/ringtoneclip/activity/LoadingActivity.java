/*
 * Launch screen that waits two seconds and then routes the user. On the very first launch it goes
 * to SplashActivity and records that the first launch has happened. After that it uses
 * RingBiz.getClipCount: no clips opens LocalRingtoneActivity and one or more opens
 * RingtoneclipActivity. It then finishes itself.
 */
package com.dratavik.ringtoneclip.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.dratavik.ringtoneclip.R;
import com.dratavik.ringtoneclip.activity.base.BaseActivity;
import com.dratavik.ringtoneclip.biz.RingBiz;
import com.dratavik.ringtoneclip.util.ClipRingUtils;

public class LoadingActivity extends BaseActivity {

	private SharedPreferences pre;
	private RingBiz ringBiz;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_layout);
		pre = ClipRingUtils.createPreferce(getApplicationContext());
		ringBiz = new RingBiz(getApplicationContext());
		View view  =  findViewById(R.id.loading_screen) ;
		// Fading from 1.0 to 1.0 changes nothing on screen, so the animation works only as a 2000
		// ms timer whose end callback drives the navigation.
		AlphaAnimation  aa  =   new  AlphaAnimation(1.0f,1.0f);
		aa.setDuration(2000);
        view.startAnimation(aa);
        // The listener is attached after startAnimation but still in time, because the animation
        // only advances when the view is drawn after onCreate returns.
        aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				Intent intent = new Intent();
				// A missing key defaults to true, so a fresh install counts as the first launch.
				// commit writes synchronously, so the next launch reads false.
				if(pre.getBoolean("isFirst", true)){
					pre.edit().putBoolean("isFirst",false).commit();
					intent.setClass(LoadingActivity.this, SplashActivity.class);
				}else if(ringBiz.getClipCount()==0){
					intent.setClass(LoadingActivity.this, LocalRingtoneActivity.class);
				}else if(ringBiz.getClipCount()>0){
					intent.setClass(LoadingActivity.this, RingtoneclipActivity.class);
				}
				startActivity(intent);
				// Finishing removes this screen from the back stack, so pressing back from the
				// target does not return to it.
				finish();
			}
        });
	}
}
