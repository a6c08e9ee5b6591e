/*
 * Base class for the app's fragments: it builds a shared layout with a pull-to-refresh frame, a
 * content container and a no-data widget. onCreateView sets up the frame first and then asks the
 * subclass to add its content, so subclasses can use ptrFrameLayout in attachPullRefreshView. A
 * pull, or a delayed autoRefresh, goes through doRefresh, which checks the network and then calls
 * the subclass's refresh. The subclass must call refreshComplete when done so isRefreshing is
 * cleared. The fragment is registered on the default EventBus while attached, and the progress,
 * title, back and swipe helpers are passed on to the host activity when it is the right type.
 */
package com.qualalix.diamond.ui.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualalix.diamond.App;
import com.qualalix.diamond.R;
import com.qualalix.diamond.event.EventNetwork;
import com.qualalix.diamond.event.EventNull;
import com.qualalix.diamond.ui.activity.BaseActivity;
import com.qualalix.diamond.ui.activity.BaseBackActivity;
import com.qualalix.diamond.ui.activity.SingleFragmentActivity;
import com.qualalix.diamond.utils.CommonUtils;
import com.qualalix.diamond.utils.LogUtil;
import com.qualalix.diamond.widget.WidgetNoData;
import com.qualalix.diamond.widget.dialog.BaseDialog;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

/**
 * 所有fragment的基类
 */
public class BaseFragment extends Fragment {

    /**
     * Set in onAttach. It is null before attach and stays set after detach, so the helpers that
     * check for null only guard the early case.
     */
    protected BaseActivity sActivity;
    private WidgetNoData noData;
    /**
     * Set in doRefresh and cleared in refreshComplete. It stops network events from starting a
     * second refresh while one is running.
     */
    private boolean isRefreshing = false;
    protected PtrFrameLayout ptrFrameLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseActivity, otherwise this cast throws. Registering here is paired
        // with unregistering in onDetach.
        sActivity = (BaseActivity) activity;
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_base, container, false);
        rootView.setBackgroundColor(Color.DKGRAY);
        ptrFrameLayout = (PtrFrameLayout) rootView.findViewById(R.id.fragment_ptr_home_ptr_frame);

        // The frame must be configured before attachPullRefreshView, because subclasses hand
        // ptrFrameLayout to their content views there.
        setPullRefresh(ptrFrameLayout);

        LinearLayout fragmentWrapper = (LinearLayout) rootView.findViewById(R.id.fragment_wrapper);
        attachPullRefreshView(fragmentWrapper);

        // noData is looked up only after the subclass hook has run, so empty, failure and noData
        // must not be called from inside attachPullRefreshView.
        noData = (WidgetNoData) rootView.findViewById(R.id.no_data);
        return rootView;
    }

    /**
     * Subclass hook for adding the scrollable content to the wrapper; by default the page has no
     * content.
     */
    protected void attachPullRefreshView(LinearLayout container) {

    }

    // 初始化下拉刷新
    protected void setPullRefresh(PtrFrameLayout ptrFrameLayout) {
        final StoreHouseHeader header = new StoreHouseHeader(sActivity);
        header.setPadding(0, CommonUtils.dip2px(20), 0, CommonUtils.dip2px(20));
        header.initWithString("iRing");

        ptrFrameLayout.setDurationToCloseHeader(600);
        // Ignores horizontal drags so sideways swipes inside the content don't start a pull.
        ptrFrameLayout.disableWhenHorizontalMove(true);
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the content is already scrolled to the top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                doRefresh();
            }
        });
    }

    // 刷新
    protected void refresh() {

    }

    public void doRefresh() {
        // When offline, the failure state is shown and the header is closed at once, and the
        // subclass refresh never runs.
        if (!App.getContext().isNetworkAvailable) {
            failure();
            refreshComplete();
        } else {
            noData.hide();
            isRefreshing = true;
            refresh();
        }
    }

    public void autoRefresh(final boolean force) {
        // With force false, the subclass's canAutoRefresh decides. The 100 ms post lets the frame
        // finish layout before the header is animated open.
        if (ptrFrameLayout != null && (force || canAutoRefresh())) {
            ptrFrameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ptrFrameLayout.autoRefresh();
                }
            }, 100L);
        }
    }

    public void autoRefresh() {
        autoRefresh(false);
    }

    public boolean canAutoRefresh() {
        return true;
    }

    public boolean isRefreshing() {
        return isRefreshing;
    }

    public void cancelRefresh() {
    }

    /**
     * Every refresh path in a subclass must end here, on success and on failure, or isRefreshing
     * stays true and network events stop triggering reloads.
     */
    public void refreshComplete() {
        isRefreshing = false;
        ptrFrameLayout.refreshComplete();
    }

    public void empty() {
        noData.empty();
    }

    public void failure() {
        noData.failure();
    }

    public void noData(String hint) {
        noData.noData(hint);
    }

    public void postEvent(Object event) {
        if (sActivity != null) {
            sActivity.postEvent(event);
        }
    }

    public void onEvent(EventNull eventNull) {

    }

    public void onEvent(EventNetwork event) {
        // When connectivity changes, only the visible fragment that is not already refreshing
        // reloads, and canAutoRefresh can still veto it.
        if (!isRefreshing() && getUserVisibleHint()) {
            autoRefresh(false);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    public void showProgress(int resId) {
        showProgress(getString(resId));
    }

    public void showProgress(CharSequence text) {
        showProgress(text, null);
    }

    public void showProgress(CharSequence text, BaseDialog.OnForceDismissListener onForceDismissListener) {
        if (sActivity != null) {
            sActivity.showProgress(text, onForceDismissListener);
        }
    }

    public void showProgress() {
        if (sActivity != null) {
            sActivity.showProgress();
        }
    }


    public void hideProgress() {
        if (sActivity != null) {
            sActivity.hideProgress();
        }
    }

    public void showToast(CharSequence text) {
        // Uses the stored activity as context, so the call depends on the fragment having been
        // attached.
        Toast.makeText(sActivity, text, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        Toast.makeText(sActivity, resId, Toast.LENGTH_SHORT).show();
    }


    public void setCustomTitle(int resId) {
        // The title, back button and toolbar helpers do nothing unless the host is a
        // SingleFragmentActivity; swipe-back likewise needs a BaseBackActivity.
        if (sActivity instanceof SingleFragmentActivity) {
            ((SingleFragmentActivity) sActivity).setCustomTitle(resId);
        }
    }

    public void setCustomTitle(CharSequence text) {
        if (sActivity instanceof SingleFragmentActivity) {
            ((SingleFragmentActivity) sActivity).setCustomTitle(text);
        }
    }

    public void showBackButton(boolean show) {
        if (sActivity instanceof SingleFragmentActivity) {
            ((SingleFragmentActivity) sActivity).showBackButton(show);
        }
    }

    public void enableToolbar(boolean show) {
        if (sActivity instanceof SingleFragmentActivity) {
            ((SingleFragmentActivity) sActivity).enableToolbar(show);
        }
    }

    public void enableSwipeBack(boolean enable) {
        if (sActivity instanceof BaseBackActivity) {
            ((BaseBackActivity) sActivity).setSwipeBackEnable(enable);
        }
    }

    public void log(Object msg) {
        LogUtil.sysout(getClass(), msg);
    }

    public void setOnBackListener(BaseActivity.OnBackListener onBackListener) {
        if (sActivity != null) {
            sActivity.setOnBackListener(onBackListener);
        }
    }

    public String filterNull(String str, String replace) {
        return CommonUtils.filterNull(str, replace);
    }

    public String filterNull(String str) {
        // Uses the default placeholder text for a missing value.
        return filterNull(str, "暂无");
    }

    public void setText(TextView textView, String text) {
        // An empty or null text leaves the view's current text unchanged instead of clearing it.
        if (textView != null && !TextUtils.isEmpty(text)) {
            textView.setText(text);
        }
    }
}
