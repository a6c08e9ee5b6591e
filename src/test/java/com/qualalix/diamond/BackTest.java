/*
 * Checks how a brand's ring list, shown in SingleFragmentActivity, can be left. An edge swipe
 * finishes the activity only while the pager shows its first page, and both the toolbar's home
 * item and the back key finish it. Each test builds its screen through brand(), which waits for
 * the list's two pages before any gesture.
 */
package com.qualalix.diamond;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.qualalix.diamond.constant.Params;
import com.qualalix.diamond.ui.activity.SingleFragmentActivity;
import com.qualalix.diamond.ui.fragment.RingListFragment;
import com.qualalix.diamond.widget.viewpager.PullRefreshViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackTest extends BaseAppTest {

    private static Activity brand() throws Exception {
        Bundle arguments = new Bundle();
        // These arguments become the RingListFragment's bundle, and the wait below times out
        // unless the adapter reaches exactly two items for them.
        arguments.putInt("type", 1);
        arguments.putInt("id", 1);
        arguments.putString("title", "星辰珠宝");
        final Activity brand = launch(new Intent(RuntimeEnvironment.getApplication(), SingleFragmentActivity.class)
                .putExtra(Params.FRAGMENT_NAME, RingListFragment.class.getName()).putExtra(Params.ARGUMENTS, arguments));
        waitFor("the brand's rings", () -> find(brand.getWindow().getDecorView(), PullRefreshViewPager.class).getAdapter().getCount() == 2);
        return brand;
    }

    private static void swipeFromLeftEdge(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        long time = SystemClock.uptimeMillis();
        // The touch goes down 2 px from the left edge and comes up at 60% of the width 100 ms
        // later, with no moves between. For example, on a 480 px wide screen it runs from x 2 to x
        // 288.
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 2, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, screen.getWidth() * 0.6f, 200, 0));
    }

    @Test
    public void swipeFromTheEdgeGoesBackOnlyOnTheFirstPage() throws Exception {
        Activity brand = brand();
        find(brand.getWindow().getDecorView(), PullRefreshViewPager.class).setCurrentItem(1);
        swipeFromLeftEdge(brand);
        // On the second page the same swipe only turns the pager, so the activity keeps running.
        assertFalse(brand.isFinishing());

        find(brand.getWindow().getDecorView(), PullRefreshViewPager.class).setCurrentItem(0);
        swipeFromLeftEdge(brand);
        assertTrue(brand.isFinishing());
    }

    @Test
    public void toolbarUpAndBackKeyFinish() throws Exception {
        Activity brand = brand();
        shadowOf(brand).clickMenuItem(android.R.id.home);
        assertTrue(brand.isFinishing());

        // A fresh screen is needed because the first one is already finishing.
        brand = brand();
        brand.onBackPressed();
        assertTrue(brand.isFinishing());
    }
}
