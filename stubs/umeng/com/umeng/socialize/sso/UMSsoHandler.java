/*
 * Stand-in for the Umeng social SDK (see SHARE_MEDIA): a platform's sign-in handler. There is no
 * sign-in here, so adding one changes nothing.
 */
package com.umeng.socialize.sso;

public class UMSsoHandler {

    public void addToSocialSDK() {
    }
}
