/*
 * Keeps download records (a path, a thread id and a downloaded length) in the filedownlog table.
 * Inserts, updates, path lookups and path deletes go through the content resolver at URI, with the
 * path appended to it. getFileLogs and deleteFileLog instead pass raw SQL or where fragments to
 * inherited base helpers. createParms builds the ContentValues for both insert and update, and
 * findModel turns each result row back into a FileDownLogModel.
 */
package com.dratavik.ringtoneclip.db.sqlitedal;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dratavik.ringtoneclip.db.base.SQLiteDALBase;
import com.dratavik.ringtoneclip.model.FileDownLogModel;
import com.dratavik.ringtoneclip.util.EscapeUnescape;
import com.dratavik.ringtoneclip.util.StringUtil;

import java.util.List;

/**
 * 文件下载日志表
 */
public class SQLiteDALFileDownLog extends SQLiteDALBase<FileDownLogModel> {
	/**
	 * Base content URI; single-record URIs are built by appending a path directly after its
	 * trailing slash.
	 */
	public final static Uri URI = Uri.parse("content://com.dratavik.ringtoneclip.providers.filedownlog_provider/filedownlog/");

	public SQLiteDALFileDownLog(Context context) {
		super(context);
	}

	@Override
	protected FileDownLogModel findModel(Cursor cursor) {
		FileDownLogModel model = new FileDownLogModel();
		model.setDownlength(cursor.getInt(cursor.getColumnIndex("downlength")));
		model.setDownpath(cursor.getString(cursor.getColumnIndex("downpath")));
		model.setThreadid(cursor.getInt(cursor.getColumnIndex("threadid")));
		return model;
	}

	/**
	 * Element 0 is the table name that onCreate uses; element 1 names downpath as the key column
	 * handed to the base class.
	 */
	@Override
	protected String[] getTableNameAndPK() {
		return new String[] { "filedownlog", "downpath" };
	}

	/**
	 * 创建表结构以及初始化数据
	 */
	public void onCreate(SQLiteDatabase db) {
		String sql = "Create  TABLE " + getTableNameAndPK()[0] + "(";
		sql += "\t[downpath] varchar(100) NOT NULL\t,[threadid] integer\t,[downlength] integer)";
		db.execSQL(sql);

		initDefaultData(db);
	}

	private void initDefaultData(SQLiteDatabase db) {

	}

	/**
	 * 添加下载记录
	 * @param model 下载记录实体
	 * @return true/false
	 */
	public boolean insertFileLog(FileDownLogModel model) {
		boolean flag = false;
		ContentValues values = createParms(model);
		// The returned URI carries the new row id, which parseId reads from its last segment. Any
		// exception while parsing it leaves the result false, and so does an id of 0 or less.
		Uri arecord = sContentResolver.insert(URI, values);
		try {
			long res_id = ContentUris.parseId(arecord);
			if (res_id > 0) {
				flag = true;
			}
		} catch (Exception e) {
		}
		return flag;
	}

	/**
	 * 根据条件删除模块下载记录
	 * 
	 * @param where
	 * @return true/false
	 */
	public boolean deleteFileLog(String where) {
		return delete(URI, where);
	}

	/**
	 * 删除指定路径的下载记录
	 * 
	 * @param path
	 * @return true/false
	 */
	public boolean deleteFileLogByPath(String path) {
		// The path is appended to URI unchanged, so the delete targets that single-record URI with
		// no extra where clause.
		Uri aFileLegUri = Uri.parse((URI.toString()) + path);
		return delete(aFileLegUri, null);
	}

	/**
	 * 修改指定模块的下载记录
	 * 
	 * @param where
	 * @param updateItems
	 * @return true/false
	 */
	public boolean updateFileLog(String where, FileDownLogModel updateItems) {
		// Unlike the path-based delete and query, this escapes downpath before appending it, and
		// it also passes the where clause on; success means at least one row changed.
		Uri mFileLegUri = Uri.parse((URI.toString()) + EscapeUnescape.escape(updateItems.getDownpath()));
		ContentValues values = createParms(updateItems);
		int flag = sContentResolver.update(mFileLegUri, values, where, null);
		return flag > 0;
	}

	/**
	 * 根据条件查询模块下载记录
	 * 
	 * @param condition
	 * @return 下载记录列表
	 */
	public List<FileDownLogModel> getFileLogs(String condition) {
		// The condition follows "Where 1=1", so it must be empty or begin with a connector, such
		// as " AND downpath='x'".
		String sqlText = "Select * From filedownlog Where 1=1 " + condition;
		return getList(sqlText);
	}

	/**
	 * 根据路径查询模块下载记录
	 * 
	 * @param path
	 * @return cursor
	 */
	public Cursor getFileLogByPath(String path) {
		Uri mFileLegUri = Uri.parse((URI.toString()) + path);
		Cursor cursor = sContentResolver.query(mFileLegUri, null, null, null, null);
		return cursor;
	}

	/**
	 * 构建ContentValues,只包含非空字段
	 * 
	 * @param info
	 * @return ContentValues
	 */
	public ContentValues createParms(FileDownLogModel info) {
		ContentValues values = new ContentValues();
		// downlength is always written. threadid is written only when above 0, so a thread id of 0
		// is left out, and downpath only when it is not blank.
		values.put("downlength", info.getDownlength());
		if ((info != null) && (!StringUtil.isBlank(info.getDownpath()))) {
			values.put("downpath", info.getDownpath());
		}
		if (info.getThreadid() > 0) {
			values.put("threadid", info.getThreadid());
		}

		return values;
	}
}
