/*
 * Exposes the filedownlog table of the database held by SQLiteDALFileDownLog through content URIs.
 * The collection URI filedownlog accepts only inserts. The item URI filedownlog/<path> selects the
 * rows whose downpath equals the unescaped last segment, and serves query, update and delete.
 * onCreate must run before any operation, because every operation uses the DAL object it builds.
 * Any other URI shape throws IllegalArgumentException.
 */
package com.dratavik.ringtoneclip.model.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.dratavik.ringtoneclip.db.sqlitedal.SQLiteDALFileDownLog;
import com.dratavik.ringtoneclip.util.EscapeUnescape;

public class FileDownLogProvider extends ContentProvider {

	private static final String TABLE_NAME="filedownlog";
	private static final int FILEINFOS=1;
	private static final int FILEINFO=2;
	
	/**
	 * Matching works per authority: filedownlog maps to FILEINFOS and filedownlog plus exactly one
	 * more segment maps to FILEINFO. Anything else gives NO_MATCH and falls through to the default
	 * branch, which throws.
	 */
	private static UriMatcher sMatcher=new UriMatcher(UriMatcher.NO_MATCH);
	static{
		sMatcher.addURI("com.dratavik.ringtoneclip.providers.filedownlog_provider", TABLE_NAME, FILEINFOS);
		sMatcher.addURI("com.dratavik.ringtoneclip.providers.filedownlog_provider", TABLE_NAME+"/*", FILEINFO);
	}
	
	private SQLiteDALFileDownLog mSqLiteDALFileDownLog;
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		
		int result=0;
		switch (sMatcher.match(uri)) {
		
		case FILEINFO:
			// Segment 0 is the table name, so segment 1 is the path key. Single quotes are doubled
			// so the value stays a single SQL literal; for example, it's.mp3 becomes
			// downpath='it''s.mp3'. A non-blank caller selection is ANDed on, and selectionArgs
			// bind only to that selection's placeholders.
			String path=uri.getPathSegments().get(1);
			String where="downpath='"+EscapeUnescape.unescape(path).replace("'", "''")+"'";
			if(selection!=null&&!"".equals(selection.trim())){
				where+=" and "+selection;
			}
			result=mSqLiteDALFileDownLog.getDataBase().delete(TABLE_NAME, where, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unkown Uri:"+uri);
		}
		return result;
	}

	@Override
	public String getType(Uri uri) {
		String type="";
		switch (sMatcher.match(uri)) {
		case FILEINFOS:
			type="vnd.android.cursor.dir/com.dratavik.ringtone.filedownlog";
			break;
		case FILEINFO:
			type="vnd.android.cursor.item/com.dratavik.ringtone.filedownlog";
			break;
		default:
			throw new IllegalArgumentException("Unkown Uri:"+uri);
		}
		return type;
	}
	

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri resultUri=null;
		switch (sMatcher.match(uri)) {
		case FILEINFOS:
			// The downpath null-column hack lets an empty values set still insert a row. The
			// returned row id, which is -1 when the insert fails, is appended to the collection
			// URI.
			long id=mSqLiteDALFileDownLog.getDataBase().insert(TABLE_NAME, "downpath", values);
			resultUri=ContentUris.withAppendedId(uri, id);
			break;
		default:
			throw new IllegalArgumentException("Unkown Uri:"+uri);
		}
		return resultUri;
	}

	/**
	 * 创建时初始化mSqLiteDALFileDownLog，用于访问sqlite数据库
	 */
	@Override
	public boolean onCreate() {
		mSqLiteDALFileDownLog=new SQLiteDALFileDownLog(this.getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor=null;
		switch (sMatcher.match(uri)) {
		case FILEINFO:
			String path=uri.getPathSegments().get(1);
			String where="downpath='"+EscapeUnescape.unescape(path).replace("'", "''")+"'";
			if(selection!=null&&!"".equals(selection.trim())){
				where+=" and "+selection;
			}
			// The projection argument is not used: the cursor always has the threadid and
			// downlength columns, in the order given by sortOrder.
			cursor=mSqLiteDALFileDownLog.getDataBase().query(TABLE_NAME, new String[]{"threadid","downlength"}, where, selectionArgs, null, null, sortOrder);
			break;
		default:
			throw new IllegalArgumentException("Unkown Uri:"+uri);
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int result=0;
		switch (sMatcher.match(uri)) {
		case FILEINFO:
			String path=uri.getPathSegments().get(1);
			String where="downpath='"+EscapeUnescape.unescape(path).replace("'", "''")+"'";
			if(selection!=null&&!"".equals(selection.trim())){
				where+=" and "+selection;
			}
			result=mSqLiteDALFileDownLog.getDataBase().update(TABLE_NAME, values, where, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unkown Uri:"+uri);
		}
		return result;
	}
	

}
