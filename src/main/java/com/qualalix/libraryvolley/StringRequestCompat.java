/*
 * A Volley string request that carries a body and adds an Authorization header, with optional
 * logging. The map-based constructors turn params into a JSON object string sent as
 * application/json in UTF-8. The String-body constructor sends its text as given, with Volley's
 * default form-encoded content type. getBody encodes the stored body, getHeaders builds headers
 * afresh from VolleyHelper.TOKEN on each call, and parseNetworkResponse only logs before handing
 * off to StringRequest.
 */
package com.qualalix.libraryvolley;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StringRequestCompat extends StringRequest {

    protected static final String PROTOCOL_CHARSET = "utf-8";
    private static final String PROTOCOL_CONTENT_TYPE = String.format("application/json; charset=%s", PROTOCOL_CHARSET);
    /**
     * Only the String-body constructor sets this, which switches getBodyContentType to the
     * inherited value.
     */
    private boolean mDefaultContentType = false;

    private final String mRequestBody;

    public StringRequestCompat(int method, String url,
                               Map<String, Object> params,
                               Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        // A null map leaves the body null, so getBody sends nothing; {id=3} becomes {"id":3}.
        mRequestBody = params == null ? null : new JSONObject(params).toString();
    }

    public StringRequestCompat(String url, String params, Response.Listener<String> listener
                               , Response.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);
        mRequestBody = params;
        mDefaultContentType = true;
    }

    public StringRequestCompat(String url,
                               Map<String, Object> params,
                               Response.Listener<String> listener,
                               Response.ErrorListener errorListener) {
        this(Method.POST, url, params, listener, errorListener);
    }

    public StringRequestCompat(String url,
                               Response.Listener<String> listener,
                               Response.ErrorListener errorListener) {
        this(Method.GET, url, null, listener, errorListener);
    }

    @Override
    public String getBodyContentType() {
        return mDefaultContentType ? super.getBodyContentType() : PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() {
        byte[] body = null;
        try {
            // Java must support UTF-8, so the catch should not run, and if it did, the body would
            // stay null.
            body = mRequestBody == null ? null : mRequestBody.getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException uee) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, PROTOCOL_CHARSET);
        }
        return body;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Built from scratch on each call; with a null or empty TOKEN the request goes out with no
        // Authorization header.
        Map<String, String> headers = new HashMap<>();
        if (!TextUtils.isEmpty(VolleyHelper.TOKEN)) {
            headers.put("Authorization", VolleyHelper.TOKEN);
        }
        if (VolleyHelper.ENABLE_LOG) {
            // only header names are logged so the token stays out of the log
            Log.d(VolleyLog.TAG, "提交的Header数据是：" + headers.keySet());
        }
        return headers;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        if (VolleyHelper.ENABLE_LOG) {
            // Decoded with the platform default charset only for the log; StringRequest parses the
            // response with the charset taken from the response headers.
            String result = new String(response.data);
            Log.d(VolleyLog.TAG, "得到的结果是：" + result);
        }
        return super.parseNetworkResponse(response);
    }
}
