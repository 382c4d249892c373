/*
 * Reads and writes clip ring records in the clip_ring table, and separately scans the device media
 * store for music and ringtone files. Inserts, counts, listing and deletes run SQL directly on the
 * inherited database. getSdcardRingList instead queries MediaStore's external audio through the
 * content resolver and builds LocalRingModel items rather than table rows. Column names come from
 * LocalRingModel constants, and findModel maps each clip_ring row to a RingtoneclipModel for the
 * inherited list helpers.
 */
package com.dratavik.ringtoneclip.db.sqlitedal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.dratavik.ringtoneclip.db.base.SQLiteDALBase;
import com.dratavik.ringtoneclip.model.LocalRingModel;
import com.dratavik.ringtoneclip.model.RingtoneclipModel;
import com.dratavik.ringtoneclip.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取数据库库中的铃声信息类
 */
public class SQLiteDALLocalRing extends SQLiteDALBase<RingtoneclipModel> {
	public final static Uri URI = Uri.parse("content://com.ringtone.android.providers.local_ring_provider/clip_ring/");
	private Context context = null;

	public SQLiteDALLocalRing(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected RingtoneclipModel findModel(Cursor cursor) {
		RingtoneclipModel model = new RingtoneclipModel();
		model.setId(cursor.getInt(cursor.getColumnIndex(LocalRingModel.COLUMN_ID)));
		model.setName(cursor.getString(cursor.getColumnIndex(LocalRingModel.COLUMN_NAME)));
		model.setSavepath(cursor.getString(cursor.getColumnIndex(LocalRingModel.COLUMN_SAVEPATH)));
		model.setDate(cursor.getString(cursor.getColumnIndex(LocalRingModel.COLUMN_CREATE_DATE)));
		return model;
	}

	@Override
	protected String[] getTableNameAndPK() {
		return new String[] { LocalRingModel.TABLE_NAME, LocalRingModel.COLUMN_ID };
	}
	
	/**
	 * 插入资源
	 * 
	 * @param ringModel
	 * @return true
	 */
	public boolean insertResource(RingtoneclipModel ringModel) {
		// Only name, save path and create date are inserted. create_date is always the current
		// time in milliseconds as a string, whatever date the model holds.
		String insert_sql = "insert into clip_ring"
										   + "(" 
										   + LocalRingModel.COLUMN_NAME 
										   + "," + LocalRingModel.COLUMN_SAVEPATH 
										   + "," + LocalRingModel.COLUMN_CREATE_DATE
										   + ") values(?,?,?)";
	
		getDataBase().execSQL(insert_sql, new Object[] { 
				ringModel.getName(), 
				ringModel.getSavepath(), 
				String.valueOf(System.currentTimeMillis())
		});
		
		return true;
	}
	
	/**
	 * 根据条件查询用户有多少个铃声
	 * @return 铃声个数
	 */
	public int getClipCount() {
		String sql = "Select count(*) from clip_ring";
		Cursor cursor = getDataBase().rawQuery(sql, null);
		// If the cursor is null or has no row, the method returns this starting value of 1000
		// rather than a counted one.
		int count = 1000;
		try {
			if (cursor != null && cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return count;
	}
	
	/**
	 * 根据条件查询铃声资源
	 * 
	 * @param where
	 * @return 资源列表
	 */
	public List<RingtoneclipModel> getResources(String where) {
		// where must be empty or start with a connector, as getResource does with " AND _id=5".
		String sqlText = "Select * From clip_ring Where 1=1 " + where;
		return getList(sqlText);
	}

	/**
	 * 根据res_id查询铃声资源
	 * 
	 * @param res_id
	 * @return 铃声资源实体
	 */
	public RingtoneclipModel getResource(int res_id) {
		String where = " AND _id=" + res_id;
		List<RingtoneclipModel> list = getResources(where);

		// Returns the row only when exactly one matched; zero or several matches give null.
		if (list.size() == 1)
			return list.get(0);

		return null;
	}

	/**
	 * 构建ContentValues,只包含非空字段
	 * 
	 * @param info
	 * @return ContentValues
	 */
	public ContentValues createParms(RingtoneclipModel info) {
		ContentValues values = new ContentValues();
		if ((info != null) && (!StringUtil.isBlank(info.getName()))) {
			values.put(LocalRingModel.COLUMN_NAME, info.getName());
		}
		if ((info != null) && (!StringUtil.isBlank(info.getSavepath()))) {
			values.put(LocalRingModel.COLUMN_SAVEPATH, info.getSavepath());
		}
		// A non-null model date only switches the column on; the stored value is the current time,
		// not that date.
		if ((info != null) && (info.getDate() != null)) {
			values.put(LocalRingModel.COLUMN_CREATE_DATE, String.valueOf(System.currentTimeMillis()));
		}

		return values;
	}

	/**
	 * 获得SD卡下得铃声
	 * 
	 * @param name 标题关键字，为空时不过滤
	 * @return List
	 */
	public List<LocalRingModel> getSdcardRingList(String name) {
		List<LocalRingModel> musicLists = new ArrayList<LocalRingModel>();
		String[] strings = new String[] { 
				MediaStore.Audio.Media._ID, 
				MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.TITLE, 
				MediaStore.Audio.Media.DATA, 
				MediaStore.Audio.Media.DISPLAY_NAME, 
				MediaStore.Audio.Media.DURATION
		};
		
		// Matches items flagged as music or as ringtone. With name "rain", the clause gains " and
		// title like ?", bound to "%rain%".
		String where = "(" + MediaStore.Audio.Media.IS_MUSIC + " != 0 or " + MediaStore.Audio.Media.IS_RINGTONE + " != 0)";
		String[] whereArgs = null;
		if (name != null && !name.equals("")) {
			where += " and " + MediaStore.Audio.Media.TITLE + " like ?";
			whereArgs = new String[] { "%" + name + "%" };
		}
		
		Cursor cursor = sContentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, strings, where, whereArgs, null);
		try {
			while (cursor != null && cursor.moveToNext()) {
				// Column indexes follow the projection order: 0 _ID, 1 ARTIST, 2 TITLE, 3 DATA, 5
				// DURATION. DURATION is in milliseconds, so items shorter than 10 seconds are
				// skipped.
				if (cursor.getInt(5) >= 1 * 10000) {
					LocalRingModel model = new LocalRingModel();
					model.setRes_id(cursor.getInt(0));
					model.setDuration(cursor.getInt(5));

					if (!StringUtil.isBlank(cursor.getString(2))) {
						model.setName(cursor.getString(2));
					}

					if (!StringUtil.isBlank(cursor.getString(3))) {
						model.setSavepath(cursor.getString(3));
					}

					if (!StringUtil.isBlank(cursor.getString(1))) {
						model.setArtist(cursor.getString(1));
					} else {
						// A blank artist is replaced with this fallback label, while a blank title
						// or path just stays unset.
						model.setArtist("未知");
					}
					model.setFromSdcard(true);

					musicLists.add(model);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return musicLists;
	}

	/**
	 * 获得本地铃声
	 * 
	 * @return List
	 */
	public List<RingtoneclipModel> getClipRingList() {
		List<RingtoneclipModel> lists = new ArrayList<RingtoneclipModel>();
		// Rows come in descending _id order, and the cursor is handed to the inherited
		// cursorToList.
		String sql = "select * from clip_ring order by "
				+ LocalRingModel.COLUMN_ID + " desc";

		Cursor cursor = getDataBase().rawQuery(sql, null);

		return cursorToList(cursor);
	}

	/**
	 * 删除Id为id的记录
	 * 
	 * @param id
	 */
	public void deleteResourceById(int id) {
		String sql = "delete from clip_ring"
				+ " where _id = ?";
		// The id is bound as a parameter, and an id with no matching row deletes nothing.
		getDataBase().execSQL(sql, new Object[] { id });
	}
}
