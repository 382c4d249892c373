/*
 * Looks up the device location without waiting for a new fix.
 */
package com.dratavik.ringtoneclip.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * 位置信息
 */
public class GeographyUtil {

	/**
	 * 最近一次网络定位的位置，没有时为null
	 */
	public static Location getLocation(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			// Returns the network provider's cached fix, which may be stale or null; a missing
			// location permission also yields null.
			return lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			return null;
		}
	}
}
