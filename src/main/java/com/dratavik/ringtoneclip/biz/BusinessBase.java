/*
 * Provides a shared base for business classes. It holds the Context given at construction and
 * routes string-resource lookups, private SharedPreferences access and URL decoding through it.
 * Subclasses also get LOCAL_LIST_OFFSET, the page size of 20 used when paging local lists.
 */
package com.dratavik.ringtoneclip.biz;

import android.content.Context;
import android.content.SharedPreferences;

import com.dratavik.ringtoneclip.util.PlatformUtil;

/**
 * 业务逻辑基类
 */
public class BusinessBase {

    protected Context context;

    /** 本地数据分页基数 */
    protected static final int LOCAL_LIST_OFFSET = 20;

    public BusinessBase(Context con) {
        this.context = con;
    }

    protected String getString(int pResId) {
        return context.getString(pResId);
    }

    protected String getString(int pResId, Object[] pObjects) {
        return context.getString(pResId, pObjects);
    }

    protected SharedPreferences getSharedPreferences(String pName) {
        // MODE_PRIVATE means only this app can read or write the file that pName selects.
        return getContext().getSharedPreferences(pName, Context.MODE_PRIVATE);
    }

    protected Context getContext() {
        return context;
    }

    /**
     * 访问级别
     */
    public static enum AuthLevel {
        PUBLIC,
        LOGIN,
        ADMIN
    }

    /**
     * URL转换
     * 
     * @param origin
     *            原Url
     * @param context
     * @return 转换后的url
     */
    public static String decodeUrl(String origin, Context context) {
        // Swaps the argument order, since PlatformUtil takes the context first.
        return PlatformUtil.decodeUrl(context, origin);
    }
}
