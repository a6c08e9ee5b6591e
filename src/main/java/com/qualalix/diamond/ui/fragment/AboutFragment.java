/*
 * Shows a static "about" page inside the shared pull-to-refresh frame. The HTML text comes from
 * the fragment arguments in onCreate and is loaded into a PtrWebView when the base class builds
 * the view. The refresh is only cosmetic: it closes itself after a short delay.
 */
package com.qualalix.diamond.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.widget.LinearLayout;

import com.qualalix.diamond.widget.pullrefresh.PtrWebView;

public class AboutFragment extends BaseFragment {

    private String content;
    private PtrWebView webView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments are mandatory: without them there is no content to show, so creation fails at
        // once.
        if (bundle == null) {
            throw new IllegalArgumentException("参数错误");
        }
        content = bundle.getString("content");
    }

    @Override
    protected void attachPullRefreshView(LinearLayout container) {
        setCustomTitle("关于");
        webView = new PtrWebView(sActivity);
        // The argument text is passed through Html.fromHtml and flattened to a plain string, then
        // loaded as HTML with no base URL. Because of this, only the text that survives fromHtml
        // ends up in the page.
        webView.loadDataWithBaseURL(null, Html.fromHtml(content).toString(), "text/html", "utf-8", null);
        webView.setPtrFramelayout(ptrFrameLayout);
        container.addView(webView);
        // Plays the pull-down animation once on open. refresh below then closes it after 300 ms,
        // because there is nothing to fetch.
        autoRefresh();
    }

    @Override
    protected void refresh() {
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshComplete();
            }
        }, 300);
    }
}
