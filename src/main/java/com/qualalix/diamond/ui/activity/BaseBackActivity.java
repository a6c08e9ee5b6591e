/*
 * Adds a swipe-back gesture to BaseActivity. A touch that starts near the left edge and is
 * released more than a third of the screen width to the right triggers backActivity.
 */
package com.qualalix.diamond.ui.activity;

import android.view.MotionEvent;

import com.qualalix.diamond.utils.CommonUtils;

/**
 * 支持从屏幕左边缘右滑返回的activity
 */
public class BaseBackActivity extends BaseActivity {

    private static final int EDGE = CommonUtils.dip2px(20);

    private boolean swipeBackEnable = true;
    private float downX = -1;

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // -1 marks that no edge swipe is in progress. For example, at density 3 EDGE is 60
                // px, so only downs with x below 60 count.
                downX = swipeBackEnable && ev.getX() < EDGE ? ev.getX() : -1;
                break;
            case MotionEvent.ACTION_UP:
                // On a 1080 px screen the threshold is 360 px (integer division). A swipe from x
                // 10 to x 400 moves 390 px and qualifies.
                boolean swiped = downX >= 0 && ev.getX() - downX > CommonUtils.getScreenWidth(this) / 3;
                downX = -1;
                if (swiped) {
                    backActivity();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
