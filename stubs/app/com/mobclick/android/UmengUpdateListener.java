/*
 * Stand-in for Umeng's update SDK, which is not served here: the listener MobclickAgent answers.
 */
package com.mobclick.android;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus);
}
