/*
 * Shows a bitmap preview with a remark field, three-quarters of the screen wide. Confirm hands the
 * typed remark to the listener, cancel calls onCancel, and both then dismiss the dialog.
 */
package com.qualalix.diamond.widget.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.qualalix.diamond.R;
import com.qualalix.diamond.utils.CommonUtils;

/**
 * 上传照片前显示照片并填写备注的对话框
 */
public class DialogUpload extends BaseDialog {

    public DialogUpload(Context context, Bitmap picture, final OnConfirmListener onConfirmListener) {
        super(context, R.layout.dialog_upload);
        ImageView imageView = (ImageView) findViewById(R.id.picture);
        imageView.setImageBitmap(picture);
        final EditText remark = (EditText) findViewById(R.id.remark);
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The remark is passed exactly as typed; it may be empty but is not null.
                onConfirmListener.onConfirm(remark.getText().toString());
                dismiss();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmListener.onCancel();
                dismiss();
            }
        });

        // 设置不可通过触屏关闭
        setCanceledOnTouchOutside(false);

        // Posting with a 300 ms delay defers opening the keyboard until after the constructor
        // returns and the dialog can be shown.
        remark.postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtils.showKeyboard(remark);
            }
        }, 300);
    }

    @Override
    protected int dialogWidth() {
        // For example, a 1080-pixel screen gives 1080*3/4 = 810.
        return CommonUtils.getScreenWidth(mContext) * 3 / 4;
    }

}
