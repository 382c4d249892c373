/*
 * Builds request URLs for the app's server by appending device, app and signing query parameters
 * to a given URL, and offers the device lookups used along the way. decodeUrl is the entry point:
 * it adds screen size, density, SDK, locale, version code, device identifier, model, maker,
 * network type and optional coordinates, then a nonce, timestamp and MD5 signature, then a channel
 * value. Screen, SDK and version values are read once and cached behind sInitialized. The
 * identifier is cached once non-empty and the channel once non-null, while the rest is re-read on
 * every call. The static fields are shared without locking, except the StringBuilder used for
 * signing.
 */
package com.dratavik.ringtoneclip.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.dratavik.ringtoneclip.config.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PlatformUtil {
	/**
	 * API_KEY is sent as a query value, while API_SECRET is never sent: it is only hashed into
	 * api_sig and passed to encode.
	 */
	private static final String API_SECRET = "ringtone_secretkey";
	private static final String API_KEY = "ringtong_appkey";
	private final static String LABEL_HEIGHT = "h";
	private final static String LABEL_WIDE = "w";
	private final static String LABEL_NONCE = "nonce";
	private final static String LABEL_DPI = "dpi";
	private final static String LABEL_LOCALE = "locale";
	private final static String LABEL_API_SIG = "api_sig";
	private final static String LABEL_TIMESTAMP = "timestamp";
	private final static String LABEL_TOKEN = "token";
	private final static String LABEL_USER_ID = "account_id";
	private final static String LABEL_LAT = "latitude";
	private final static String LABEL_LON = "longitude";
	private final static String LABEL_VERSION_CODE = "version_code";
	private final static String LABEL_MODEL = "model";
	private final static String LABEL_MANUFACTURER = "manufacturer";
	private final static String LABEL_APK_KEY = "api_key";
	private final static String LABEL_CLIENT_ID = "client_id";
	private final static String LABEL_UNIQUELY_CODE = "uniquely_code";
	private final static String LABEL_NET_STATE = "net_state";
	private final static String LABEL_CHANNEL_KEY = "channel_key";
	private final static String LABEL_SDK = "sdk";
	/**
	 * sSDKVersion and sVersionCode are set once by the first appendOprationInfo call, while model,
	 * manufacturer and network state are overwritten on every call.
	 */
	private static String sSDKVersion;
	private static String sPhoneModel;
	private static String sManufacturer;
	private static String sNetStaus;
	private static String sChannel;

	private static int sVersionCode;
	/**
	 * 最大随机字符串长度
	 */
	private static final int MAX_NONCE = 40;
	/**
	 * 十六进制 字符
	 */
	private static char[] sHexDigits = { '0', '1', '2', '3', '4', '5', '6',
		'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	private static final SecureRandom sRandom = new SecureRandom();
	/**
	 * Shared scratch buffer for genAPIsig, touched only while holding its own lock and emptied
	 * before the lock is released.
	 */
	private static final StringBuilder sStringBuilder = new StringBuilder();
	/**
	 * 用户校验级别
	 */
	public static final int AUTHLEVEL_BASE = 0, AUTHLEVEL_PUBLIC = 0;

	public static final int AUTHLEVEL_CLIENT = 1, AUTHLEVEL_USER = 2,
			AUTHLEVEL_AUTO = 3, AUTHLEVEL_MAX = 3;

	/**
	 * All three stay 0 until appendOprationInfo has run once.
	 */
	private static int sScreenHeight, sScreenWidth, sDensityDpi;

	private static boolean sInitialized = false;

	private PlatformUtil() {
	}

	static {
		// On SecureRandom, setSeed adds the 20 generated bytes to the existing seed material
		// rather than replacing it.
		sRandom.setSeed(sRandom.generateSeed(20));
	}

	/**
	 * Returns 0 if no URL has been built yet, because the value is only filled on the first
	 * decodeUrl call.
	 */
	public static int getScreenWidth() {
		return sScreenWidth;
	}

	/**
	 * 获取手机型号
	 * 
	 * @return
	 */
	public static final String getPhoneModel() {
		return Build.MODEL;
	}

	/**
	 * 获取厂商
	 * 
	 * @return
	 */

	public static final String getManufacturer() {
		return Build.MANUFACTURER;
	}

	/**
	 * 获取网络状态
	 * 
	 * @param context
	 * @return
	 */

	public static final String getNetStaus(Context context) {
		// Returns an empty string when there is no manager, no active network, the network is
		// unavailable, or neither type is connected. Mobile is checked first, so it is reported
		// when both mobile and wifi are connected.
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMan == null) {
			return "";
		}
		NetworkInfo network = conMan.getActiveNetworkInfo();
		if (network == null) {
			return "";
		}
		boolean isOnline = network.isAvailable();
		if (!isOnline) {
			return "";
		}

		// A device without a mobile radio, or without wifi, has no info of that type.
		NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
		if (NetworkInfo.State.CONNECTED == mobile) {
			return Constants.NetConfig.NetType.MOBILE;
		}
		NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();
		if (NetworkInfo.State.CONNECTED == wifi) {
			return Constants.NetConfig.NetType.WIFI;
		}
		return "";

	}

	public static String sUniquelyCode;

	public static final String getUniquely(Context context) {
		// The lookup reruns whenever the cached value is empty, so only a non-empty identifier is
		// kept. The MAC address is used only when the device id is empty.
		if (TextUtils.isEmpty(sUniquelyCode)) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			sUniquelyCode = tm.getDeviceId();
			if (TextUtils.isEmpty(sUniquelyCode)) {
				WifiManager wm = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				sUniquelyCode = wm.getConnectionInfo().getMacAddress();
			}
		}

		return sUniquelyCode;
	}

	public static final String encode(String source) {
		// Passes the secret constant as the key and the source as the data to DES.encodes.
		return DES.encodes(API_SECRET, source);
	}

	/**
	 * 用api_key, timestamp, nonce,　api_secret算出key
	 * 
	 * @param timestamp
	 * @param nonce
	 * @return
	 */
	private static String genAPIsig(long timestamp, String nonce) {
		// The hashed input is "api_key" plus key, "nonce" plus nonce, "timestamp" plus timestamp,
		// then the secret, in that order. With timestamp 123 the middle part reads "timestamp123",
		// and reordering any part changes the digest.
		synchronized (sStringBuilder) {
			sStringBuilder.append(LABEL_APK_KEY).append(API_KEY);
			sStringBuilder.append(LABEL_NONCE).append(nonce);
			sStringBuilder.append(LABEL_TIMESTAMP).append(timestamp);
			sStringBuilder.append(API_SECRET);
			String key = MD5.encode(sStringBuilder.toString());
			// Without this reset, the shared builder would still hold this input and prefix it to
			// the next signature.
			sStringBuilder.delete(0, sStringBuilder.length());
			return key;
		}
	}

	/**
	 * 产生一个非简单的字符串
	 * 
	 * @return
	 */
	private static String genNonce() {
		// 40 / 2 = 20 random bytes, which hexString turns into exactly 40 characters.
		byte[] bytes = new byte[MAX_NONCE / 2];
		sRandom.nextBytes(bytes);
		return hexString(bytes);
	}

	public static String decodeUrl(final Context context, final String url) {
		// Returns the URL with all parameters appended, or null when url is null.
		String target = url;
		target = appendUriParamater(context, target);

		return target;
	}

	private static String appendUriParamater(Context context, String url) {

		if (url == null) {
			return null;
		}

		Uri uri = Uri.parse(url);

		Uri.Builder builder = uri.buildUpon();
		// One timestamp is taken per request and used both as the timestamp parameter and inside
		// api_sig.
		long timestamp = System.currentTimeMillis();

		builder = appendOprationInfo(context, builder);

		// The signature is computed from the key, nonce and timestamp alone, so the device
		// parameters appended before it and the channel appended after it do not change its value.
		builder = appendCertification(builder, timestamp);

		builder = appendExtraInfo(context, builder);

		return builder.toString();
	}

	private static Uri.Builder appendCertification(Uri.Builder builder,
			long timestamp) {
		if (builder == null) {
			return null;
		}
		// A fresh nonce is drawn on every call, so two URLs built in the same millisecond still
		// get different signatures.
		String nonce = genNonce();
		String api_sig = genAPIsig(timestamp, nonce);
		builder = builder.appendQueryParameter(LABEL_APK_KEY, API_KEY)
				.appendQueryParameter(LABEL_NONCE, nonce);
		builder = builder.appendQueryParameter(LABEL_TIMESTAMP,
				String.valueOf(timestamp)).appendQueryParameter(LABEL_API_SIG,
				api_sig);
		return builder;
	}

	private static Uri.Builder appendOprationInfo(Context context,
			Uri.Builder builder) {
		if (builder == null) {
			return null;
		}

		if (!sInitialized) {
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			int h = display.getHeight();
			int w = display.getWidth();

			// Orientation 0 keeps the reported sizes; any other value swaps them. For example, a
			// landscape report of 800 wide and 480 high with orientation 1 is stored as height 800
			// and width 480.
			int o = display.getOrientation();
			if (o == 0) {
				sScreenHeight = h;
			} else {
				sScreenHeight = w;
			}
			if (o == 0) {
				sScreenWidth = w;
			} else {
				sScreenWidth = h;
			}

			DisplayMetrics metrics = new DisplayMetrics();
			metrics.setToDefaults();
			// The metrics object is reset to defaults rather than filled from the display, so the
			// average of xdpi and ydpi comes from those defaults.
			sDensityDpi = (int) Math.round((metrics.xdpi + metrics.ydpi) / 2);
			sSDKVersion = Build.VERSION.SDK;
			try {
				PackageManager pm = context.getPackageManager();
				PackageInfo pi;
				pi = pm.getPackageInfo(context.getPackageName(), 0);
				sVersionCode = pi.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
			}
			sInitialized = true;
		}

		String uniquely_code = getUniquely(context);

		// The locale is sent through String.valueOf, giving forms such as "en_US".
		Locale locale = context.getResources().getConfiguration().locale;

		sPhoneModel = getPhoneModel();
		sManufacturer = getManufacturer();
		sNetStaus = getNetStaus(context);
		builder = builder
				.appendQueryParameter(LABEL_HEIGHT,
						String.valueOf(sScreenHeight))
				.appendQueryParameter(LABEL_WIDE,
						String.valueOf(sScreenWidth))
				.appendQueryParameter(LABEL_DPI,
						String.valueOf(sDensityDpi))
				.appendQueryParameter(LABEL_SDK, sSDKVersion)
				.appendQueryParameter(LABEL_LOCALE, String.valueOf(locale))
				.appendQueryParameter(LABEL_VERSION_CODE,
						String.valueOf(sVersionCode))
				.appendQueryParameter(LABEL_UNIQUELY_CODE, uniquely_code)
				.appendQueryParameter(LABEL_CLIENT_ID, "4")
				.appendQueryParameter(LABEL_MODEL, sPhoneModel)
				.appendQueryParameter(LABEL_MANUFACTURER, sManufacturer)
				.appendQueryParameter(LABEL_NET_STATE, sNetStaus);
		// Latitude and longitude are appended only when a location is available; otherwise both
		// parameters are omitted.
		Location location = GeographyUtil.getLocation(context);
		if (location != null) {
			builder = builder
					.appendQueryParameter(LABEL_LAT,
							"" + location.getLatitude())
					.appendQueryParameter(LABEL_LON,
							"" + location.getLongitude());

		}
		return builder;
	}

	private static Uri.Builder appendExtraInfo(Context context,
			Uri.Builder builder) {

		if (builder == null) {
			return null;
		}
		if (sChannel == null) {
			// Read from manifest metadata on first use. If the entry is absent, the fixed fallback
			// below is stored instead, so the lookup happens only once.
			sChannel = getMetaInManifest(context, "UMENG_CHANNEL");
		}
		if (sChannel == null) {
			sChannel = "xiongwei-ringtone-user";
		}
		
		builder = builder.appendQueryParameter(LABEL_CHANNEL_KEY, sChannel);

		return builder;
	}

	/**
	 * 将字节数组转为十六进制字符串
	 * 
	 * @param source
	 * @return
	 */
	public static String hexString(byte[] source) {
		// Returns an empty string for null or empty input.
		if (source == null || source.length <= 0) {
			return "";
		}

		final int N = source.length;
		char[] str = new char[N * 2];
		int imIndex = 0;
		for (int index = 0; index < N; index++) {
			byte bt = source[index];
			// A byte widens to int with sign extension, so the shift is masked with 0x0f to keep
			// only the high nibble. For example, -1 (0xff) gives "ff" and 10 gives "0a".
			str[imIndex++] = sHexDigits[bt >>> 4 & 0x0f];
			str[imIndex++] = sHexDigits[bt & 0x0f];
		}
		return new String(str);
	}

	/**
	 * Returns null when the package is not found or the key is absent from the metadata.
	 */
	public static String getMetaInManifest(Context context, String keyName) {
		String value = null;
		ApplicationInfo appi;
		try {
			appi = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = appi.metaData;
			value = bundle.getString(keyName);
		} catch (PackageManager.NameNotFoundException e) {
		}

		return value;
	}

	private static final String EXTRA_FILE_PATH = "META-INF/config/data.cfg";

	@SuppressWarnings("all")
	private static HashMap<String, String> getExtraInfo(Context context) {
		HashMap<String, String> ret = new HashMap<String, String>();
		try {
			ZipFile zipfile = new ZipFile(
					((ContextWrapper) context).getPackageResourcePath());
			ZipEntry entry = zipfile.getEntry(EXTRA_FILE_PATH);
			if (entry != null) {
				InputStream is = zipfile.getInputStream(entry);
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader buf = new BufferedReader(isr);
				String line = buf.readLine();
				while (null != line) {
					String[] temp = line.split(":");
					if (temp.length == 2) {
						ret.put(temp[0], temp[1]);
					}

					line = buf.readLine();
				}
			} else {
				LogUtil.e("", EXTRA_FILE_PATH + " not found");
			}

		} catch (IOException e) {
		}
		return ret;
	}
}
