/*
 * Opens the app's single SQLite database and creates its schema. getInstance builds one helper
 * from the name and version in SQLiteDataBaseConfig. onCreate makes clip_ring and then asks each
 * configured DAL class to create its own table. onUpgrade drops the tables and rebuilds them
 * through onCreate.
 */
package com.dratavik.ringtoneclip.db.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 
 * 本地数据库创建类
 * 
 */
public class SQLiteHelper extends SQLiteOpenHelper{

    private static final String TAG = "SQLiteHelper";
    
    private Context mContext;

    private static SQLiteHelper sInstance;

    /** 数据库配置类 */
    private static SQLiteDataBaseConfig sSqLiteDataBaseConfig;

    private SQLiteHelper(Context context) {
        super(context, sSqLiteDataBaseConfig.getDataBaseName(), null, sSqLiteDataBaseConfig.getVersion());
        this.mContext = context;
    }

    public static SQLiteHelper getInstance(Context pContext) {

        if (sInstance == null) {
            // 取得数据库配置对象 SQLiteDataBaseConfig
            sSqLiteDataBaseConfig = SQLiteDataBaseConfig.getInstance(pContext);
            sInstance = new SQLiteHelper(pContext);
        }

        return sInstance;
    }
    
    /**
     * 创建剪辑铃声表clip_ring
     */
    @Override
    public void onCreate(SQLiteDatabase pDatabase) {
        // Runs only when the database file does not exist yet. It creates clip_ring here and the
        // tables of the listed DAL classes below.
        StringBuilder sCreateTableScript = new StringBuilder();
        // create_date is stored as text, and every column except _id is NOT NULL with no default,
        // so each insert must supply all of them.
        sCreateTableScript.append("Create  TABLE clip_ring (");
        sCreateTableScript.append("\t[_id] integer PRIMARY KEY AUTOINCREMENT NOT NULL");
        sCreateTableScript.append("\t,[name] varchar(100) NOT NULL");
        sCreateTableScript.append("\t,[save_path] varchar(100)NOT NULL");
        sCreateTableScript.append("\t,[create_date] varchar(100) NOT NULL");
        sCreateTableScript.append(")");
        pDatabase.execSQL(sCreateTableScript.toString());
        // Each class named in R.array.SQLiteDALClassName creates its own table.
        for (String className : sSqLiteDataBaseConfig.getTables()) {
            // Each class must have a public constructor that takes a Context and must extend
            // SQLiteDALBase. The instance exists only to run its onCreate on this database.
            try {
                ((SQLiteDALBase<?>) Class.forName(className).getConstructor(Context.class).newInstance(mContext))
                        .onCreate(pDatabase);
            } catch (ReflectiveOperationException e) {
                // Any reflection failure propagates out of onCreate, so an unknown name in the
                // resource array makes opening the database fail.
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase pDatabase, int oldVersion, int newVersion) {
        // Upgrading discards every stored clip row; nothing is migrated.
        pDatabase.execSQL("DROP TABLE IF EXISTS clip_ring");      
        // onCreate makes every table anew, the download log's too
        pDatabase.execSQL("DROP TABLE IF EXISTS filedownlog");
        onCreate(pDatabase);
    }
}
