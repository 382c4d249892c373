/*
 * Builds the web service addresses from one base. BASE is set to the production domain, V1 and V2
 * add version paths to it, and each endpoint adds its own path. Switching BASE to TEST_DOMAIN
 * therefore moves every derived address except EXPLORE_APP_NEW, which is written out in full.
 */
package com.dratavik.ringtoneclip.config;

public class Urls {

    /** 正式环境 */
    public static final String PRODUCT_DOMAIN = "http://ws.ringtone-vendor.example/";

    /** 测试 */
    public static final String TEST_DOMAIN = "http://labws.ringtone-test.example/";

    /** 当前环境 */
    public static final String BASE = PRODUCT_DOMAIN;

    /** V1 */
    public static final String V1 = BASE + "v1/";

    public static final String V2 = BASE + "v2/";

    /**
     * 铃声上传
     */
    public static final String RING_UPLOAD = V1 + "ringtones/upload.json";

    /**
     * 查找应用列表
     */
    public static final String EXPLORE_APP = BASE + "more/explore_app_2.json";

    /**
     * 查找应用列表
     */
    public static final String EXPLORE_APP_NEW = "http://api.ringtone-vendor.example/ads/explore.json?package="
            + Constants.CheckPackage.PAGE_RINGTONE;

}
