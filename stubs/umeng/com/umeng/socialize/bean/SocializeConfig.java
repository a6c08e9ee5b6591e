/*
 * Stand-in for the Umeng social SDK (see SHARE_MEDIA): a service's settings. There is no sign-in
 * here, so the sign-in settings are taken and not used.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    public void setSsoHandler(UMSsoHandler handler) {
    }

    public void setSinaCallbackUrl(String url) {
    }
}
