/*
 * Turns Volley string responses into two callbacks that subclasses implement: transport errors
 * become a user-facing message through VolleyErrorHelper, while a body is parsed with fastjson
 * into CommonResult and its state code decides between onSuccess with the rows and onFailure with
 * a fixed message.
 */
package com.qualalix.diamond.utils.volley;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.android.volley.VolleyError;
import com.qualalix.diamond.entity.CommonResult;
import com.qualalix.libraryvolley.VolleyHelper;

public abstract class CommonResponse implements VolleyHelper.ResponseListener<String> {
    @Override
    public void onErrorResponse(VolleyError error) {
        onFailure(VolleyErrorHelper.getMessage(error));
    }

    @Override
    public void onResponse(String result) {
        if (!TextUtils.isEmpty(result)) {
            CommonResult common;
            try {
                common = JSON.parseObject(result, CommonResult.class);
            } catch (JSONException e) {
                // A body that is not JSON, such as a proxy's error page, is a server error too.
                onFailure("服务器错误");
                return;
            }
            if (common != null) {
                // Only state 200 counts as success; 100, 300 and 400 each get their own message,
                // and any other value, such as 500, falls to the unknown-error text.
                if (common.state == 200) {
                    onSuccess(common.rows);
                } else {
                    String err;
                    switch (common.state) {
                        case 100:
                            err = "服务器错误";
                            break;
                        case 300:
                            err = "服务器忙";
                            break;
                        case 400:
                            err = "暂时无法提供服务";
                            break;
                        default:
                            err = "服务器发生未知错误";
                            break;
                    }
                    onFailure(err);
                }
            }
        } else {
            // A null or empty body skips parsing and reports the same server-error text as an
            // unparseable one.
            onFailure("服务器错误");
        }
    }

    public abstract void onSuccess(String s);

    public abstract void onFailure(String s);
}
