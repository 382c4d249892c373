/*
 * Supplies the database name, the version and the list of table classes that SQLiteHelper needs to
 * open and build the local database. It is a lazily created singleton. Only the context passed on
 * the first getInstance call is kept, and getTables reads the array of DAL class names through
 * that context.
 */
package com.dratavik.ringtoneclip.db.base;

import android.content.Context;

import com.dratavik.ringtoneclip.R;
import com.dratavik.ringtoneclip.YfxApplication;

import java.util.ArrayList;

/**
 *         本地数据库配置参数
 */
public class SQLiteDataBaseConfig {

    /** 数据库名称 */
    private static final String DABABASE_NAME = "ringtone_clip.db";

    /** 数据库版本号 */
    private static final int VERSION = 1;

    /** 单例对象 */
    private static SQLiteDataBaseConfig sInstance;

    private static Context sContext;

    private SQLiteDataBaseConfig() {

    }

    /**
     * 初始化并返回SQLiteDataBaseConfig的实例
     * 
     * @param pContext context对象
     * @return SQLiteDataBaseConfig
     */
    public static SQLiteDataBaseConfig getInstance(Context pContext) {
        // Later calls return the same object and ignore their own context.
        if (sInstance == null) {
            sInstance = new SQLiteDataBaseConfig();
            sContext = pContext;
        }
        return sInstance;
    }

    /**
     * @return 数据库版本号
     */
    public int getVersion() {
        // SQLiteOpenHelper compares this number with the one stored in the database file, and
        // raising it makes SQLiteHelper.onUpgrade run.
        return VERSION;
    }

    /**
     * @return 数据库名称
     */
    public String getDataBaseName() {
        return DABABASE_NAME;
    }

    /**
     * @return 数据库中所有表的类列表
     */
    public ArrayList<String> getTables() {
        ArrayList<String> arrayList = new ArrayList<String>();
        // R.array.SQLiteDALClassName lists simple class names, and each gets the prefix
        // com.dratavik.ringtoneclip.db.sqlitedal. (from YfxApplication's package). For example,
        // SQLiteDALLocalRing becomes com.dratavik.ringtoneclip.db.sqlitedal.SQLiteDALLocalRing.
        String sqlLiteDALClassName[] = sContext.getResources().getStringArray(
                R.array.SQLiteDALClassName);
        StringBuilder packagePath = new StringBuilder();
        packagePath.append(YfxApplication.class.getPackage().getName()).append(".db.sqlitedal.");
        // Names keep the order of the resource array, so their tables are created in that order.
        for (int i = 0; i < sqlLiteDALClassName.length; i++) {
            arrayList.add(new StringBuilder(packagePath).append(sqlLiteDALClassName[i]).toString());
        }
        return arrayList;
    }
}
