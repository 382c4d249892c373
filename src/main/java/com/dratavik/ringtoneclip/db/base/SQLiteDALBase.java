/*
 * Base for table access classes. Subclasses supply findModel, which maps one cursor row, and the
 * table name with its key. getList runs raw SQL through the SQLiteHelper singleton, and
 * cursorToList turns the cursor into entities.
 */
package com.dratavik.ringtoneclip.db.base;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据表访问基类
 */
public abstract class SQLiteDALBase<T> {

	/**
	 * Static, so the resolver from the most recently constructed instance serves delete in every
	 * subclass.
	 */
	protected static ContentResolver sContentResolver;

	private Context mContext;

	public SQLiteDALBase(Context context) {
		mContext = context;
		sContentResolver = context.getContentResolver();
	}

	/**
	 * SQLiteHelper建库时调用，由需要建表的子类实现
	 */
	public void onCreate(SQLiteDatabase db) {
	}

	public SQLiteDatabase getDataBase() {
		return SQLiteHelper.getInstance(mContext).getWritableDatabase();
	}

	protected List<T> getList(String sql) {
		return cursorToList(getDataBase().rawQuery(sql, null));
	}

	/**
	 * 逐行转为实体并关闭cursor
	 */
	protected List<T> cursorToList(Cursor cursor) {
		List<T> list = new ArrayList<T>();
		try {
			while (cursor.moveToNext()) {
				list.add(findModel(cursor));
			}
		} finally {
			// Closed in finally, so a findModel failure still releases the cursor.
			cursor.close();
		}
		return list;
	}

	protected boolean delete(Uri uri, String where) {
		// True when at least one row was removed.
		return sContentResolver.delete(uri, where, null) > 0;
	}

	protected abstract T findModel(Cursor cursor);

	protected abstract String[] getTableNameAndPK();
}
