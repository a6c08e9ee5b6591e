/*
 * Shows a web page inside the base fragment's pull-to-refresh layout, with its title and address
 * taken from the "title" and "target" arguments.
 */
package com.qualalix.diamond.ui.fragment;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.qualalix.diamond.widget.pullrefresh.PtrWebView;

/**
 * 广告页
 */
public class ADFragment extends BaseFragment {

    private PtrWebView webView;

    @Override
    protected void attachPullRefreshView(LinearLayout container) {
        Bundle bundle = getArguments();
        setCustomTitle(bundle.getString("title"));
        webView = new PtrWebView(sActivity);
        // Linking the layout lets the web view turn pulling off whenever it is not scrolled to the
        // top.
        webView.setPtrFramelayout(ptrFrameLayout);
        webView.loadUrl(bundle.getString("target"));
        container.addView(webView);
    }

    @Override
    protected void refresh() {
        webView.reload();
        // Completion is signalled 300 ms after the reload starts, not when the page finishes
        // loading.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshComplete();
            }
        }, 300);
    }
}
