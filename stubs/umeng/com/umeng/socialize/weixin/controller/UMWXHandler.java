/*
 * Stand-in for the Umeng social SDK (see SHARE_MEDIA): WeChat's sign-in handler.
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

    /**
     * Ignores appId and appSecret.
     */
    public UMWXHandler(Context context, String appId, String appSecret) {
    }
}
