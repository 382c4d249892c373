/*
 * Stand-in for Umeng's analytics and update SDK (com.mobclick.android), which is not served here.
 * There is no analytics server, so onEvent sends nothing. There is no update server: update()
 * answers status 3 (no answer) later on the main thread, to the listener set at that time. Only a
 * test's own call to setUpdateStatus gives another status.
 */
package com.mobclick.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobclickAgent {
	public static boolean updateAutoPopup = true;

	private static UmengUpdateListener sListener;
	private static int sUpdateStatus = 3;

	public static void onEvent(Context context, String eventId, String label) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	public static void setUpdateStatus(int status) {
		sUpdateStatus = status;
	}

	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (sListener != null) {
					sListener.onUpdateReturned(sUpdateStatus);
				}
			}
		});
	}

	/** No update server, so there is no update to show. */
	public static void showUpdateDialog(Context context) {
	}
}
