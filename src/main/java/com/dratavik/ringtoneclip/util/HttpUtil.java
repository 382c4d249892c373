/*
 * Fetches JSON or XML from a server over HTTP, with optional on-disk caching of successful replies
 * and a session cookie kept in shared preferences. The postJson and postJsonArray entry points
 * first try a cache file named from an MD5 of a short key, and fall back to post. post picks GET
 * or a form-encoded POST, routes through the preferred APN proxy when not on Wi-Fi, unzips gzip
 * bodies and retries once with a longer timeout. The first Set-Cookie header carrying an account
 * session is stored on a background thread and sent with every later request, including the
 * multipart upload in postMulti. Transport failures surface as HttpRequestFailedError, and replies
 * that don't parse to the expected type surface as DataParseFailedError.
 */
package com.dratavik.ringtoneclip.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.dratavik.ringtoneclip.config.Constants;
import com.dratavik.ringtoneclip.exception.DataParseFailedError;
import com.dratavik.ringtoneclip.exception.HttpRequestFailedError;
import com.dratavik.ringtoneclip.remote.data.APN;
import com.dratavik.ringtoneclip.remote.data.INode;
import com.dratavik.ringtoneclip.remote.data.XmlParser;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Static-only helper: it keeps no instance state, just constants and the two timeout values shared
 * by every call.
 */
public class HttpUtil {

    /**
     * The only status treated as success: it alone lets post write the cache and postMulti return
     * a body.
     */
    private static final int HTTP_REQUEST_SUCCESS = 200;
    private static final String TAG = "YYFX-HttpUtil";
    private static final String ENCODE_UTF_8 = "utf-8";

    /**
     * Timeout in milliseconds for the first attempt, used for both connecting and reading.
     */
    private static int TIME_OUT_FIRST = 7000;
    /**
     * Timeout for the retry; post treats a call made with this value as the final attempt, so a
     * request is tried at most twice.
     */
    private static int TIME_OUT_LAST = 13000;

    private static final String MULTIPART_FORM_DATA = "multipart/form-data";
    /**
     * Separator between multipart parts and, with a trailing "--", the end of the body; it must
     * match the value sent in the Content-Type header.
     */
    private static final String BOUNDARY = "---------7d4a6d158c9";
    private static final String FILE = "file";
    private static final String FILE_MIME_TYPE = "application/zip";

    // 超时时长随每次请求传递，并发的请求互不影响
    private static String post(Context context, String url,
            List<NameValuePair> postValues, boolean isWriteCache, File cachFile,
            int timeOut) throws HttpRequestFailedError {
        // A fresh client is built on every call, so proxy and timeout settings never carry over
        // between concurrent requests. The body text is returned whatever the status code, and
        // HttpRequestFailedError is thrown only when no body was read.
        LogUtil.d("url>", url);

        InputStream in = null;

        String ret = null;

        DefaultHttpClient httpClient = new DefaultHttpClient();

        // Any network type other than Wi-Fi, including -1 for none, applies the preferred APN's
        // proxy; the port must be non-empty digits, e.g. "80" gives HttpHost(proxy, 80), otherwise
        // no proxy is set.
        int networkType = queryPreferedNetworkType(context);
        if (networkType != ConnectivityManager.TYPE_WIFI) {
            APN apn = queryPreferedApn(context);
            String proxyStr = apn.getProxy();
            if (!TextUtils.isEmpty(proxyStr)
                    && !TextUtils.isEmpty(apn.getPort())
                    && apn.getPort().matches("[0-9]*")) {
                HttpHost proxy = new HttpHost(apn.getProxy(),
                        Integer.parseInt(apn.getPort()));
                httpClient.getParams().setParameter(
                        ConnRoutePNames.DEFAULT_PROXY, proxy);
            }
        }

        // The same value bounds both the connection setup and each socket read: 7000 ms on the
        // first attempt and 13000 ms on the retry.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
                timeOut);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeOut);

        try {
            HttpUriRequest request = null;
            // A non-empty list of values sends a POST with a UTF-8 form body; a null or empty list
            // sends a plain GET of url.
            if (null != postValues && postValues.size() > 0) {
                HttpPost httpPost = new HttpPost(url);
                httpPost.setEntity(new UrlEncodedFormEntity(postValues,
                        ENCODE_UTF_8));
                request = httpPost;
            } else {
                HttpGet get = new HttpGet(url);
                request = get;
            }

            // Decompression below depends on the response's Content-Encoding header, not on this
            // request header.
            request.addHeader("Accept-Encoding", "gzip");

            // The stored cookie is read from preferences on each use, so a value saved by another
            // request is picked up here.
            if (!StringUtil.isBlank(getCookieValueFromLocal(context))) {
                request.addHeader("Cookie", getCookieValueFromLocal(context));
                LogUtil.d(TAG, "set-cookie");
            }

            HttpResponse response = httpClient.execute(request);
            LogUtil.d("post",
                    String.valueOf(response.getStatusLine().getStatusCode()));

            // A cookie is captured only while none is stored, so a saved one is never replaced.
            // The first Set-Cookie value containing "v2_account_session" is kept whole, attributes
            // included.
            if (StringUtil.isBlank(getCookieValueFromLocal(context))) {
                Header[] headers = response.getHeaders("Set-Cookie");
                if (headers != null && headers.length > 0) {
                    Header postCookie = null;
                    for (Header header : headers) {
                        if (header.getValue()
                                .contains("v2_account_session")) {
                            postCookie = header;
                            break;
                        }
                    }

                    if (postCookie != null) {
                        // The save runs asynchronously, so a request issued right after this one
                        // may still go out without the cookie.
                        saveCookie(context, postCookie);
                    }
                }
            }

            HttpEntity entity = response.getEntity();

            if (entity != null) {
                in = entity.getContent();
                Header contentEncoding = response
                        .getFirstHeader("Content-Encoding");
                if (contentEncoding != null
                        && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                    in = new GZIPInputStream(in);
                }
            }

            if (in != null) {
                // The body is read even for non-200 statuses so the caller still gets text; the
                // bytes are decoded with the platform default charset.
                ret = new String(FileUtil.readStream(in));
            }

            // Only 200 replies reach the cache, and writeToCache still decides by its flag and the
            // free space.
            if (response.getStatusLine().getStatusCode() == HTTP_REQUEST_SUCCESS) {
                writeToCache(isWriteCache, cachFile, ret);
            }
        } catch (IOException e) {
            // 出现连接超时时，第二次发出更长时长的请求
            if ((e instanceof InterruptedIOException)
                    && timeOut != TIME_OUT_LAST) {
                ret = post(context, url, postValues, isWriteCache, cachFile, TIME_OUT_LAST);
            }
        } catch (Exception e) {
        } finally {
            try {
                in.close();
            } catch (Throwable e) {
            }
            // Each call owns its client, so shutting the connection manager down releases that
            // call's connections.
            httpClient.getConnectionManager().shutdown();
        }

        // ret stays null when the reply had no entity or an exception was swallowed above.
        if (ret == null) {
            throw new HttpRequestFailedError();
        }

        return ret;
    }

    /**
     * The preference write runs on a new thread, so the caller's thread doesn't wait for the
     * commit.
     */
    private static void saveCookie(Context pContext, Header pCookie) {
        SaveCookie saveCookieThread = new SaveCookie(pContext, pCookie);
        saveCookieThread.start();
    }

    /**
     * One-shot thread that holds the header and context until run stores the header's value.
     */
    private static class SaveCookie extends Thread {

        private Header postCookie = null;
        private Context context = null;

        public SaveCookie(Context pContext, Header pCookie) {
            postCookie = pCookie;
            context = pContext;
        }

        @Override
        public void run() {
            if (postCookie != null) {
                writeCookieValueToLocal(context, postCookie.getValue());
            }
        }

    }

    /**
     * Stored under key "Cookie" in the account preferences file, the same key
     * getCookieValueFromLocal reads; commit writes synchronously on the calling thread.
     */
    private static void writeCookieValueToLocal(Context context,
            String cookieValue) {

        SharedPreferences sp = context.getSharedPreferences(Constants.Prefs.ACCOUNT.FILE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("Cookie", cookieValue);
        editor.commit();

    }

    /**
     * Returns "" rather than null when nothing is stored, which is why callers test for blankness.
     */
    public static String getCookieValueFromLocal(Context context) {
        SharedPreferences mSp = context.getSharedPreferences(Constants.Prefs.ACCOUNT.FILE,
                Context.MODE_PRIVATE);

        return mSp.getString("Cookie", "");

    }

    /**
     * Uses HttpURLConnection instead of the client in post, so there is no APN proxy, gzip
     * handling, retry, caching or cookie capture; the stored cookie is still sent. Connect and
     * read timeouts are fixed at 20 seconds.
     */
    private static String postMulti(Context context, String url,
            String uploadFilePath, List<NameValuePair> postValues)
            throws HttpRequestFailedError {
        DataOutputStream ds = null;
        HttpURLConnection conn = null;
        InputStream in = null;
        String ret = null;
        FileInputStream fileInputStream = null;
        FileOutputStream tempFos = null;
        boolean isTempFileCreated = false;

        try {
            URL u = new URL(url);

            conn = (HttpURLConnection) u.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setConnectTimeout(20 * 1000);
            conn.setReadTimeout(20 * 1000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            // Every part below opens with "--" plus this boundary, and the body closes with "--"
            // plus the boundary plus "--".
            conn.setRequestProperty("Content-Type", MULTIPART_FORM_DATA
                    + "; boundary=" + BOUNDARY);

            if (!StringUtil.isBlank(getCookieValueFromLocal(context))) {
                conn.setRequestProperty("Cookie",
                        getCookieValueFromLocal(context));
            }

            ds = new DataOutputStream(conn.getOutputStream());

            /*
             * write POST parameters data
             */
            if (null != postValues) {
                // Each field becomes its own part, e.g. name "id" with value "5" gives the
                // boundary line, then Content-Disposition: form-data; name="id", a blank line,
                // then 5 and CRLF.
                StringBuffer sbParam = new StringBuffer();
                for (int i = 0; i < postValues.size(); i++) {
                    sbParam.append("--");
                    sbParam.append(BOUNDARY);
                    sbParam.append("\r\n");
                    sbParam.append("Content-Disposition: form-data; name=\""
                            + postValues.get(i).getName() + "\"\r\n\r\n");
                    sbParam.append(postValues.get(i).getValue());
                    sbParam.append("\r\n");
                }
                ds.write(sbParam.toString().getBytes("utf-8"));
            }

            /*
             * write upload file data
             */
            if (!StringUtil.isBlank(uploadFilePath)) {
                File file = new File(uploadFilePath);
                // A missing file is skipped without error, and the body is still closed with only
                // the fields.
                if (file.exists()) {
                    fileInputStream = new FileInputStream(file);

                    FileChannel fc = fileInputStream.getChannel();

                    // The whole file is mapped and copied into one array sized by file.length()
                    // cast to int, so the full upload is held in memory.
                    MappedByteBuffer byteBuffer = fc.map(
                            FileChannel.MapMode.READ_ONLY, 0,
                            file.length());
                    byte[] buffer = new byte[(int) file.length()];
                    byteBuffer.get(buffer);

                    StringBuffer sbFile = new StringBuffer();
                    sbFile.append("--");
                    sbFile.append(BOUNDARY);
                    sbFile.append("\r\n");
                    // The file part is always named "file" and labelled application/zip, whatever
                    // the file holds.
                    sbFile.append("Content-Disposition: form-data; name=\""
                            + FILE + "\"; filename=\"" + file.getName()
                            + "\"\r\n");
                    sbFile.append("Content-Type: " + FILE_MIME_TYPE
                            + "\r\n\r\n");
                    ds.write(sbFile.toString().getBytes("utf-8"));

                    ds.write(buffer);

                    ds.write("\r\n".getBytes("utf-8"));
                }
            }

            // The closing delimiter ends the multipart body; the server reads up to this line.
            byte[] end_data = ("--" + BOUNDARY + "--\r\n")
                    .getBytes("utf-8");
            ds.write(end_data);

            ds.flush();

            // getResponseCode blocks until the server answers. For error statuses getInputStream
            // throws, and the catch below swallows that, leaving ret null.
            int response = conn.getResponseCode();
            in = conn.getInputStream();
            LogUtil.e("HttpUtility", String.valueOf(response));

            if (response == HTTP_REQUEST_SUCCESS) {
                ret = new String(FileUtil.readStream(in));
            } else {
                // A non-200 reply is thrown only to reach the catch, so ret stays null and
                // HttpRequestFailedError follows.
                throw new RuntimeException("request failed");
            }
        } catch (Exception e) {
        } finally {
            if (null != fileInputStream) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != ds) {
                try {
                    ds.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (isTempFileCreated) {
                try {
                    tempFos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            conn.disconnect();
        }

        if (ret == null) {
            throw new HttpRequestFailedError();
        }

        return ret;
    }

    /**
     * Convenience form that neither reads nor writes the cache.
     */
    public static JSONObject postJson(Context pContext, String simpleUrl,
            String url, List<NameValuePair> postValues)
            throws DataParseFailedError, HttpRequestFailedError {
        return postJson(pContext, simpleUrl, url, postValues, false, false, 0);
    }

    public static JSONObject postJson(Context pContext, String simpleUrl,
            String url, List<NameValuePair> postValues, boolean isReadCache,
            boolean isWriteCache) throws DataParseFailedError,
            HttpRequestFailedError {
        return postJson(pContext, simpleUrl, url, postValues, isReadCache,
                isWriteCache, 0);
    }

    /**
     * Unlike the short postJson form, this one reads and writes the cache by default.
     */
    public static JSONArray postJsonArray(Context pContext, String simpleUrl,
            String url, List<NameValuePair> postValues)
            throws DataParseFailedError, HttpRequestFailedError {
        return postJsonArray(pContext, simpleUrl, url, postValues, true, true,
                0);
    }

    public static JSONObject postJson(Context pContext, String simpleUrl,
            String url, List<NameValuePair> postValues, boolean isReadCache,
            boolean isWriteCache, int minutes) throws DataParseFailedError,
            HttpRequestFailedError {
        // The cache entry is keyed by simpleUrl, not by url or the posted values, so calls sharing
        // a simpleUrl share one entry.
        File cache = getCacheDir(pContext, simpleUrl);
        String s = null;
        // s stays null when reading is disabled or the cache file is missing, stale or unreadable,
        // and that forces a network request.
        s = readFromCache(isReadCache, cache, s);

        if (null == s) {
            s = post(pContext, url, postValues, isWriteCache, cache, TIME_OUT_FIRST);
        }

        // Only the first JSON value is read. A syntax error, or a top-level value that isn't an
        // object and fails the cast, becomes DataParseFailedError; cached text is parsed the same
        // way.
        JSONTokener tokener = new JSONTokener(s);
        JSONObject ret = null;
        try {
            ret = (JSONObject) tokener.nextValue();
            return ret;
        } catch (Exception e) {
            throw new DataParseFailedError();
        }
    }

    /**
     * Same flow as postJson, but the top-level value must be a JSON array.
     */
    public static JSONArray postJsonArray(Context pContext, String simpleUrl,
            String url, List<NameValuePair> postValues, boolean isReadCache,
            boolean isWriteCache, int minutes) throws DataParseFailedError,
            HttpRequestFailedError {

        File cache = getCacheDir(pContext, simpleUrl);
        String s = null;
        s = readFromCache(isReadCache, cache, s);

        if (null == s) {
            s = post(pContext, url, postValues, isWriteCache, cache, TIME_OUT_FIRST);
        }

        JSONTokener tokener = new JSONTokener(s);
        JSONArray ret = null;
        try {
            ret = (JSONArray) tokener.nextValue();
            return ret;
        } catch (Exception e) {
            throw new DataParseFailedError();
        }
    }

    /**
     * Multipart upload whose reply must be a JSON object; it never touches the cache.
     */
    public static JSONObject postJsonMulti(Context pContext, String url,
            String uploadFilePath, List<NameValuePair> postValues)
            throws DataParseFailedError, HttpRequestFailedError {
        String s = postMulti(pContext, url, uploadFilePath, postValues);
        JSONTokener tokener = new JSONTokener(s);
        JSONObject ret = null;
        try {
            ret = (JSONObject) tokener.nextValue();
            return ret;
        } catch (Exception e) {
            throw new DataParseFailedError();
        }
    }

    /**
     * XML requests never use the cache; the body text is re-encoded as UTF-8 bytes for XmlParser.
     */
    public static INode postXml(Context pContext, String url,
            List<NameValuePair> postValues) throws DataParseFailedError,
            HttpRequestFailedError {
        InputStream is = null;
        try {
            is = new ByteArrayInputStream(post(pContext, url, postValues, false,
                    null, TIME_OUT_FIRST).getBytes(ENCODE_UTF_8));
        } catch (UnsupportedEncodingException e) {
            throw new HttpRequestFailedError();
        }

        INode ret = XmlParser.parse(is);

        try {
            is.close();
        } catch (IOException e) {
        }

        return ret;
    }

    /**
     * Writes only when the flag is set and there is more than 20 MiB (20,971,520 bytes) free on
     * the SD card, or more than 10 MiB on phone storage when no card is available; otherwise the
     * write is skipped silently.
     */
    private static void writeToCache(boolean isWriteCache, File cache, String s) {
        if (isWriteCache) {
            if (CommonUtil.sdCardIsAvailable()) {
                // 剩余容量大于20M，就写入Cache
                if (CommonUtil.getRealSizeOnSdcard() > 20 * 1024 * 1024) {
                    write2Cache(cache, s);
                }
            } else {// 没有SD卡时，手机剩余容量大于10M，就写入Cache
                if (CommonUtil.getRealSizeOnPhone() > 10 * 1024 * 1024) {
                    write2Cache(cache, s);
                }
            }
        }
    }

    /**
     * A write failure is logged and not rethrown, so the request still returns its data.
     */
    private static void write2Cache(File cache, String s) {
        try {
            StringUtil.toFile(cache, s);
        } catch (IOException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Returns s unchanged unless reading is enabled and a cache file exists that
     * FileUtil.checkCacheFileIsInValid does not reject.
     */
    private static String readFromCache(boolean isReadCache, File cache,
            String s) {
        if (isReadCache) {
            if (cache.exists()) {
                if (!FileUtil.checkCacheFileIsInValid(cache)) {
                    try {
                        s = StringUtil.fromFile(cache);
                        LogUtil.d(TAG, "http_cache hit!!");
                    } catch (IOException e) {
                        // An unreadable cache file is deleted so the next call fetches fresh data
                        // instead of failing again.
                        cache.delete();
                        LogUtil.e(TAG, "bad cache file", e);
                    }
                }
            }
        }
        return s;
    }

    /**
     * The name is "http_cache_" plus MD5.encode of the key. On external storage the directory is
     * created if needed, otherwise the app's internal cache directory is used. Only the path is
     * returned; no file is created.
     */
    private static File getCacheDir(Context pContext, String url) {
        String fname = "http_cache_" + MD5.encode(url);
        String fDir;
        if (CommonUtil.sdCardIsAvailable()) {
            // 有SD卡的情况下，文件放在SD卡cache目录下

            fDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/yefly/cache/";

            File temp = new File(fDir);
            if (!temp.exists()) {
                temp.mkdirs();
            }

        } else {
            // 没有SD卡的情况下，文件放在手机内存app cache目录下
            fDir = pContext.getCacheDir().getAbsolutePath();
        }
        File cache = new File(fDir + "/" + fname);
        return cache;
    }

    /*
     * Returns TYPE_WIFI when wifi is connected, otherwise the type of the
     * first connected network, or -1 if none is connected.
     */
    private static int queryPreferedNetworkType(Context context) {
        // Returns -1 when there is no connectivity service or no connected network, which post
        // treats as non-Wi-Fi.
        int resultType = -1;
        ConnectivityManager connect = null;

        connect = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connect != null) {
            NetworkInfo wifiNetInfo = connect
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiNetInfo != null
                    && wifiNetInfo.getState() == NetworkInfo.State.CONNECTED) {
                return ConnectivityManager.TYPE_WIFI;
            }
            // The first entry in CONNECTED state wins, in the order the array lists them.
            NetworkInfo[] infos = connect.getAllNetworkInfo();
            for (int i = 0; i < infos.length; i++) {
                if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
                    resultType = infos[i].getType();
                    break;
                }
            }
        }

        return resultType;
    }

    /*
     * Reads proxy, port and name of the preferred APN.
     */
    private static APN queryPreferedApn(Context context) {
        // Queries the system telephony provider for the preferred-APN row.
        final Uri PREFERRED_APN_URI = Uri
                .parse("content://telephony/carriers/preferapn");
        Cursor c = context.getContentResolver().query(PREFERRED_APN_URI, null,
                null, null, null);
        APN apn = new APN();
        if (c != null) {
            // With several rows, the last row's values remain; with none, the APN keeps unset
            // fields, which post's emptiness checks skip.
            while (c.moveToNext()) {
                String proxyName = c.getString(c.getColumnIndex("proxy"));
                String proxyPort = c.getString(c.getColumnIndex("port"));
                String apnName = c.getString(c.getColumnIndex("apn"));
                apn.setProxy(proxyName);
                apn.setPort(proxyPort);
                apn.setApn(apnName);
            }
        }
        if (c != null)
            c.close();
        return apn;
    }

}
