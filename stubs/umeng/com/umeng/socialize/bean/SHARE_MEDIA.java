/*
 * Stand-in for the Umeng social SDK, which is not served here: only the members that the app's
 * SocialLoginHelper and SocialShareHelper call. Nobody is signed in and nothing is posted; a share
 * is written to the log (tag "UMSocialService").
 */
package com.umeng.socialize.bean;

/**
 * The platforms the app shares to.
 */
public enum SHARE_MEDIA {
    /**
     * Only four platforms here; Umeng's SHARE_MEDIA lists many more.
     */
    WEIXIN, WEIXIN_CIRCLE, QQ, SINA
}
