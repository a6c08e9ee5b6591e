/*
 * Extends GridView with a pull-to-refresh gate and a load-more footer whose status drives loading.
 * Once setPtrFrameLayout installs the scroll listener, each scroll with the first item on screen
 * enables the given PtrFrameLayout only when that item's top is at zero. Scrolling until the last
 * row's bottom reaches the grid's measured height calls startLoadMore, if load-more is enabled, a
 * listener is set and no load is running. startLoadMore marks the footer LOADING and calls the
 * listener, and the caller then ends the load with stopLoadMore, because isLoading reads the
 * footer's status and blocks new loads until it changes.
 */
package com.qualalix.diamond.widget.pullrefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualalix.diamond.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class PtrGridView extends GridView {

    /**
     * Defaults to false, so scroll-triggered loading stays off until setEnableLoadMore(true); a
     * footer tap does not check this flag.
     */
    private boolean enableLoadMore;
    private final Footer footer;
    /**
     * Null until set; the scroll path checks for null, but the footer click path calls
     * startLoadMore without checking.
     */
    private LoadMoreListener loadMoreListener;

    public PtrGridView(Context context) {
        this(context, null);
    }

    public PtrGridView(Context context,  AttributeSet attrs) {
        super(context, attrs);

        footer = new Footer(context);
        // Tapping the footer starts a load unless one is running, for example to retry after a
        // failure, so a LoadMoreListener must be set before the footer can be clicked.
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLoading()) {
                    startLoadMore();
                }
            }
        });
    }

    /**
     * Replaces any scroll listener already on this grid, so call it once, with the PtrFrameLayout
     * that wraps the grid.
     */
    public void setPtrFrameLayout(final PtrFrameLayout ptrFrameLayout) {
        setOnScrollListener(
                new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }
                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // With the first item on screen, refresh is allowed only when that item is
                        // flush with the grid's top: a top of 0 enables the frame, a top of -12
                        // (partly scrolled off) disables it, and a missing child leaves the frame
                        // as it was.
                        if (firstVisibleItem == 0) {
                            View child = PtrGridView.this.getChildAt(firstVisibleItem);
                            if (child != null) {
                                ptrFrameLayout.setEnabled(child.getTop() == 0);
                            }
                        }
                        else {
                            // Away from the first item, the frame's enabled state is left alone.
                            // The end is reached when the visible range covers the last item and
                            // the last visible child's bottom reaches the measured height; for
                            // example, first 20, visible 6 and total 26 pass the first test, and
                            // that child's index is last minus first visible position.
                            boolean isLoadMore = (firstVisibleItem + visibleItemCount) >= totalItemCount &&
                                                 PtrGridView.this.getChildAt(PtrGridView.this.getLastVisiblePosition() - PtrGridView.this.getFirstVisiblePosition()) != null &&
                                                 PtrGridView.this.getChildAt(PtrGridView.this.getLastVisiblePosition() - PtrGridView.this.getFirstVisiblePosition()).getBottom() >= PtrGridView.this.getMeasuredHeight();
                            // The isLoading check matters because onScroll fires many times during
                            // one scroll; without it each call would start another load and call
                            // the listener again.
                            if (PtrGridView.this.enableLoadMore && isLoadMore && !isLoading() && PtrGridView.this.loadMoreListener != null) {
                                startLoadMore();
                            }
                        }
                    }
                }
        );
    }

    public Footer getFooter() {
        return footer;
    }

    /**
     * True only from startLoadMore until stopLoadMore or another setStatus call changes the
     * footer's status.
     */
    public boolean isLoading() {
        return footer != null && footer.status == Footer.LOADING;
    }

    public void setEnableLoadMore(boolean enableLoadMore) {
        this.enableLoadMore = enableLoadMore;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * The status becomes LOADING before the listener runs, so a listener that calls stopLoadMore
     * synchronously ends with SUCCESS or FAILURE rather than being overwritten; loadMoreListener
     * must be non-null here.
     */
    private void startLoadMore() {
        footer.setStatus(Footer.LOADING);
        loadMoreListener.onLoadMore();
    }

    /**
     * SUCCESS hides the footer, while FAILURE keeps it visible with the failure text so that a tap
     * can retry.
     */
    public void stopLoadMore(boolean isSuccess) {
        footer.setStatus(isSuccess ? Footer.SUCCESS : Footer.FAILURE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    /**
     * Non-static inner class, so each footer belongs to its grid. It shows the spinning icon and a
     * loading text for LOADING, the failure text without the icon for FAILURE, and hides itself
     * for SUCCESS, IDLE and any other value.
     */
    public class Footer extends LinearLayout {
        public static final int SUCCESS = 0;
        public static final int FAILURE = 1;
        public static final int LOADING = 2;
        public static final int IDLE    = 3;

        private Animation loadingAnim;
        private ImageView icon;
        private TextView text;
        /**
         * Starts at 0, which equals SUCCESS, until the posted IDLE call runs.
         */
        private int status;

        public Footer(Context context) {
            super(context);
            this.setOrientation(HORIZONTAL);
            this.setGravity(Gravity.CENTER);
            icon = new ImageView(context);
            icon.setImageResource(R.drawable.icon_loading_small);
            // INVISIBLE still takes up layout space, unlike the GONE that FAILURE sets.
            icon.setVisibility(INVISIBLE);
            addView(icon);
            text = new TextView(context);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            text.setTextColor(Color.GRAY);
            text.setPadding(5, 8, 5, 8);
            addView(text);
            loadingAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_loading);
            // Applied through post instead of directly, so the IDLE state and hiding happen after
            // the constructor returns, on the view's message queue.
            post(new Runnable() {
                @Override
                public void run() {
                    setStatus(IDLE);
                }
            });
        }

        public void setStatus(int status) {
            // Stored before any view changes, so isLoading sees the new value at once.
            this.status = status;
            switch (status) {
                case Footer.FAILURE:
                    icon.clearAnimation();
                    icon.setVisibility(GONE);
                    text.setText("加载失败");
                    canVisible(true);
                    break;
                case Footer.LOADING:
                    icon.setVisibility(VISIBLE);
                    icon.startAnimation(loadingAnim);
                    text.setText("正在加载...");
                    canVisible(true);
                    break;
                case Footer.SUCCESS:
                case Footer.IDLE:
                default:
                    canVisible(false);
                    break;
            }
        }

        /**
         * Hides the footer with GONE and also with a negative top padding equal to its current
         * height, so a 48 px footer gets -48; showing it resets the top padding to 0. Before
         * layout, getHeight is 0, so the padding is 0.
         */
        private void canVisible(boolean visible) {
            setVisibility(visible ? VISIBLE : GONE);
            setPadding(0, visible ? 0 : -getHeight(), 0, 0);
        }
    }

    public interface LoadMoreListener{
        void onLoadMore();
    }
}
