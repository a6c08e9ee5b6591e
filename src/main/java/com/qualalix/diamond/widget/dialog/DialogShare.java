/*
 * Bottom sheet, full screen wide, offering four share targets and a cancel button. The constructor
 * parses the share text as JSON, and init maps each target's view id to a SHARE_MEDIA value in
 * shareMedia. A click looks up the platform there, has setShare fill in the title, text, link and
 * image for it, then asks SocialShareHelper to post. Every click, cancel included, dismisses the
 * dialog.
 */
package com.qualalix.diamond.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.qualalix.diamond.R;
import com.qualalix.diamond.utils.CommonUtils;
import com.qualalix.diamond.utils.LogUtil;
import com.qualalix.sociallogin.SocialShareHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享的对话框
 */
public class DialogShare extends BaseDialog implements View.OnClickListener {
    private UMImage umImage;
    private JSONObject shareContent;
    private final HashMap<Integer, SHARE_MEDIA> shareMedia;
    private final SocialShareHelper shareHelper;

    public DialogShare(Context context, String shareContent) {
        super(context, R.layout.dialog_share_panel);
        // The context must be an Activity; any other Context fails this cast with a
        // ClassCastException.
        shareHelper = new SocialShareHelper((Activity) context);
        shareMedia = new HashMap<>();
        LogUtil.sysout("要分享的内容：" + shareContent);
        try {
            // Invalid JSON is only printed, leaving shareContent null so setShare falls back to
            // the app's default title, message and link.
            this.shareContent = new JSONObject(shareContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        init();
    }

    @Override
    protected int dialogAnimation() {
        return R.style.AnimationInputMethod;
    }

    @Override
    protected int dialogGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected int dialogWidth() {
        return CommonUtils.getScreenWidth(mContext);
    }

    private void init() {
        findViewById(R.id.friend).setOnClickListener(this);
        shareMedia.put(R.id.friend, SHARE_MEDIA.WEIXIN);
        findViewById(R.id.friend_zoom).setOnClickListener(this);
        shareMedia.put(R.id.friend_zoom, SHARE_MEDIA.WEIXIN_CIRCLE);
        findViewById(R.id.qq).setOnClickListener(this);
        shareMedia.put(R.id.qq, SHARE_MEDIA.QQ);
        findViewById(R.id.sina).setOnClickListener(this);
        shareMedia.put(R.id.sina, SHARE_MEDIA.SINA);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the four ids registered in init reach this branch, so the map lookup finds a
        // platform for each of them.
        if (v.getId() != R.id.cancel) {
            SHARE_MEDIA media = shareMedia.get(v.getId());
            setShare(media);
            // Both post callbacks are empty, so the dialog's caller is not told whether the share
            // succeeded.
            shareHelper.share(media, new SocializeListeners.SnsPostListener() {

                @Override
                public void onStart() {

                }

                @Override
                public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {

                }
            });
        }
        dismiss();
    }

    /**
     * An image set here before a click takes precedence over the JSON "picture" field.
     */
    public void setImage(UMImage umImage) {
        this.umImage = umImage;
    }

    private void setShare(SHARE_MEDIA media) {
        try {
            if (shareContent == null) {
                umImage = new UMImage(getContext(), R.drawable.icon_app);
                shareHelper.setShare(media, getContext().getResources().getString(R.string.app_name), "欢迎来到示例钻石商城！", "http://www.shop.example", umImage);
            } else {
                // The image is computed once and kept in umImage, so later clicks reuse it.
                // getString throws when "picture" is absent, and the catch below then skips
                // setShare for that click.
                if (umImage == null)
                    if (TextUtils.isEmpty(shareContent.getString("picture")))
                        umImage = new UMImage(getContext(), R.drawable.icon_app);
                    else
                        umImage = new UMImage(getContext(), shareContent.getString("picture"));

                // A missing "title", "text" or "url" is shared as empty text, never as an earlier
                // click's.
                shareHelper.setShare(media, shareContent.optString("title"), shareContent.optString("text"), shareContent.optString("url"), umImage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
