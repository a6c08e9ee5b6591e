/*
 * Covers an area with a centred text and an icon above it to report no data or a failed load,
 * starting hidden. Callers show it with empty, failure or noData and remove it with hide; an
 * optional reload listener makes a tap anywhere on the widget hide it and request a reload.
 */
package com.qualalix.diamond.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qualalix.diamond.R;
import com.qualalix.diamond.utils.ViewUtil;

/**
 * 加载失败组件
 */
public class WidgetNoData extends FrameLayout {
    public interface OnReloadListener {
        void onReload();
    }

    private TextView textView;

    public WidgetNoData(Context context) {
        this(context, null);
    }

    public WidgetNoData(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        textView = new TextView(getContext());
        textView.setTextColor(getResources().getColor(R.color.common_text));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        textView.setGravity(Gravity.CENTER);
        setBackgroundColor(getResources().getColor(R.color.common_bg));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(textView, params);

        // Starts hidden with the default icon; callers show it through empty, failure or noData.
        setDrawable(R.drawable.icon_bad);
        hide();
    }

    public void setOnReloadListener(final OnReloadListener reloadListener) {
        if (reloadListener != null) {
            // The whole widget is clickable, not only the text; a null listener leaves any earlier
            // click handler in place.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                    reloadListener.onReload();
                }
            });
        }
    }

    public void setText(String text) {
        // Null or empty text is rejected with IllegalArgumentException, so noData needs a real
        // hint.
        if (TextUtils.isEmpty(text)) {
            throw new IllegalArgumentException("不能设置空提示文字");
        } else {
            textView.setText(text);
        }
    }

    public void setDrawable(int drawable) {
        // Only positive resource ids are accepted; the drawable is placed above the text.
        if (drawable > 0) {
            ViewUtil.setTVDrawable(getContext(), textView, drawable, Gravity.TOP);
        } else {
            throw new IllegalArgumentException("请设置正确的资源id");
        }
    }

    public void empty() {
        // empty and failure differ only in the preset hint they pass to noData.
        noData("没有数据");
    }

    public void failure() {
        noData("获取数据失败，请下拉重试");
    }

    public void noData(String hint) {
        setVisibility(VISIBLE);
        setText(hint);
    }

    public void hide() {
        if (getVisibility() != GONE) {
            setVisibility(GONE);
        }
    }
}
