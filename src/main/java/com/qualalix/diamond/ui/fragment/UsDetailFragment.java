/*
 * Shows one gallery picture full size with its publish time, and lets the user share it or like it
 * once. The arguments give the id, title, image path, time and whether the picture is already
 * liked. A successful like sets isAgree and swaps the icon. When the screen is left through onBack
 * after a like, an event addressed to UsFragment is posted so the list reloads, then the activity
 * finishes.
 */
package com.qualalix.diamond.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.qualalix.diamond.App;
import com.qualalix.diamond.R;
import com.qualalix.diamond.entity.Share;
import com.qualalix.diamond.event.EventCommon;
import com.qualalix.diamond.ui.activity.BaseActivity;
import com.qualalix.diamond.utils.CommonUtils;
import com.qualalix.diamond.utils.volley.CommonResponse;
import com.qualalix.diamond.widget.dialog.DialogShare;
import com.qualalix.libraryvolley.VolleyHelper;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;

public class UsDetailFragment extends BaseFragment implements View.OnClickListener, BaseActivity.OnBackListener {

    /**
     * The picture id sent with the like request.
     */
    private int id;

    private String title, publishDate, picture;

    /**
     * Starts from the "isAgree" argument and only turns true after a successful like request.
     */
    private boolean isAgree = false;

    private ImageView agree;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            id = bundle.getInt("id");
            title = bundle.getString("title");
            // A missing or empty title falls back to the tab_us string.
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.tab_us);
            }
            publishDate = bundle.getString("time");
            picture = bundle.getString("picture_url");
            isAgree = bundle.getBoolean("isAgree");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setCustomTitle(title);
        // The back listener is registered only when the picture was not liked on entry, since only
        // then can a like made here need reporting to the list.
        if(!isAgree) {
            setOnBackListener(this);
        }
        View view = inflater.inflate(R.layout.fragment_us_detail, container, false);

        PhotoView imageView = (PhotoView) view.findViewById(R.id.picture);
        // picture is a path joined to the host with a slash.
        Picasso.with(sActivity).load("http://www.shop.example/" + picture).error(R.drawable.icon_default).placeholder(R.drawable.icon_default)
                .into(imageView);
        TextView time = (TextView) view.findViewById(R.id.time);
        time.setText(publishDate);

        view.findViewById(R.id.share).setOnClickListener(this);
        agree = (ImageView) view.findViewById(R.id.agree);
        agree.setImageResource(isAgree ? R.drawable.icon_agree_us_c : R.drawable.icon_agree_us);
        agree.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share:
                Share share = new Share();
                share.text = "我们结婚啦";
                share.title = "示例钻石商城";
                // The share link passes the picture path to the share page as its url query
                // parameter.
                share.url = "http://www.shop.example/index.php/Home/ShareView/showImg.html?url=/" + picture;
                // The Share object is handed to DialogShare as a fastjson string.
                final DialogShare dialogShare = new DialogShare(sActivity, JSON.toJSONString(share));
                final UMImage image = new UMImage(sActivity, "http://www.shop.example/" + picture);
                dialogShare.setImage(image);
                dialogShare.show();
                break;
            case R.id.agree:
                // A tap after liking shows a toast instead of sending another request.
                if(!isAgree) {
                    requestAgree();
                }else {
                    CommonUtils.showToast("您已经赞过了");
                }
                break;
        }
    }

    private void requestAgree() {
        showProgress();
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        // member_id is filled from the app context's token field.
        params.put("member_id", App.getContext().token);

        VolleyHelper.formPost("http://www.shop.example/index.php/Home/MemberSetData/setMemberGalleryPraise.html", params, new CommonResponse() {
            @Override
            public void onFailure(String errorHint) {
                hideProgress();
                CommonUtils.showToast(errorHint);
            }

            @Override
            public void onSuccess(String result) {
                hideProgress();
                // Setting this is what makes onBack post the reload event.
                isAgree = true;
                agree.setImageResource(R.drawable.icon_agree_us_c);
                CommonUtils.showToast("点赞成功");
            }
        });
    }

    @Override
    public void onBack() {
        if(isAgree) {
            // The event carries only UsFragment's simple name, which UsFragment.onEvent matches to
            // reload.
            postEvent(new EventCommon(UsFragment.class.getSimpleName()));
        }
        sActivity.finish();
    }
}
