/*
 * Lets the user try a ring over a photo taken earlier. The photo path arrives in the intent, and
 * the ring record is requested from RingListFragment through the event bus. onEvent receives the
 * ring and starts two Picasso loads; fillDiamond runs after each load but acts only once both the
 * ring image and the diamond image are present, then builds the carat filter and flattens the
 * zuanjie layer into zoomImage. Favouriting and sharing both capture the whole capture frame,
 * overwrite the photo file with it and upload it as multipart. The photo file is shared state that
 * onBack deletes.
 */
package com.qualalix.diamond.ui.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.qualalix.diamond.App;
import com.qualalix.diamond.R;
import com.qualalix.diamond.entity.Ring;
import com.qualalix.diamond.entity.Share;
import com.qualalix.diamond.event.EventCommon;
import com.qualalix.diamond.event.EventType;
import com.qualalix.diamond.ui.fragment.RingListFragment;
import com.qualalix.diamond.utils.ActivitySwitcher;
import com.qualalix.diamond.utils.CamParaUtil;
import com.qualalix.diamond.utils.CommonUtils;
import com.qualalix.diamond.utils.LogUtil;
import com.qualalix.diamond.utils.OauthHelper;
import com.qualalix.diamond.utils.volley.CommonResponse;
import com.qualalix.diamond.utils.volley.MultipartRequest;
import com.qualalix.diamond.widget.PopupFilter;
import com.qualalix.diamond.widget.ZoomImageView;
import com.qualalix.diamond.widget.dialog.BaseDialog;
import com.qualalix.diamond.widget.dialog.DialogConfirm;
import com.qualalix.diamond.widget.dialog.DialogOK;
import com.qualalix.diamond.widget.dialog.DialogShare;
import com.qualalix.libraryvolley.VolleyHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TryInActivity extends BaseActivity implements View.OnClickListener, BaseActivity.OnBackListener {

    private View zuanjie;
    private FrameLayout capture;

    private ImageView tuo;
    private ImageView zuan;
    private ZoomImageView zoomImage;

    private TextView filter;
    private PopupFilter filterPanel;

    /**
     * Set after the composed frame has been saved following a LOGIN event that left the user
     * logged out, so repeated LOGIN events save and show the dialog only once.
     */
    private boolean isSaved;

    /**
     * Points at the photo named by the intent; getFavFile overwrites it with each capture and
     * onBack deletes it.
     */
    private File picture;
    /**
     * The two Picasso targets fill try_in and diamond in whatever order they finish; fillDiamond
     * waits until both are non-null.
     */
    private Bitmap try_in;
    private Bitmap diamond;

    /**
     * Set by the GET_ITEM event and null until then, which is why the request methods add
     * product_item_id only when it is present.
     */
    private Ring ring;
    // Picasso holds its targets weakly: these keep them until the ring's images arrive
    private Target tryInTarget, diamondTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The picture_url extra is required and holds a local file path, which is both shown as
        // the background and later overwritten by captures.
        String picturePath = getIntent().getExtras().getString("picture_url");
        LogUtil.sysout("文件路径是:" + picturePath);
        picture = new File(picturePath);

        setOnBackListener(this);
        setContentView(R.layout.activity_try_in);

        capture = (FrameLayout) findViewById(R.id.capture);

        zuanjie = findViewById(R.id.zuanjie);
        tuo = (ImageView) findViewById(R.id.tuo);
        zuan = (ImageView) findViewById(R.id.zuan);

        findViewById(R.id.back).setOnClickListener(this);
        filter = (TextView) findViewById(R.id.filter);
        filter.setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.fav).setOnClickListener(this);
        findViewById(R.id.other).setOnClickListener(this);

        ImageView pictureView = (ImageView) findViewById(R.id.picture);
        pictureView.setImageBitmap(CommonUtils.getLocalBitmap(picturePath));

        zoomImage = (ZoomImageView) findViewById(R.id.image_view);

        // Asks RingListFragment for the selected ring and passes this class's simple name, so the
        // reply event is addressed back here and handled as GET_ITEM in onEvent.
        postEvent(new EventCommon(RingListFragment.class.getSimpleName(), EventType.GET_ITEM, getClass().getSimpleName()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.fav:
                if (OauthHelper.needLogin()) {
                    OauthHelper.showLogin(this, getClass().getSimpleName());
                } else {
                    requestFav();
                }
                break;
            case R.id.share:
                requestShare();
                break;
            case R.id.other:
                Bundle bundle = new Bundle();
                bundle.putInt("checkedId", R.id.mall);
                ActivitySwitcher.pushDefault(this, HomeActivity.class, bundle);
                break;
            case R.id.filter:
                // filterPanel exists only after both ring images have loaded, so taps before then
                // do nothing.
                if (filterPanel != null) {
                    filterPanel.showAsDropDown(filter);
                }
                break;
        }
    }

    @Override
    public void onBack() {
        // Removes the photo file, which by now may hold a captured frame written by getFavFile.
        CommonUtils.deleteFile(picture);
        finish();
    }

    public void onEvent(EventCommon event) {
        // Events are broadcast; only those addressed with this class's simple name are handled.
        if (event.clazz.equals(getClass().getSimpleName())) {
            switch (event.type) {
                case EventType.GET_ITEM:
                    ring = (Ring) event.data;
                    initDiamondData();
                    break;
                case EventType.LOGIN:
                    // LOGIN arrives after showLogin from the fav button. If the user is still not
                    // logged in, the composed frame is saved locally once instead of uploaded;
                    // otherwise the favourite upload runs.
                    if (OauthHelper.needLogin()) {
                        if (!isSaved) {
                            new DialogOK(this).show();
                            CommonUtils.saveImage(CommonUtils.captureView(capture));
                            isSaved = true;
                        }
                    } else {
                        requestFav();
                    }
                    break;
            }
        }
    }

    private void initDiamondData() {
        if (ring != null) {
            // Both loads run in parallel, and each stores its bitmap and then calls fillDiamond. A
            // failed load leaves its field null, so nothing is composed.
            Picasso.with(this).load("http://www.shop.example" + ring.try_in).into(tryInTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    TryInActivity.this.try_in = bitmap;
                    fillDiamond();
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            });

            Picasso.with(this).load("http://www.shop.example" + ring.diamond).into(diamondTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    TryInActivity.this.diamond = bitmap;
                    fillDiamond();
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            });
        }
    }

    private void fillDiamond() {
        // Both loads call this, but the check passes only once both bitmaps are stored.
        if (try_in != null && diamond != null) {
            filterPanel = new PopupFilter(this, ring.carat_data, new PopupFilter.OnSelectedListener() {
                @Override
                public void onSelected(RadioButton radio) {
                    filter.setText(radio.getText());
                    // The radio's tag holds the carat scale as a Float, and the diamond view is
                    // scaled to half of it. For example, a tag of 1.2 gives scale 0.6 on both
                    // axes, after which the layer is recaptured.
                    float ratio = (Float) radio.getTag();
                    zuan.setScaleX(ratio / 2);
                    zuan.setScaleY(ratio / 2);
                    mergeDiamond();
                }
            });

            tuo.setImageBitmap(try_in);
            zuan.setImageBitmap(diamond);
            mergeDiamond();

            CommonUtils.showToast("轻按并拖动调整戒指大小和位置");
        }
    }

    private void mergeDiamond() {
        // Posting to zuanjie defers the capture to a later pass on the UI thread, after the new
        // bitmaps and scale have been applied to the view.
        zuanjie.post(new Runnable() {
            @Override
            public void run() {
                // zoomImage shows only a flat snapshot of the ring layers, so any change to tuo or
                // zuan appears there only after mergeDiamond runs.
                Bitmap bitmap = CommonUtils.captureView(zuanjie);
                zoomImage.setImageBitmap(bitmap);
            }
        });
    }

    private void requestFav() {
        showProgress();

        Map<String, Object> params = new HashMap<>();
        // The token is sent as member_id; the params travel as one JSON string next to the image
        // part.
        params.put("member_id", App.getContext().token);
        if (ring != null) {
            params.put("product_item_id", ring.id);
        }

        // Captures the current composed frame and overwrites the photo file before the upload.
        File file = getFavFile();

        MultipartRequest request = new MultipartRequest("http://www.shop.example/index.php/Home/MemberSetData/setMemberCollectImg.html", file, new JSONObject(params).toString(), new CommonResponse() {
            @Override
            public void onFailure(String errorHint) {
                hideProgress();
                CommonUtils.showToast(errorHint);
            }

            @Override
            public void onSuccess(String result) {
                hideProgress();

                DialogConfirm confirm = new DialogConfirm(TryInActivity.this, "收藏成功，是否查看？", new BaseDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm(Object data) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("checkedId", R.id.fav);
                        ActivitySwitcher.pushDefault(TryInActivity.this, HomeActivity.class, bundle);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                confirm.setConfirmText("查看收藏");
                confirm.setCancelText("返回");
                confirm.show();
            }
        });
        VolleyHelper.addToRequestQueue(request, null);
    }

    private void requestShare() {
        showProgress("正在上传图片");

        Map<String, Object> params = new HashMap<>();
        params.put("member_id", App.getContext().token);
        if (ring != null) {
            params.put("product_item_id", ring.id);
        }

        File file = getFavFile();

        // Uses the same upload endpoint as requestFav. The response body is treated as a path
        // relative to the shop host for the shared link.
        MultipartRequest request = new MultipartRequest("http://www.shop.example/index.php/Home/MemberSetData/setMemberCollectImg.html", file, new JSONObject(params).toString(), new CommonResponse() {
            @Override
            public void onFailure(String errorHint) {
                hideProgress();
                CommonUtils.showToast(errorHint);
            }

            @Override
            public void onSuccess(String result) {
                hideProgress();

                Share share = new Share();
                share.text = ring != null ? ring.brandTitle : "";
                share.title = "星光珠宝";
                share.url = "http://www.shop.example/" + result;

                DialogShare dialogShare = new DialogShare(TryInActivity.this, JSON.toJSONString(share));
                // getFavFile captures the frame again and rewrites the file, so the shared image
                // shows the screen at the moment the upload succeeded.
                UMImage image = new UMImage(TryInActivity.this, getFavFile());
                dialogShare.setImage(image);
                dialogShare.show();
            }
        });
        VolleyHelper.addToRequestQueue(request, null);
    }

    private File getFavFile() {
        // Captures the whole capture frame, with the background photo and the zoomed ring
        // together.
        Bitmap bitmap = CommonUtils.captureView(capture);

        //覆盖原先的文件
        CamParaUtil.compressBmpToFile(bitmap, picture);

        return picture;
    }
}
