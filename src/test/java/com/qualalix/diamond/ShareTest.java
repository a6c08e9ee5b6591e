/*
 * Checks the sharing and social-login glue. The share test opens a detail screen with an id and a
 * relative picture path, shares it to QQ from the share panel, and reads the last UMSocialService
 * log line to see the title, text, page URL and image URL handed over. The social-login test calls
 * the helper's three operations and records the listener callbacks in the order they arrive.
 */
package com.qualalix.diamond;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qualalix.diamond.ui.activity.UsDetailActivity;
import com.qualalix.sociallogin.SocialLoginHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ShareTest extends BaseAppTest {

    @Test
    public void sharePanelHandsTheShareToThePlatform() throws Exception {
        Bundle extras = new Bundle();
        extras.putInt("id", 1);
        extras.putString("picture_url", "Uploads/gallery/1.jpg");
        // The expected log line shows the relative picture path joined onto the shop host twice:
        // once as the image URL and once as the url parameter of the share page.
        Activity detail = launch(new Intent(RuntimeEnvironment.getApplication(), UsDetailActivity.class).putExtras(extras));
        detail.findViewById(R.id.share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.qq).performClick();

        // Choosing a platform must also close the share dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The share is observed only through the log under this tag, and the last entry is the one
        // this tap wrote.
        List<ShadowLog.LogItem> shares = ShadowLog.getLogsForTag("UMSocialService");
        assertEquals("share to QQ: title=星光珠宝, text=我们结婚啦, "
                + "url=http://www.shop.example/index.php/Home/ShareView/showImg.html?url=/Uploads/gallery/1.jpg, "
                + "image=http://www.shop.example/Uploads/gallery/1.jpg", shares.get(shares.size() - 1).msg);
    }

    @Test
    public void socialLoginCallsAreAnsweredWithNobodySignedIn() {
        final List<String> answers = new ArrayList<>();
        SocialLoginHelper helper = new SocialLoginHelper(Robolectric.buildActivity(Activity.class).setup().get());
        helper.doOauthVerify(SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                answers.add("start " + platform);
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                answers.add("cancel " + platform);
            }
        });
        helper.getUserInfo(SHARE_MEDIA.SINA, new SocializeListeners.UMDataListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(int status, Map<String, Object> info) {
                answers.add("info " + status + " " + info);
            }
        });
        helper.deleteOauth(SHARE_MEDIA.QQ, new SocialLoginHelper.OauthDeleteListener() {
            @Override
            public void onDelete(int status, SocializeEntity entity) {
                answers.add("delete " + status);
            }
        });
        // The assertion follows the calls at once, so every callback must arrive synchronously.
        // Authorisation reports start and then cancel, user info completes with status 401 and
        // null data, and deleting the authorisation reports 200.
        assertEquals("[start WEIXIN, cancel WEIXIN, info 401 null, delete 200]", answers.toString());
    }
}
