/*
 * Two TextView helpers: one places a drawable on one side of the text, the other rejects blank
 * input with a toast built from the field's hint.
 */
package com.qualalix.diamond.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 视图工具
 */
public class ViewUtil {

    /**
     * 在文字的gravity一侧设置图标
     */
    public static void setTVDrawable(Context context, TextView textView, int drawableRes, int gravity) {
        Drawable drawable = context.getResources().getDrawable(drawableRes);
        // setCompoundDrawables draws with the bounds exactly as given. Without these bounds the
        // icon would have zero size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Matching is exact. TOP, BOTTOM, END and RIGHT pick their side, and anything else,
        // including LEFT, START or combined flags such as TOP|LEFT, lands on the left.
        switch (gravity) {
            case Gravity.TOP:
                textView.setCompoundDrawables(null, drawable, null, null);
                break;
            case Gravity.BOTTOM:
                textView.setCompoundDrawables(null, null, null, drawable);
                break;
            case Gravity.END:
            case Gravity.RIGHT:
                textView.setCompoundDrawables(null, null, drawable, null);
                break;
            default:
                textView.setCompoundDrawables(drawable, null, null, null);
                break;
        }
    }

    /**
     * 内容为空时提示并返回false
     */
    public static boolean validateTextView(Context context, TextView textView) {
        // Text that is only whitespace counts as empty.
        if (TextUtils.isEmpty(textView.getText().toString().trim())) {
            CommonUtils.showToast(context, "请输入" + textView.getHint());
            return false;
        }
        return true;
    }
}
