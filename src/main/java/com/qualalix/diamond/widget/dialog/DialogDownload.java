/*
 * Centered progress dialog with a rotating loading icon, a numeric progress value and a matching
 * progress bar, plus an optional label. The label should be set before show(), which uses it to
 * decide whether to draw the label and a background. Tapping outside does not dismiss it.
 */
package com.qualalix.diamond.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualalix.diamond.R;

/**
 * 显示下载进度的对话框
 */
public class DialogDownload extends BaseDialog {
    private TextView mProgressNumber;
    private ProgressBar mProgressBar;
    private TextView mText;
    private View mLoadingIcon;
    private Animation loadingAnim;

    public DialogDownload(Context context) {
        super(context, R.layout.dialog_download);
        initWidget();
    }

    public void setText(String text) {
        // Null or empty text is skipped, so the previous label stays in place.
        if (text != null && !"".equals(text)) {
            mText.setText(text);
        }
    }

    public void setProgressBar(int progressNumber) {
        // The number is shown as plain digits, e.g. 42 becomes "42", with no percent sign added.
        mProgressNumber.setText("" + progressNumber);
        mProgressBar.setProgress(progressNumber);
    }

    public void setText(int resid) {
        String text = mContext.getResources().getString(resid);
        setText(text);
    }

    @Override
    protected int dialogGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected boolean dialogCanceledOnTouchOutside() {
        return false;
    }

    @Override
    public void show() {
        // This is decided on each call, so a label set after showing takes effect only on the next
        // show().
        if ("".equals(mText.getText())) {
            // 如果未设置文字
            mText.setVisibility(View.GONE);
            // 清除dialog背景
            mView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        } else {
            mText.setVisibility(View.VISIBLE);
            mView.setBackgroundResource(R.drawable.dialog_loading_bg);
        }
        // The animation is started before the dialog is displayed and restarts on every show.
        mLoadingIcon.startAnimation(loadingAnim);
        super.show();
    }

    private void initWidget() {
        mLoadingIcon = mView.findViewById(R.id.loading_icon);
        mProgressNumber = (TextView) mView.findViewById(R.id.progressNumber);
        mText = (TextView) mView.findViewById(R.id.loading_text);
        loadingAnim = AnimationUtils.loadAnimation(mContext, R.anim.rotate_loading);
        mProgressBar = (ProgressBar) mView.findViewById(R.id.update_progress);

    }

}
