/*
 * Preview and upload screen for one local photo. onCreate loads the bitmap named by the
 * PICTURE_URL extra, shows it, and compresses it into a file at CamParaUtil.getFilePath(); that
 * file is what gets uploaded. The upload button opens DialogUpload for a description, and upload
 * then sends the file plus a JSON string of fields as a MultipartRequest. The compressed file is
 * deleted on back and again in onDestroy.
 */
package com.qualalix.diamond.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.qualalix.diamond.App;
import com.qualalix.diamond.R;
import com.qualalix.diamond.constant.Params;
import com.qualalix.diamond.constant.URL;
import com.qualalix.diamond.utils.ActivitySwitcher;
import com.qualalix.diamond.utils.CamParaUtil;
import com.qualalix.diamond.utils.CommonUtils;
import com.qualalix.diamond.utils.volley.CommonResponse;
import com.qualalix.diamond.utils.volley.MultipartRequest;
import com.qualalix.diamond.widget.dialog.BaseDialog;
import com.qualalix.diamond.widget.dialog.DialogConfirm;
import com.qualalix.diamond.widget.dialog.DialogUpload;
import com.qualalix.libraryvolley.VolleyHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PhotoUploadActivity extends BaseActivity implements View.OnClickListener, BaseActivity.OnBackListener {

    private Bitmap bitmap;
    private File picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        String url = extras.getString(Params.PICTURE_URL);
        // True keeps the aspect ratio with FIT_CENTER; false or absent stretches the image to fill
        // with FIT_XY.
        boolean extra = extras.getBoolean(Params.EXTRA, false);

        setOnBackListener(this);

        setContentView(R.layout.activity_photo_upload);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.fav).setOnClickListener(this);
        findViewById(R.id.repeat).setOnClickListener(this);

        ImageView photo = (ImageView) findViewById(R.id.picture);
        photo.setScaleType(extra ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);

        bitmap = CommonUtils.getLocalBitmap(url);
        photo.setImageBitmap(bitmap);

        // Compressed once here: the dialog shows the in-memory bitmap, while the upload always
        // sends this file.
        picture = new File(CamParaUtil.getFilePath());
        CamParaUtil.compressBmpToFile(bitmap, picture);//压缩处理
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back://返回首页
                backHome();
                break;
            case R.id.fav://提交上传
                new DialogUpload(PhotoUploadActivity.this, bitmap, new BaseDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm(Object parameter) {
                        // The dialog passes the entered description as its parameter, so that
                        // parameter must be a String.
                        upload((String) parameter);
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
                break;
            case R.id.repeat://重新选择照片
                // Ends only this screen and returns to whichever screen started it.
                finish();
                break;
        }
    }

    @Override
    public void onBack() {
        CommonUtils.deleteFile(picture);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommonUtils.deleteFile(picture);
    }

    private void upload(String description) {
        showProgress();

        Map<String, Object> params = new HashMap<>();
        // The member_id field carries the stored login token from App.
        params.put("member_id", App.getContext().token);
        params.put("member_gallery_note", description);

        // The map is serialized with org.json into one string that is sent alongside the file.
        MultipartRequest request = new MultipartRequest(URL.UPLOAD_UP, picture, new JSONObject(params).toString(), new CommonResponse() {
            @Override
            public void onFailure(String errorHint) {
                // Both callbacks hide the progress indicator first, so the one shown by upload is
                // always dismissed.
                PhotoUploadActivity.this.hideProgress();
                CommonUtils.showToast(errorHint);
            }

            @Override
            public void onSuccess(String result) {
                PhotoUploadActivity.this.hideProgress();
                DialogConfirm dialogConfirm = new DialogConfirm(PhotoUploadActivity.this, "上传成功,请等待管理审核，是否继续上传？", new BaseDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm(Object parameter) {
                        // Confirm finishes this screen so another photo can be chosen; cancel goes
                        // home.
                        PhotoUploadActivity.this.finish();
                    }

                    @Override
                    public void onCancel() {
                        backHome();
                    }
                });
                dialogConfirm.setConfirmText("确定");
                dialogConfirm.setCancelText("返回");
                dialogConfirm.show();
            }
        });

        VolleyHelper.addToRequestQueue(request, null);
    }

    private void backHome() {
        Bundle extra = new Bundle();
        // HomeActivity.onNewIntent reads these extras. It checks the us tab, or, if that tab is
        // already current, calls autoRefresh(false) on its page.
        extra.putInt("checkedId", R.id.us);
        extra.putBoolean("noRefresh", true);
        ActivitySwitcher.pushDefault(PhotoUploadActivity.this, HomeActivity.class, extra);
    }
}
