/*
 * Stand-in for the device's media provider (authority "media"), which Robolectric does not have.
 * It keeps audio rows in SQLite as the device does and answers what the app asks of MediaStore:
 * query, insert and update on content://media/<volume>/audio/media[/<id>], the row's mime type,
 * and the row's _data file opened for reading. Device.scan() adds rows as the media scanner would.
 * This device has one volume for its audio: MediaStore maps Robolectric's storage paths to
 * "internal", so every volume name reaches the same rows.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// The database is held in memory, so rows last only as long as this provider, unlike the
		// device's media database on disk.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT, artist TEXT,"
				+ " _display_name TEXT, duration INTEGER, mime_type TEXT, is_music INTEGER DEFAULT 0,"
				+ " is_ringtone INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0)");
		return true;
	}

	/** The row id when the uri names one (content://media/<volume>/audio/media/<id>), then the caller's selection. */
	private static String where(Uri uri, String selection) {
		String where = uri.getPathSegments().size() > 3 ? "_id=?" : null;
		return selection == null ? where : where == null ? selection : where + " AND (" + selection + ")";
	}

	private static String[] args(Uri uri, String[] selectionArgs) {
		if (uri.getPathSegments().size() <= 3) {
			return selectionArgs;
		}
		String[] id = { uri.getLastPathSegment() };
		return selectionArgs == null ? id : DatabaseUtils.appendSelectionArgs(id, selectionArgs);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query("audio", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update("audio", values, where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete("audio", where(uri, selection), args(uri, selectionArgs));
	}

	private String column(Uri uri, String column) {
		Cursor cursor = query(uri, new String[] { column }, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	@Override
	public String getType(Uri uri) {
		return column(uri, "mime_type");
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		String data = column(uri, "_data");
		if (data == null) {
			throw new FileNotFoundException(uri.toString());
		}
		// The mode is never read, so files always open read-only, whereas the device's provider
		// also allows writing.
		return ParcelFileDescriptor.open(new File(data), ParcelFileDescriptor.MODE_READ_ONLY);
	}
}
