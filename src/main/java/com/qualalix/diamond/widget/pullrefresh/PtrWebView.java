/*
 * A WebView that, once linked to a PtrFrameLayout, enables that layout only while the page is
 * scrolled to the very top.
 */
package com.qualalix.diamond.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 只在页面滚动到顶部时允许下拉刷新的WebView
 */
public class PtrWebView extends WebView {

    private PtrFrameLayout ptrFrameLayout;

    public PtrWebView(Context context) {
        super(context);
    }

    public PtrWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPtrFramelayout(PtrFrameLayout ptrFrameLayout) {
        this.ptrFrameLayout = ptrFrameLayout;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (ptrFrameLayout != null) {
            // t is the new vertical scroll offset, so any downward scroll disables pulling until
            // the offset returns to 0. With no linked layout, nothing is toggled.
            ptrFrameLayout.setEnabled(t == 0);
        }
    }
}
