/*
 * Exercises the load-more footer of the pull-refresh grids directly, without the app's screens.
 * The footer stays hidden until a load ends and shows a failure label after a failed load. Tapping
 * it retries through the listener, taps are ignored while a load is pending, and it hides again
 * after a successful load.
 */
package com.qualalix.diamond;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.qualalix.diamond.widget.pullrefresh.PtrGridView;
import com.qualalix.diamond.widget.pullrefresh.PtrStaggeredGridView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoadMoreFooterTest extends BaseAppTest {

    @Test
    public void footerShowsLoadingAndFailureAndRetriesOnTap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous listener and the lambda both bump the same
        // counter.
        final int[] loads = {0};
        PtrGridView grid = new PtrGridView(activity);
        grid.setLoadMoreListener(new PtrGridView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loads[0]++;
            }
        });
        PtrGridView.Footer footer = grid.getFooter();
        activity.setContentView(footer);
        idleFrame();
        assertEquals(View.GONE, footer.getVisibility());

        grid.stopLoadMore(false);
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertEquals("加载失败", ((TextView) footer.getChildAt(1)).getText().toString());
        assertFalse(grid.isLoading());

        footer.performClick();
        assertEquals(1, loads[0]);
        assertTrue(grid.isLoading());
        assertEquals("正在加载...", ((TextView) footer.getChildAt(1)).getText().toString());
        // A second tap while the retry is still loading must not call the listener again, so the
        // count stays 1.
        footer.performClick();
        assertEquals(1, loads[0]);

        grid.stopLoadMore(true);
        assertEquals(View.GONE, footer.getVisibility());
        assertFalse(grid.isLoading());

        PtrStaggeredGridView staggered = new PtrStaggeredGridView(activity);
        staggered.setLoadMoreListener(() -> loads[0]++);
        // The new staggered grid starts idle, so its first tap counts as a load and raises the
        // total from 1 to 2. The second tap lands while that load is pending and is ignored.
        staggered.getFooter().performClick();
        staggered.getFooter().performClick();
        assertEquals(2, loads[0]);
    }
}
