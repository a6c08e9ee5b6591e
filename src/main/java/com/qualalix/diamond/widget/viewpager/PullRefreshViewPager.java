/*
 * Lets a horizontal pager and a vertical pull-to-refresh view share a gesture by switching the
 * refresh view on and off as the drag develops. onInterceptTouchEvent records the down point and,
 * on each move, enables the refresh view only while the drag is mainly vertical. A release or
 * cancel re-enables it, whether it arrives here or in onTouchEvent once the pager has taken over.
 * Both methods pass each event on to ViewPager unchanged.
 */
package com.qualalix.diamond.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class PullRefreshViewPager extends ViewPager {

    private View pullRefreshView;
    /**
     * Coordinates of the last ACTION_DOWN seen by onInterceptTouchEvent; each move measures its
     * distance from them.
     */
    float oldX, oldY;

    public PullRefreshViewPager(Context context) {
        super(context);
    }

    public PullRefreshViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPullRefreshView(View pullRefreshView) {
        this.pullRefreshView = pullRefreshView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                oldX = ev.getX();
                oldY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pullRefreshView != null) {
                    pullRefreshView.setEnabled(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pullRefreshView != null) {
                    // The drag counts as vertical unless the horizontal distance exceeds the
                    // vertical one by 10 px or more: dx 30 and dy 15 give 30 < 25, which is false,
                    // so refresh is disabled; dx 20 and dy 15 give 20 < 25, so it stays enabled.
                    pullRefreshView.setEnabled(Math.abs((ev.getX() - oldX)) < Math.abs((ev.getY() - oldY)) + 10);
                }
                break;
        }
        // The result comes only from ViewPager, so the toggling above never claims the gesture
        // itself.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Once the pager has taken the drag over, its release comes here, not to the method above.
        if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) && pullRefreshView != null) {
            pullRefreshView.setEnabled(true);
        }
        return super.onTouchEvent(ev);
    }
}
