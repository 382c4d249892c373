/*
 * Holds the app's fixed names and numbers as static nested classes, so other code shares one
 * spelling of each. Prefs pairs preference file names with the keys kept in them. ExtraKey,
 * Folder_Activity_config and HandleMessageKey hold keys for values passed between components.
 * CacheConfig, PlayerConfig and NetConfig hold limits, state codes, timeouts and status codes; the
 * cache invalidation time, for example, is 60 * 1000 = 60000 ms, which is one minute.
 */
package com.dratavik.ringtoneclip.config;

import android.os.Environment;

public class Constants {

    /** 配置参数 */
    public static final class Prefs {

        /** 设置 */
        public static final class SETTING {

            /**
             * Settings file; the keys below name entries inside it.
             */
            public static final String FILE = "_yefly_setting";

            public static final String KEY_HUDEE_ID = "hudee_id";

            public static final String KEY_SINA_WEIBO = "sina_weibo";

            public static final String KEY_QQ_WEIBO = "qq_weibo";

        }

        /** 运行参数 */
        public static final class RUN_LOG {

            /**
             * Run-state flags, such as first run and whether to show the intro, are grouped under
             * this file name.
             */
            public static final String FILE = "run_log";

            public static final String KEY_FIRST_RUN = "first_run";

            public static final String KEY_NEED_SYNC = "need_sync";

            public static final String KEY_SHOW_INTRO = "show_intro";

            public static final String KEY_SHOW_USERS_FAMILIAR = "show_users_familiar";

        }

        /** 搜索历史记录 */
        public static final class SEARCH_INFO {

            public static final String FILE = "search_info";

            public static final String KEY_KEYWORDS = "_key_keywords";

        }

        /** 帐号信息 */
        public static final class ACCOUNT {

            public static final String FILE = "_yefly_account";

        }

        /** 分类信息 */
        public static final class CATEGORY {

            public static final String FILE = "_yefly_cates";

            /** 分类资源文件名称前缀 */
            public static final String RES_PREFIX = "cates_res_";
        }

        /** META信息 */
        public static final class META_INFO {

            public static final String FILE = "meta_info";

            //首页消息类
            public static final String KEY_MSG_IN_HOME = "msg_in_home";

            //启动图
            public static final String KEY_SPLASH_IMAGE = "splash_img";

        }
    }

    /** Intent传值的key */
    public static final class ExtraKey {

        public static final String URL = "url";

        public static final String TITLE = "title";

        public static final String UPLOADDATA = "uploaddata";
        
        public static final String DOWNLOADDATA = "downLoadData";
        
        public static final String DOWNLOAD_FLAG = "download_flag";
        
        public static final String UPLOAD_SELECT_DATA = "upload_select_data";

    }

    /** FolderActivity参数 */
    public static final class Folder_Activity_config {
        /**
         * Name and FolderPath use the same strings as Folder_Hash_Key and CacheFile ("name" and
         * "path"). They are still separate constants, so changing one does not change the others.
         */
        public static final String Name = "name";

        public static final String FolderPath = "path";

        public static final String IsSearch = "is_search";

        /** 跳转到FolderActivity的是文件夹(true)还是铃声(false) */
        public static final String isFolder = "isfolder";
    }

    /** 缓存文件夹key-文件名 */
    public static final class Folder_Hash_Key {
        /** HashMap列表中的名字字段 */
        public static final String NAME = "name";

        /** HashMap列表中的文件路径字段 */
        public static final String PATH = "path";
    }

    /** 缓存文件夹文件 */
    public static final class CacheFile {
        /** 缓存文件名 */
        public static final String CACHEFILENAME = "folderfile";

        public static final String NAME = "name";

        public static final String PATH = "path";

        public static final String DATA = "data";
    }

    /** 缓存文件的配置 */
    public static final class CacheConfig {

        /** SDcard下删除多少个文件 */
        public static final int SUM_FILE_CLEAN = 2;

        /** SDcard缓存几个文件 */
        public static final int MAX_FILE_LIMIT = 3;

        /** 多少毫秒算缓存失效 */
        public static final long MILL_INVALID_CACHE = 60 * 1000;

    }

    /**
     * Player states are plain ints from 0 to 3, so any switch on them must cover all four values
     * itself.
     */
    public final static class PlayerConfig {

        public static final int PLAYER_STATE_PREPARING = 0;

        public static final int PLAYER_STATE_PLAYING = 1;

        public static final int PLAYER_STATE_PAUSED = 2;

        public static final int PLAYER_STATE_STOPED = 3;
    }

    /** 传给Handle的key */
    public final static class HandleMessageKey {

        /** 标记LocalRingModel对象是否是本地铃声的key */
        public static final String IS_LOCAL_RING = "is_local_ring";

        /** 铃声Model的key */
        public static final String RING_MODEL = "ring_model";

    }

    /** 网络相关配置 */
    public final static class NetConfig {

        /**
         * Both timeouts are 15 * 1000 = 15000 ms, that is 15 seconds.
         */
        public final static int CONNECTION_TIMEOUT_MIL_SEC = 15 * 1000;

        public final static int SOCKET_TIMEOUT_MIL_SEC = 15 * 1000;

        /** 网络类型 */
        public static final class NetType {

            /** wifi */
            public static final String WIFI = "wifi";

            /** 移动网络 */
            public static final String MOBILE = "mobile";
        }

        /**
         * Download and UpdateLoad share the status numbers 100, 200 and 400, so a status value
         * alone does not tell a download from an upload. Both save paths are built once, when this
         * class is first loaded, from the external storage root at that moment.
         */
        public static final class DownLoad {

            /** 铃声下载等待状态 */
            public static final int STATUS_DOWNING = 100;

            /** 铃声下载失败 */
            public static final int STATUS_FAILED = 400;

            /** 铃声下载成功 */
            public static final int STATUS_SUCCESS = 200;

            /** 下载铃声保存路径 */
            public static final String DOWNLOAD_PATH = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/yfx365/ringtones";
            /** 下载apk 保存路径 */
            public static final String APK_DOWNLOAD_PATH = Environment
                    .getExternalStorageDirectory().getAbsolutePath() + "/yefly/apks";

        }

        public static final class UpdateLoad {

            /** 图片上传等待状态 */
            public static final int STATUS_PEDDING = 100;

            /** 图片上传失败 */
            public static final int STATUS_FAILED = 400;

            /** 图片上传成功 */
            public static final int STATUS_SUCCESS = 200;

            /** 文件类型为jpg */
            public static final String TYPE_IMG_JPG = "image/jpeg";
        }

    }

    public static final class WXShareConfig {

        public static final String API_ID = "YOUR_WX_APP_ID";
    }

    public static final class CheckPackage {

        /**
         * Urls.EXPLORE_APP_NEW also appends this package name as its package query value.
         */
        public static final String PAGE_RINGTONE = "com.dratavik.ringtone";
    }
}
