/*
 * Shows ring products from the server in a horizontal pager, one page per ring, with left and
 * right arrow buttons and a dot indicator that follow the current page. onCreate reads the
 * arguments: with none, type falls back to 2; with them, it also reads the brand id and title.
 * attachPullRefreshView builds the views and, for type 1 only, starts a refresh at once. refresh
 * posts the type, plus the brand id for type 1. On success it rebuilds every page through addItem,
 * then brings the arrows and indicator in line with the current page. Page changes update the
 * arrows, the indicator and the host's swipe-back, and a GET_ITEM event is answered with the ring
 * on screen.
 */
package com.qualalix.diamond.ui.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.qualalix.diamond.R;
import com.qualalix.diamond.adapter.PageAdapter;
import com.qualalix.diamond.entity.Ring;
import com.qualalix.diamond.event.EventCommon;
import com.qualalix.diamond.event.EventType;
import com.qualalix.diamond.ui.activity.BaseBackActivity;
import com.qualalix.diamond.utils.ActivitySwitcher;
import com.qualalix.diamond.utils.CommonUtils;
import com.qualalix.diamond.utils.CompatOnClickListener;
import com.qualalix.diamond.utils.LogUtil;
import com.qualalix.diamond.utils.volley.CommonResponse;
import com.qualalix.diamond.widget.PageIndicator;
import com.qualalix.diamond.widget.viewpager.FixedSpeedScroller;
import com.qualalix.diamond.widget.viewpager.PullRefreshViewPager;
import com.qualalix.libraryvolley.VolleyHelper;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 产品类型:
 * 1（产品具体品牌） 需要具体设置 id 的值
 * 2（所有品牌的明星款）
 */
public class RingListFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Holds one inflated view per ring, added by addItem in response order, so adapter position
     * equals the ringList index.
     */
    private PageAdapter imageAdapter;

    /**
     * The last parsed server list; null until the first successful refresh, which keeps
     * canAutoRefresh true.
     */
    private List<Ring> ringList;

    private PullRefreshViewPager viewPager;

    private View left_arrow, right_arrow;

    private PageIndicator indicator;

    /**
     * Sent as "pt": 1 lists one brand's products using id, and 2 is used when no arguments are
     * passed.
     */
    private int type;

    /**
     * Sent as "pb", and only when type is 1.
     */
    private int id;

    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments only type is set, so refresh sends pt alone and no title is applied.
        if (getArguments() == null) {
            type = 2;
        } else {
            type = getArguments().getInt("type");
            id = getArguments().getInt("id");
            title = getArguments().getString("title");
        }
    }

    @Override
    protected void attachPullRefreshView(LinearLayout container) {
        // Inflating with container as root attaches the layout to it directly, so the lookups
        // below search the whole inflated tree.
        View view = View.inflate(sActivity, R.layout.fragment_picture_list, container);
        viewPager = (PullRefreshViewPager) view.findViewById(R.id.view_pager);
        imageAdapter = new PageAdapter();

        // 下拉刷新视图
        viewPager.setPullRefreshView(ptrFrameLayout);
        viewPager.setAdapter(imageAdapter);
        // The fragment listens itself so that page movement can update pull-to-refresh, the
        // arrows, the indicator and swipe-back.
        viewPager.addOnPageChangeListener(this);
        indicator = (PageIndicator) view.findViewById(R.id.indicator);
        // 仅明星款显示页面指示器
        indicator.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        // Must run after viewPager is assigned, because fixedSpeed replaces that pager's scroller.
        fixedSpeed();

        left_arrow = view.findViewById(R.id.left_arrow);
        right_arrow = view.findViewById(R.id.right_arrow);

        left_arrow.setOnClickListener(this);
        right_arrow.setOnClickListener(this);

        // The arrows stay hidden until a successful refresh has filled the pager.
        toggleView(false);

        // Type 2 is not refreshed here; only type 1 sets the title and loads at once.
        if (type == 1) {
            // 自动刷新第一页数据
            setCustomTitle(title);
            autoRefresh();
        }
    }

    @Override
    public boolean canAutoRefresh() {
        // True before the first load and after an empty result, so an automatic refresh is allowed
        // only while nothing is shown.
        return ringList == null || ringList.isEmpty();
    }

    @Override
    public void refresh() {
          Map<String, Object> params = new HashMap<>();
        params.put("pt", type);

        if (type == 1) {
            // 查看该品牌下面的所有产品
            params.put("pb", id);
        }

        LogUtil.sysout("明星款列表开始刷新操作");
        VolleyHelper.formPost("http://www.shop.example/index.php/Home/ProductGetData/getProductData.html", params, new CommonResponse() {
            @Override
            public void onFailure(String errorHint) {
                // refreshComplete comes first on both paths, so the pull header always stops
                // before the result is handled.
                RingListFragment.this.refreshComplete();
                RingListFragment.this.failure();
                CommonUtils.showToast(errorHint);
            }

            @Override
            public void onSuccess(String result) {
                RingListFragment.this.refreshComplete();

                // Clearing before parsing means a null result leaves the pager empty rather than
                // showing stale pages.
                imageAdapter.clear();
                ringList = JSON.parseArray(result, Ring.class);

                // Only a null parse reaches empty(); an empty array takes the else branch and
                // shows arrows over zero pages with zero dots.
                if (ringList == null) {
                    empty();
                } else {
                    for (Ring ring : ringList) {
                        addItem(ring);
                    }

                    toggleView(true);
                    // The arrows are recomputed for the current item the pager kept; for example,
                    // position 0 with one page disables both.
                    setArrowStatus(viewPager.getCurrentItem());
                    // Old dots are removed before init, so a second refresh does not append a
                    // second set.
                    indicator.removeAllViews();
                    indicator.init(ringList.size());
                    indicator.select(viewPager.getCurrentItem());

                }
            }

        });
    }

    @Override
    public void cancelRefresh() {
        // Cancels by the same URL that refresh uses as the request key.
        VolleyHelper.cancelPendingRequests("http://www.shop.example/index.php/Home/ProductGetData/getProductData.html");
    }

    @SuppressWarnings("unused")
    public void onEvent(EventCommon event) {
        // Events are matched on the simple class name, so events meant for other classes are
        // ignored.
        if (event.clazz.equals(getClass().getSimpleName())) {
            switch (event.type) {
                case EventType.GET_ITEM:
                    if (ringList != null && !ringList.isEmpty()) {
                        // Replies with the ring on the current page, addressed to the class name
                        // carried in event.data; nothing is posted while the list is null or
                        // empty.
                        postEvent(new EventCommon((String) event.data, EventType.GET_ITEM, ringList.get(viewPager.getCurrentItem())));
                    }
                    break;
            }
        }
    }

    private void toggleView(boolean isShow) {
        if (isShow) {
            left_arrow.setVisibility(View.VISIBLE);
            right_arrow.setVisibility(View.VISIBLE);
        } else {
            left_arrow.setVisibility(View.GONE);
            right_arrow.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one page: tapping it opens RingDetailFragment with the ring's brand and detail
     * fields. Picasso loads the logo and main picture, with icon_default as both placeholder and
     * error image.
     */
    private void addItem(final Ring ring) {
        View view = View.inflate(sActivity, R.layout.image_pager_detail, null);
        view.setOnClickListener(new CompatOnClickListener() {
            @Override
            public void onOneClick(View v) {
                Bundle bundle = new Bundle();
                // The ring is captured as final, so each page opens its own ring's details.
                bundle.putInt("id", ring.brandId);
                bundle.putString("title", ring.brandTitle);
                bundle.putString("content", ring.brandContent);
                bundle.putString("detailPicture", ring.detailPicture);
                bundle.putString("detailLeft", ring.detailLeft);
                bundle.putString("detailRight", ring.detailRight);
                ActivitySwitcher.pushFragment(sActivity, RingDetailFragment.class, bundle);
            }
        });

        // 仅明星款显示选中图标
        view.findViewById(R.id.icon_focus).setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        ImageView logo = (ImageView) view.findViewById(R.id.about);
        ImageView picture = (ImageView) view.findViewById(R.id.picture);

        // Image paths from the server are relative and are appended directly to the site host.
        Picasso.with(sActivity).load("http://www.shop.example" + ring.brandLogo).placeholder(R.drawable.icon_default)
        .error(R.drawable.icon_default).into(logo);
        Picasso.with(sActivity).load("http://www.shop.example" + ring.mainPicture).placeholder(R.drawable.icon_default)
        .error(R.drawable.icon_default).into(picture);
        imageAdapter.addItem(view);
    }

    /**
     * Uses reflection to swap ViewPager's private mScroller for a FixedSpeedScroller, so page
     * changes, arrow taps included, animate over 300 ms with deceleration.
     */
    private void fixedSpeed() {
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext(), new DecelerateInterpolator());
            mScroller.set(viewPager, scroller);
            scroller.setmDuration(300);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_arrow:
                // Going past either end is avoided because setArrowStatus disables the arrow at
                // the first and last page.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                break;
            case R.id.right_arrow:
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Pull-to-refresh is enabled only while a page sits exactly in place (offset 0), so a
        // sideways swipe in progress is not taken as a pull.
        ptrFrameLayout.setEnabled(positionOffset == 0);
    }

    @Override
    public void onPageSelected(int position) {
        setArrowStatus(position);
        indicator.select(position);
        // Swipe-back is allowed only on the first page, so swiping on later pages moves the pager
        // instead.
        if (sActivity instanceof BaseBackActivity) {
            ((BaseBackActivity) sActivity).setSwipeBackEnable(position == 0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void alphaArrow(View view, float alpha) {
        // Skips the animation when the view already has the target alpha, so a 300 ms fade is not
        // restarted on every page change.
        if (view.getAlpha() != alpha) {
            view.animate().setDuration(300).alpha(alpha).start();
        }
    }

    /**
     * 根据当前页设置左右箭头的透明度和可用状态
     */
    private void setArrowStatus(int position) {
        // With 3 pages: position 0 dims and disables left and enables right, position 2 dims and
        // disables right, and position 1 enables both. With one page, position 0 is also the last
        // page, so both arrows are disabled.
        if (position == 0) {
            alphaArrow(left_arrow, 0.3f);
            left_arrow.setEnabled(false);

            if (imageAdapter.getCount() == 1) {
                alphaArrow(right_arrow, 0.3f);
                right_arrow.setEnabled(false);
            } else {
                alphaArrow(right_arrow, 1f);
                right_arrow.setEnabled(true);
            }

        } else if (position == imageAdapter.getCount() - 1) {
            // The call order differs from the other branches, but the end state is left enabled
            // and opaque, right disabled and dimmed.
            alphaArrow(right_arrow, 0.3f);
            left_arrow.setEnabled(true);
            alphaArrow(left_arrow, 1f);

            right_arrow.setEnabled(false);
        } else {
            alphaArrow(left_arrow, 1f);
            left_arrow.setEnabled(true);
            alphaArrow(right_arrow, 1f);
            right_arrow.setEnabled(true);
        }
    }

}
