/*
 * Stand-in for the Umeng social SDK (see SHARE_MEDIA): signs nobody in and posts nothing; a share
 * is logged under the tag "UMSocialService" with its platform, title, text, url and image, and its
 * listener is answered as a sent share.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import java.util.EnumMap;
import java.util.Map;

public class UMSocialService {

    private static final String TAG = "UMSocialService";
    public static final int STATUS_OK = 200;
    public static final int STATUS_NOT_SIGNED_IN = 401;

    private final SocializeEntity entity;
    private final SocializeConfig config = new SocializeConfig();
    private final Map<SHARE_MEDIA, String> shareContents = new EnumMap<>(SHARE_MEDIA.class);

    UMSocialService(String descriptor) {
        entity = new SocializeEntity(descriptor);
    }

    public SocializeConfig getConfig() {
        return config;
    }

    /**
     * Always answers onCancel right after onStart, where the SDK answers onComplete or onError
     * once sign-in ends.
     */
    public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
        listener.onStart(platform);
        listener.onCancel(platform);
    }

    /**
     * Always reports 401 with null info, where the SDK fetches the signed-in user's profile.
     */
    public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
        listener.onStart();
        listener.onComplete(STATUS_NOT_SIGNED_IN, null);
    }

    /**
     * Reports success without clearing any stored sign-in.
     */
    public void deleteOauth(Context context, SHARE_MEDIA platform, SocializeListeners.SocializeClientListener listener) {
        listener.onStart();
        listener.onComplete(STATUS_OK, entity);
    }

    public void setShareContent(SHARE_MEDIA platform, String title, String text, String url, UMImage image) {
        shareContents.put(platform, "title=" + title + ", text=" + text + ", url=" + url + ", image=" + image);
    }

    public void postShare(Activity activity, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        Log.i(TAG, "share to " + platform + ": " + shareContents.get(platform));
        listener.onComplete(platform, STATUS_OK, entity);
    }
}
