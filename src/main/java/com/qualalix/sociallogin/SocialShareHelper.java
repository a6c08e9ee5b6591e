/*
 * Keeps one social SDK service so a screen can set the share content for a platform and then post
 * it from the Activity given at construction. setShare has to come first for a platform, because
 * share posts whatever content the service holds for that platform.
 */
package com.qualalix.sociallogin;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

/**
 * Shares through the social SDK; like SocialLoginHelper, keep each helper tied to its Activity.
 */
public class SocialShareHelper {

    private Activity mActivity;
    private UMSocialService mController;

    /**
     * The Activity is held for the helper's whole life and hosts every post made through it.
     */
    public SocialShareHelper(Activity context) {
        mActivity = context;
        mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    }

    public void setShare(SHARE_MEDIA platform, String title, String text, String url, UMImage image) {
        mController.setShareContent(platform, title, text, url, image);
    }

    public void share(SHARE_MEDIA platform, SocializeListeners.SnsPostListener postListener) {
        // The listener passed here is what hears how the post turned out.
        mController.postShare(mActivity, platform, postListener);
    }
}
