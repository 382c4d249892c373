/*
 * Saves and restores a list of folders, each a map holding a name and a path, as one JSON file in
 * the app's cache directory. getCacheJsonByFolder builds the JSON, createCacheFile writes its
 * text, and getFromCacheFile reads it and parses it back.
 */
package com.dratavik.ringtoneclip.util;

import android.content.Context;

import com.dratavik.ringtoneclip.config.Constants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件夹列表缓存：cacheDir下的Constants.CacheFile.CACHEFILENAME，内容为
 * {"data":[{"name":..,"path":..},..]}
 */
public class CacheFileManager {

	private File getCacheFile(Context context) {
		// Android may clear the cache directory, so the file can vanish between a write and a
		// later read.
		return new File(context.getCacheDir(), Constants.CacheFile.CACHEFILENAME);
	}

	public boolean fileExists(Context context) {
		return getCacheFile(context).exists();
	}

	public void createCacheFile(Context context, String content) throws IOException {
		StringUtil.toFile(getCacheFile(context), content);
	}

	public boolean deleteFile(File file) {
		return file.delete();
	}

	public JSONObject getCacheJsonByFolder(ArrayList<HashMap<String, String>> folders) throws JSONException {
		JSONArray array = new JSONArray();
		for (HashMap<String, String> folder : folders) {
			JSONObject item = new JSONObject();
			// Only name and path are kept. A missing key gives null, which JSONObject.put leaves
			// out, and that folder then makes getString in getFromCacheFile throw.
			item.put(Constants.CacheFile.NAME, folder.get(Constants.CacheFile.NAME));
			item.put(Constants.CacheFile.PATH, folder.get(Constants.CacheFile.PATH));
			array.put(item);
		}
		JSONObject json = new JSONObject();
		json.put(Constants.CacheFile.DATA, array);
		return json;
	}

	public ArrayList<HashMap<String, String>> getFromCacheFile(Context context) throws IOException, JSONException {
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		// A missing file throws FileNotFoundException, and a file without data throws
		// JSONException; an empty array gives an empty list.
		JSONArray array = new JSONObject(StringUtil.fromFile(getCacheFile(context))).getJSONArray(Constants.CacheFile.DATA);
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			HashMap<String, String> folder = new HashMap<String, String>();
			folder.put(Constants.CacheFile.NAME, item.getString(Constants.CacheFile.NAME));
			folder.put(Constants.CacheFile.PATH, item.getString(Constants.CacheFile.PATH));
			result.add(folder);
		}
		return result;
	}
}
