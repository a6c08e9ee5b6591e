/*
 * Shows a centered confirmation dialog, four-fifths of the screen wide, with an optional title, a
 * message and confirm/cancel buttons. The required OnConfirmListener is stored at construction and
 * both buttons report through it. Whichever button is pressed, the dialog then dismisses itself,
 * and tapping outside does not close it.
 */
package com.qualalix.diamond.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.qualalix.diamond.R;
import com.qualalix.diamond.utils.CommonUtils;

/**
 * 确认对话框
 */
public class DialogConfirm extends BaseDialog implements View.OnClickListener {
    private TextView title;
    private TextView content;
    private TextView confirm;
    private TextView cancel;
    private OnConfirmListener onConfirmListener = null;

    /**
     * Delegates to the two-argument constructor first so the views exist before the message is
     * applied; a null or empty hintContent keeps the layout's default text.
     */
    public DialogConfirm(Context context, String hintContent, OnConfirmListener onConfirmListener) {
        this(context, onConfirmListener);
        setContentText(hintContent);
    }

    public DialogConfirm(Context context, OnConfirmListener onConfirmListener) {
        super(context, R.layout.dialog_confirm);
        // A null listener is rejected here because onClick calls it without any check.
        if (onConfirmListener == null) {
            throw new IllegalArgumentException("确认对话框，必须设置确认操作监听器！");
        } else {
            this.onConfirmListener = onConfirmListener;
        }
        title = (TextView) mView.findViewById(R.id.title);
        content = (TextView) mView.findViewById(R.id.content);
        confirm = (TextView) mView.findViewById(R.id.confirm);
        confirm.setOnClickListener(this);
        cancel = (TextView) mView.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
    }

    @Override
    public void setTitle(CharSequence text) {
        // Null or empty text is ignored, so the title keeps whatever text and visibility it
        // already had.
        if (!TextUtils.isEmpty(text)) {
            title.setText(text);
            title.setVisibility(View.VISIBLE);
        }
    }

    public void setContentText(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            content.setText(text);
        }
    }

    public void setConfirmText(CharSequence text) {
        confirm.setText(text);
    }

    public void setCancelText(CharSequence text) {
        cancel.setText(text);
    }

    @Override
    protected boolean dialogCanceledOnTouchOutside() {
        return false;
    }

    @Override
    protected int dialogAnimation() {
        return android.R.style.Animation_Dialog;
    }

    @Override
    protected int dialogGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected int dialogWidth() {
        // Multiplying before dividing means integer division truncates only once, e.g. a
        // 1080-pixel screen gives 1080*4/5 = 864.
        return CommonUtils.getScreenWidth(mContext) * 4 / 5;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                onConfirmListener.onCancel();
                break;
            case R.id.confirm:
                // This dialog collects no value, so the confirm callback receives null.
                onConfirmListener.onConfirm(null);
                break;
            default:
                break;
        }
        // Runs after every click, including ids not matched above.
        dismiss();
    }

}
