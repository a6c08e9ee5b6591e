/*
 * A static entry point for Volley networking: one lazily built request queue, plus helpers that
 * create StringRequestCompat requests, tag them, set caching and retry, and enqueue them. init
 * must run first, because getRequestQueue builds the queue from the stored application context on
 * first use and sets up the image cache at the same time. TOKEN feeds each request's Authorization
 * header and ENABLE_LOG switches debug logging. clear drops the token and stops and discards the
 * queue, so the next request builds a new one. resultError maps a VolleyError to a message for the
 * user.
 */
package com.qualalix.libraryvolley;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.qualalix.libraryvolley.imagecache.ImageCacheManager;

import java.util.Map;

import org.json.JSONObject;

public class VolleyHelper {
    /**
     * Volatile so that the double-checked locking in getRequestQueue publishes a fully built queue
     * to other threads.
     */
    private static volatile RequestQueue requestQueue;
    /**
     * Holds the application context, so this static field keeps no Activity alive.
     */
    private static Context mContext;

    private static final Bitmap.CompressFormat  DISK_IMAGECACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
    /**
     * 10 MiB, which is 10,485,760 bytes.
     */
    private static final int DISK_IMAGECACHE_SIZE = 1024 * 1024 * 10;
    private static final int DISK_IMAGECACHE_QUALITY = 100; //PNG is lossless so quality is ignored but must be provided

    /**
     * Read by StringRequestCompat.getHeaders for each request, so a change applies to requests
     * built after it.
     */
    public static String TOKEN;
    public static boolean ENABLE_LOG = true;

    /**
     * One object serves as both success and error listener, which is why the helpers pass the same
     * listener twice.
     */
    public interface ResponseListener<T> extends Response.Listener<T>, Response.ErrorListener {
    }

    public static void init(Context context) {
        mContext = context.getApplicationContext();
    }

    private static void createImageCache(Context context) {
        ImageCacheManager.getInstance().init(context, context.getPackageCodePath(),
                                             DISK_IMAGECACHE_SIZE, DISK_IMAGECACHE_COMPRESS_FORMAT,
                                             DISK_IMAGECACHE_QUALITY, ImageCacheManager.CacheType.MEMORY);
    }

    /**
     * The url becomes the request's tag, so cancelPendingRequests(url) cancels it.
     */
    public static void stringRequest(int method, final String url, Map<String, Object> params, final ResponseListener<String> listener) {
        StringRequestCompat requestCompat = new StringRequestCompat(method, url, params, listener, listener);
        if (params != null && ENABLE_LOG) {
            String json = new JSONObject(params).toString();
            VolleyLog.d("提交的参数是：%s", json);
        }
        addToRequestQueue(requestCompat, url);
    }

    public static void stringGet(final String url, final ResponseListener<String> listener) {
        stringRequest(Request.Method.GET, url, null, listener);
    }

    public static void stringGet(String url, Map<String, Object> params, final ResponseListener<String> listener) {
        // Params are appended to the query string with their values encoded; for example,
        // {a=1, b=x y} gives url?a=1&b=x%20y in the map's iteration order.
        stringGet(resolve(url, params), listener);
    }

    public static void stringDelete(final String url, final ResponseListener<String> listener) {
        stringRequest(Request.Method.DELETE, url, null, listener);
    }

    public static void stringPost(final String url, final Map<String, Object> params, final ResponseListener<String> listener) {
        stringRequest(Request.Method.POST, url, params, listener);
    }

    public static void stringPost(String url, final ResponseListener<String> listener) {
        stringPost(url, null, listener);
    }

    /**
     * 使用formPost提交参数
     */
    public static void formPost(final String url, final Map<String, Object> params, final ResponseListener<String> listener) {
        // joinParams throws on a null map, so params must be non-null here; {a=1, b=x y} is sent
        // as the body a=1&b=x%20y.
        String requestBody = joinParams(params);
        StringRequestCompat requestCompat = new StringRequestCompat(url, requestBody, listener, listener);
        if (ENABLE_LOG) {
            VolleyLog.d("提交的参数是：%s", requestBody);
        }
        addToRequestQueue(requestCompat, url);
    }

    public static String resultError(Context context, VolleyError error) {
        // networkResponse is null when no HTTP response arrived, so only server replies log a
        // status and body.
        if (error.networkResponse != null) {
            Log.e(VolleyLog.TAG, "错误代码：" + error.networkResponse.statusCode);
            Log.e(VolleyLog.TAG, "错误详情：" + new String(error.networkResponse.data));
        }
        // ServerError, and any type not tested below, keeps this default message; AuthFailureError
        // gives an empty string.
        String result = "服务器错误，请稍后再试";
        if (error instanceof TimeoutError) {
            result = "访问超时，请稍后重试";
        } else if (error instanceof AuthFailureError) {
            result = "";
        } else if (error instanceof ServerError) {
            handleServerError(context, error);
        } else if (error instanceof NetworkError) {
            result = "网络错误，请检查网络状态";
        }
        return result;
    }

    private static void handleServerError(Context context, VolleyError error) {
    }

    public static RequestQueue getRequestQueue() {
        // Needs init to have run, since the queue is built from mContext. The image cache is
        // created here as well, so it is set up on the first build and again after clear.
        if (requestQueue == null) {
            synchronized (VolleyHelper.class) {
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(mContext);
                    createImageCache(mContext);
                }
            }
        }
        return requestQueue;
    }

    public static <T> void addToRequestQueue(Request<T> req, String uid) {
        // An empty or null uid falls back to VolleyLog.TAG as the tag. The retry policy gives a 5
        // s first timeout and one retry, and the backoff multiplier of 1.0 raises the retry's
        // timeout to 10 s.
        req.setTag(TextUtils.isEmpty(uid) ? VolleyLog.TAG : uid);
        //开启缓存
        req.setShouldCache(true);
        //设置请求超时时间
        req.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        if (ENABLE_LOG) {
            String url = req.getUrl();
            VolleyLog.d("请求地址:%s", url);
        }
        // This builds the queue here if no request has done so yet.
        getRequestQueue().add(req);
    }

    public static void cancelPendingRequests(Object tag) {
        // Does nothing before the first queue exists, and the tag must equal the one
        // addToRequestQueue set: the url, or VolleyLog.TAG.
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
            if (ENABLE_LOG) {
                VolleyLog.d("取消请求%s", tag);
            }
        }
    }

    public static void clear() {
        if (!TextUtils.isEmpty(TOKEN)) {
            TOKEN = null;
        }
        if (requestQueue != null) {
            // Stopping halts the queue's dispatchers, and nulling the field makes the next
            // getRequestQueue build a new queue and set up the image cache again.
            requestQueue.stop();
            requestQueue = null;
        }
    }

    /**
     * Joins the two parts with one slash: ("a/", "/b") drops the child's first slash, ("a", "b")
     * adds one, and ("a/", "b") or ("a", "/b") are appended as they are, all giving a/b.
     */
    public static String resolve(String parent, String child) {
        StringBuilder url = new StringBuilder(parent);
        if (child.startsWith("/") && parent.endsWith("/")) {
            child = child.substring(1);
        } else if (!child.startsWith("/") && !parent.endsWith("/")) {
            url.append("/");
        }
        url.append(child);
        return url.toString();
    }

    public static String resolve(String url, Map<String, Object> params) {
        StringBuilder urlBuilder = new StringBuilder(url);
        // With null or empty params the url is returned unchanged, with no trailing "?".
        if (params != null && !params.isEmpty()) {
            urlBuilder.append("?").append(joinParams(params));
        }
        return urlBuilder.toString();
    }

    /**
     * Keys are appended as they are and values URL-encoded as UTF-8; a null value becomes "null".
     * An empty map returns "", and a null map throws.
     */
    public static String joinParams(Map<String, Object> params) {
        StringBuilder buffer = new StringBuilder();
        for (String key : params.keySet()) {
            // The "&" goes only between pairs, so a single entry such as {a=1} gives a=1.
            if (buffer.length() > 0) {
                buffer.append("&");
            }
            buffer.append(key);
            buffer.append("=");
            buffer.append(Uri.encode(String.valueOf(params.get(key))));
        }
        return buffer.toString();
    }
}
