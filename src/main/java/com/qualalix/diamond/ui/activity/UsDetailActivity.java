/*
 * Shows one gallery picture full screen with its title and date, and lets the user share it or
 * praise it once. Intent extras supply the id, the texts, the picture path and whether the picture
 * was already praised. Tapping the photo slides the top and bottom bars out of view and back
 * again. A successful praise flips isAgree, and on back the activity then posts an event to
 * UsFragment before finishing.
 */
package com.qualalix.diamond.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.qualalix.diamond.App;
import com.qualalix.diamond.R;
import com.qualalix.diamond.entity.Share;
import com.qualalix.diamond.event.EventCommon;
import com.qualalix.diamond.ui.fragment.UsFragment;
import com.qualalix.diamond.utils.CommonUtils;
import com.qualalix.diamond.utils.volley.CommonResponse;
import com.qualalix.diamond.widget.dialog.DialogShare;
import com.qualalix.libraryvolley.VolleyHelper;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class UsDetailActivity extends BaseActivity implements View.OnClickListener, BaseActivity.OnBackListener {

    /**
     * Sets the length of each bar slide, in milliseconds as the view animator expects.
     */
    private static final long DURATION = 300;

    private int id;
    /**
     * True when the picture was praised before opening or after a successful request here. It
     * blocks repeat requests and decides whether onBack notifies UsFragment.
     */
    private boolean isAgree = false;

    private String title;
    private String publishDate;
    private String picture;

    private ImageView agree;

    private View topWrapper;
    private View bottomWrapper;

    /**
     * isBarVisible tracks where the bars rest. isAnimate blocks taps while a slide runs, so
     * translations never stack.
     */
    private boolean isBarVisible = true;
    private boolean isAnimate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getInt("id");
            title = bundle.getString("title");
            if (TextUtils.isEmpty(title)) {
                // Falls back to the tab title when the extra is missing or empty.
                title = getString(R.string.tab_us);
            }
            publishDate = bundle.getString("time");
            picture = bundle.getString("picture_url");

            isAgree = bundle.getBoolean("isAgree");
        }

        // The back listener is registered only when the picture was not praised on entry, since
        // only then can a praise made here need reporting.
        if (!isAgree) {
            setOnBackListener(this);
        }

        setContentView(R.layout.activity_us_detail);

        PhotoView photoView = (PhotoView) findViewById(R.id.picture);
        // picture is a path relative to the shop host; the default icon covers both loading and
        // failure.
        Picasso.with(this).load("http://www.shop.example/" + picture).placeholder(R.drawable.icon_default).error(R.drawable.icon_default).into(photoView);
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                animateBar();
            }
        });

        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(title);

        TextView time = (TextView) findViewById(R.id.time);
        time.setText(publishDate);

        findViewById(R.id.share).setOnClickListener(this);

        agree = (ImageView) findViewById(R.id.agree);
        agree.setImageResource(isAgree ? R.drawable.icon_agree_us_c : R.drawable.icon_agree_us);
        agree.setOnClickListener(this);

        findViewById(R.id.back).setOnClickListener(this);

        topWrapper = findViewById(R.id.top_wrapper);
        bottomWrapper = findViewById(R.id.bottom_wrapper);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                backActivity();
                break;
            case R.id.share:
                Share share = new Share();
                share.text = "我们结婚啦";
                share.title = "星光珠宝";
                // The shared link wraps the picture path in the server's image view page, while
                // the thumbnail uses the raw image URL.
                share.url = "http://www.shop.example/index.php/Home/ShareView/showImg.html?url=/" + picture;

                DialogShare dialogShare = new DialogShare(this, JSON.toJSONString(share));
                UMImage image = new UMImage(this, "http://www.shop.example/" + picture);
                dialogShare.setImage(image);
                dialogShare.show();
                break;
            case R.id.agree:
                if (!isAgree) {
                    requestAgree();
                } else {
                    CommonUtils.showToast("您已经赞过了");
                }
                break;
        }
    }

    private void requestAgree() {
        showProgress();

        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("member_id", App.getContext().token);
        // Sends a form post with the picture id and the member token; the icon and isAgree change
        // only on success.
        VolleyHelper.formPost("http://www.shop.example/index.php/Home/MemberSetData/setMemberGalleryPraise.html", params, new CommonResponse() {
            @Override
            public void onFailure(String errorHint) {
                hideProgress();
                CommonUtils.showToast(errorHint);
            }

            @Override
            public void onSuccess(String result) {
                hideProgress();

                isAgree = true;
                agree.setImageResource(R.drawable.icon_agree_us_c);
                CommonUtils.showToast("点赞成功");
            }
        });
    }

    private void animateBar() {
        // Taps during a running slide are ignored.
        if (!isAnimate) {
            if (isBarVisible) {
                // Hiding moves each bar by its own height, the top one up and the bottom one down.
                // A top bar 120 px tall ends at -120.
                topWrapper.animate().translationYBy(-topWrapper.getHeight()).setDuration(DURATION).start();
                // Only the bottom animation carries the listener. Both slides share DURATION, so
                // its start and end stand for the whole slide.
                bottomWrapper.animate().translationYBy(bottomWrapper.getHeight()).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        isAnimate = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        isBarVisible = false;
                        isAnimate = false;
                    }
                }).start();
            } else {
                // Showing returns both bars to an absolute zero, which undoes the relative hide
                // whatever their heights.
                topWrapper.animate().translationY(0).setDuration(DURATION).start();
                bottomWrapper.animate().translationY(0).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        isAnimate = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        isBarVisible = true;
                        isAnimate = false;
                    }
                }).start();
            }
        }
    }

    @Override
    public void onBack() {
        // isAgree can be true here only if a praise succeeded during this visit, because the
        // listener is not registered otherwise.
        if (isAgree) {
            postEvent(new EventCommon(UsFragment.class.getSimpleName()));
        }
        finish();
    }
}
