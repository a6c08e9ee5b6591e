/*
 * Lets an activity log users in through third-party social platforms by wrapping one Umeng social
 * service instance. The constructor configures that instance with single-sign-on handlers for
 * Sina, QQ and WeChat. The other methods pass authorize, profile and deauthorize requests to it,
 * along with the stored activity. Results arrive later through listeners that the caller supplies.
 */
package com.qualalix.sociallogin;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

public class SocialLoginHelper {

    private Activity mActivity;
    /**
     * Obtained once in the constructor and shared by every method; getController exposes it for
     * direct use.
     */
    private UMSocialService mController;


    public SocialLoginHelper(Activity context) {
        mActivity = context;
        // The descriptor string selects which service instance the factory returns, and the
        // handler setup below configures that instance.
        mController = UMServiceFactory.getUMSocialService("com.umeng.login");

        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        mController.getConfig().setSinaCallbackUrl("http://sns.whalecloud.com/sina2/callback"); // 这里要匹配新浪微博设置的授权回调页

        String qqAppId = "YOUR_QQ_APP_ID";
        String qqAppKey = "YOUR_QQ_APP_KEY";
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(context, qqAppId, qqAppKey); //设置qq的应用ID和appKey
        qqSsoHandler.addToSocialSDK();

        String wxAppId = "YOUR_WX_APP_ID";
        String wxAppSecret = "YOUR_WX_APP_SECRET";
        UMWXHandler wxHandler = new UMWXHandler(context, wxAppId, wxAppSecret); //设置微信AppId、appSecret
        wxHandler.addToSocialSDK();
    }


    public UMSocialService getController() {
        return mController;
    }


    /**
     * Starts authorization on the chosen platform; the outcome is reported only through
     * authListener.
     */
    public void doOauthVerify(SHARE_MEDIA platform, SocializeListeners.UMAuthListener authListener) {
        mController.doOauthVerify(mActivity, platform, authListener);
    }

    /**
     * Asks the service for the user's platform profile; the data is delivered to dataListener.
     */
    public void getUserInfo(SHARE_MEDIA platform, SocializeListeners.UMDataListener dataListener) {
        mController.getPlatformInfo(mActivity, platform, dataListener);
    }

    public void deleteOauth(SHARE_MEDIA platform, final OauthDeleteListener oauthDeleteListener) {
        // Adapts the SDK listener to OauthDeleteListener: onStart does nothing, and onComplete
        // forwards status and entity unchanged, so a null oauthDeleteListener fails only when the
        // request completes.
        mController.deleteOauth(mActivity, platform, new SocializeListeners.SocializeClientListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(int status, SocializeEntity entity) {
                oauthDeleteListener.onDelete(status, entity);
            }
        });
    }

    public interface OauthDeleteListener {
        void onDelete(int status, SocializeEntity entity);
    }


}
