/*
 * Maps a VolleyError to a Chinese message for the user, logging the HTTP status and body first
 * when a response exists. Timeouts are checked first, then server and authorization failures, then
 * connection failures, and anything else gets a generic retry message. Server failures are refined
 * by status code, and a 400 body may supply its own text from the server's JSON.
 */
package com.qualalix.diamond.utils.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.qualalix.diamond.utils.LogUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyErrorHelper {

    /**
     * Returns appropriate message which is to be displayed to the user
     * against the specified error object.
     */
    public static String getMessage(VolleyError error) {
        if (error.networkResponse != null) {
            LogUtil.e("Volley", "错误代码：" + error.networkResponse.statusCode);
            // The body bytes are decoded with the platform default charset, for the log only.
            LogUtil.e("Volley", "错误详情：" + new String(error.networkResponse.data));
        }
        if (error instanceof TimeoutError) {
            return "网络超时，请稍后重试";
        } else if (isServerProblem(error)) {
            return handleServerError(error);
        } else if (isNetworkProblem(error)) {
            return "网络连接断开";
        }
        return "操作失败，请稍后重试";
    }

    /**
     * Determines whether the error is related to network
     */
    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError);
    }

    /**
     * Determines whether the error is related to server
     */
    private static boolean isServerProblem(Object error) {
        // AuthFailureError is grouped with ServerError so that authorization failures are also
        // sorted by status code in handleServerError.
        return (error instanceof ServerError || error instanceof AuthFailureError);
    }

    /**
     * Handles the server error, tries to determine whether to show a stock message or to
     * show a message retrieved from the server.
     */
    private static String handleServerError(VolleyError err) {
        String message = "";
        NetworkResponse response = err.networkResponse;
        // Without a response body there is nothing to inspect, so the stock server message is
        // used.
        if (response == null || response.data == null) {
            message = "服务器错误，请稍后重试";
        } else {
            statusSwitch:
            switch (response.statusCode) {
                case 404:
                    message = "网络路径不存在";
                    break;
                case 422:
                case 401:
                    message = "授权异常，请重新登录";
                    break;
                case 400:
                    // The labeled breaks jump past the fallback assignment below, so only a body
                    // with an error_description key or a non-empty ModelState keeps the server's
                    // text; for example {"ModelState":{"Email":["required"]}} yields "required",
                    // the first message of the first field.
                    try {
                        JSONObject obj = new JSONObject(new String(response.data));
                        Iterator<String> iterator = obj.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            if (key.equals("error_description")) {
                                message = obj.getString(key);
                                break statusSwitch;
                            }
                            if (key.equals("ModelState")) {
                                JSONObject modelState = obj.getJSONObject(key);
                                Iterator<String> modelKeys = modelState.keys();
                                if (modelKeys.hasNext()) {
                                    String modelKey = modelKeys.next();
                                    message = modelState.getJSONArray(modelKey).getString(0);
                                    break statusSwitch;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached when no key matched or parsing threw, so a malformed 400 body falls
                    // back to the stock message.
                    message = "服务器错误，请稍后重试";
                    break;
                default:
                    message = "服务器错误，请稍后重试";
                    break;
            }
        }
        return message;
    }
}
