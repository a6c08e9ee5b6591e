/*
 * Stand-in for the Umeng social SDK (see SHARE_MEDIA): Sina Weibo's sign-in handler.
 */
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
