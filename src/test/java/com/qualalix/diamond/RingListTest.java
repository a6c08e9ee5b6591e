/*
 * Covers the ring pager and the screens it leads to. One helper waits for a pager with a given
 * page count, and another tells whether an image view holds a loaded bitmap. The tests walk the
 * featured pager with its arrows and dot indicator and check that a horizontal swipe leaves
 * pull-to-refresh enabled. They also open a brand's rings from the mall grid and a ring's detail,
 * about page and try-in camera flow.
 */
package com.qualalix.diamond;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.qualalix.diamond.adapter.PageAdapter;
import com.qualalix.diamond.constant.Params;
import com.qualalix.diamond.ui.activity.TakePictureActivity;
import com.qualalix.diamond.ui.activity.TryInActivity;
import com.qualalix.diamond.ui.fragment.AboutFragment;
import com.qualalix.diamond.ui.fragment.BaseFragment;
import com.qualalix.diamond.ui.fragment.RingDetailFragment;
import com.qualalix.diamond.ui.fragment.RingListFragment;
import com.qualalix.diamond.widget.PageIndicator;
import com.qualalix.diamond.widget.pullrefresh.PtrWebView;
import com.qualalix.diamond.widget.viewpager.PullRefreshViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RingListTest extends BaseAppTest {

    /**
     * The pager's existence and its count are both checked inside the wait because the pager may
     * not be in the view tree yet. It is looked up again afterwards because the condition can only
     * return a boolean.
     */
    private static PullRefreshViewPager ringsOf(final Activity activity, final int count) throws Exception {
        waitFor(count + " ring pages", () -> {
            PullRefreshViewPager rings = find(activity.getWindow().getDecorView(), PullRefreshViewPager.class);
            return rings != null && rings.getAdapter().getCount() == count;
        });
        return find(activity.getWindow().getDecorView(), PullRefreshViewPager.class);
    }

    /**
     * Only a BitmapDrawable counts as loaded, so an empty or placeholder image gives false. The id
     * must exist under the page, or getDrawable is called on null.
     */
    private static boolean loaded(View page, int id) {
        return ((ImageView) page.findViewById(id)).getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void featuredRingsPageWithArrowsAndDots() throws Exception {
        Activity home = launch();
        final PullRefreshViewPager rings = ringsOf(home, 2);
        View list = (View) rings.getParent();
        View left = list.findViewById(R.id.left_arrow);
        View right = list.findViewById(R.id.right_arrow);
        PageIndicator dots = (PageIndicator) list.findViewById(R.id.indicator);
        // Each page carries two images, under R.id.about and R.id.picture, and all four must be
        // bitmaps before the arrows and dots are judged.
        waitFor("logos and pictures", () -> loaded(rings.getChildAt(0), R.id.about) && loaded(rings.getChildAt(0), R.id.picture)
                && loaded(rings.getChildAt(1), R.id.about) && loaded(rings.getChildAt(1), R.id.picture));
        assertEquals(2, dots.getChildCount());
        assertTrue(((RadioButton) dots.getChildAt(0)).isChecked());
        // On the first of two pages the left arrow is disabled and the right one enabled. One step
        // right swaps them and checks the second dot.
        assertFalse(left.isEnabled());
        assertTrue(right.isEnabled());

        right.performClick();
        idleFrame();
        assertEquals(1, rings.getCurrentItem());
        assertTrue(((RadioButton) dots.getChildAt(1)).isChecked());
        assertTrue(left.isEnabled());
        assertFalse(right.isEnabled());

        // After a pull refresh of the first fragment, the indicator must still hold exactly two
        // dots.
        pullToRefresh((BaseFragment) ((FragmentActivity) home).getSupportFragmentManager().getFragments().get(0));
        assertEquals(2, dots.getChildCount());
    }

    @Test
    public void pullRefreshComesBackAfterTheRingPagerTakesASwipe() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The pager is built by hand with two clickable blank pages and a plain view as its
        // refresh view, so only the touch handling is under test.
        PullRefreshViewPager pager = new PullRefreshViewPager(activity);
        PageAdapter pages = new PageAdapter();
        for (int i = 0; i < 2; i++) {
            View page = new View(activity);
            page.setClickable(true);
            pages.addItem(page);
        }
        pager.setAdapter(pages);
        View refresh = new View(activity);
        pager.setPullRefreshView(refresh);
        activity.setContentView(pager);
        idleFrame();
        // The gesture goes down at x 250 at mid-height, then ten moves of 20 pixels each carry it
        // to x 50 over 100 ms, and it lifts at 110 ms. This 200 pixel leftward drag must turn to
        // page 1.
        long time = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 250, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, 250 - i * 20, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, 50, y, 0));
        assertEquals(1, pager.getCurrentItem());
        // After the pager has taken the horizontal swipe, the refresh view must be enabled again
        // rather than left switched off.
        assertTrue(refresh.isEnabled());
    }

    @Test
    public void brandFromMallListsItsRings() throws Exception {
        Activity home = launch();
        ((RadioGroup) home.findViewById(R.id.tab_bar)).check(R.id.mall);
        final GridView brands = (GridView) home.findViewById(R.id.grid_view);
        waitFor("brands", () -> brands.getAdapter().getCount() == 2);
        // Clicking position 0 of the brand grid opens a RingListFragment screen titled with that
        // brand, which shows two rings and hides the indicator.
        brands.performItemClick(null, 0, 0);

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(RingListFragment.class.getName(), intent.getStringExtra(Params.FRAGMENT_NAME));
        Activity brand = next();
        ringsOf(brand, 2);
        assertEquals("星辰珠宝", ((TextView) brand.findViewById(R.id.custom_title)).getText().toString());
        assertEquals(View.GONE, brand.findViewById(R.id.indicator).getVisibility());
    }

    @Test
    public void ringDetailShowsPicturesAboutAndTryIn() throws Exception {
        Activity home = launch();
        PullRefreshViewPager rings = ringsOf(home, 2);
        // Moving to page 1 before clicking its child opens the second ring's detail, titled with
        // that ring's brand.
        rings.setCurrentItem(1);
        rings.getChildAt(1).performClick();

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(RingDetailFragment.class.getName(), intent.getStringExtra(Params.FRAGMENT_NAME));
        final Activity detail = next();
        assertEquals("月光珠宝", ((TextView) detail.findViewById(R.id.custom_title)).getText().toString());
        waitFor("three detail pictures", () -> loaded(detail.getWindow().getDecorView(), R.id.detail_picture)
                && loaded(detail.getWindow().getDecorView(), R.id.detail_left) && loaded(detail.getWindow().getDecorView(), R.id.detail_right));

        // The about item opens an AboutFragment page whose web content is loaded as data, so the
        // text check reads the last loadDataWithBaseURL call.
        shadowOf(detail).clickMenuItem(R.id.about);
        intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(AboutFragment.class.getName(), intent.getStringExtra(Params.FRAGMENT_NAME));
        Activity about = next();
        assertEquals("关于", ((TextView) about.findViewById(R.id.custom_title)).getText().toString());
        String page = shadowOf(find(about.getWindow().getDecorView(), PtrWebView.class)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("月光珠宝以简约线条呈现钻石的光彩"));

        // Try-in starts TakePictureActivity and passes TryInActivity's class name under
        // Params.TARGET, with getNextStartedActivity consuming the intent.
        detail.findViewById(R.id.try_in).performClick();
        intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TakePictureActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(TryInActivity.class.getName(), intent.getStringExtra(Params.TARGET));
    }
}
