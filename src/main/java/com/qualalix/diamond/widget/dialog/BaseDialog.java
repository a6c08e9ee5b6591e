/*
 * Builds a titleless dialog from a layout in a transparent window, asking the hook methods for
 * width, gravity, animation and outside-touch cancelling. It also declares listener interfaces
 * used by callers such as BaseActivity's progress dialog.
 */
package com.qualalix.diamond.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 所有对话框的基类, 子类重写dialogXxx方法定制窗口
 */
public class BaseDialog extends Dialog {

    public interface OnConfirmListener {
        void onConfirm(Object data);

        void onCancel();
    }

    public interface OnForceDismissListener {
        void onForceDismiss();
    }

    protected Context mContext;
    protected View mView;

    public BaseDialog(Context context, int layoutRes) {
        super(context);
        mContext = context;
        mView = LayoutInflater.from(context).inflate(layoutRes, null);
        // This must come before setContentView, which would otherwise make it throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(mView);
        // The hooks run inside this superclass constructor, before a subclass's own fields are
        // set, so overrides must not depend on those fields.
        setCanceledOnTouchOutside(dialogCanceledOnTouchOutside());

        Window window = getWindow();
        // The transparent window background lets the layout's own shape show through.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(dialogGravity());
        window.setWindowAnimations(dialogAnimation());
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = dialogWidth();
        window.setAttributes(params);
    }

    protected int dialogWidth() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    protected int dialogGravity() {
        return Gravity.CENTER;
    }

    protected int dialogAnimation() {
        return android.R.style.Animation_Dialog;
    }

    protected boolean dialogCanceledOnTouchOutside() {
        return true;
    }
}
