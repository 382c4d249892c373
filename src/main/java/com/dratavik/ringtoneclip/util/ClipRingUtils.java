/*
 * Opens the private "ring_settings" preferences, so all callers share one settings store.
 */
package com.dratavik.ringtoneclip.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ClipRingUtils {
	
	public static SharedPreferences createPreferce(Context con) {
		return con.getSharedPreferences("ring_settings",Context.MODE_PRIVATE);
	}
}
