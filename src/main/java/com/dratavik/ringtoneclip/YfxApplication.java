package com.dratavik.ringtoneclip;

import android.app.Application;

/**
 * 应用程序类，其包名是数据表类所在包的前缀（见SQLiteDataBaseConfig.getTables）
 */
public class YfxApplication extends Application {
}
