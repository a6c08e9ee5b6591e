/*
 * Drives the home activity end to end. The tests check that a launch lands on the featured tab
 * once its pager holds two ring pages, and that the tab bar moves the pager and changes the title.
 * They also check that back must be pressed twice to leave, and that a connectivity broadcast
 * flips the application's isNetworkAvailable flag and reloads the visible tab.
 */
package com.qualalix.diamond;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.qualalix.diamond.ui.activity.HomeActivity;
import com.qualalix.diamond.ui.fragment.BaseFragment;
import com.qualalix.diamond.widget.WidgetNoData;
import com.qualalix.diamond.widget.viewpager.PullRefreshViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeActivityTest extends BaseAppTest {

    @Test
    public void homeOpensOnLoadedFeaturedTabAndSwitchesTabs() throws Exception {
        final HomeActivity home = (HomeActivity) launch();
        // The featured tab fills in asynchronously, so the title and tab checks wait until the
        // pager adapter reports exactly two pages.
        waitFor("featured rings", () -> find(home.getWindow().getDecorView(), PullRefreshViewPager.class).getAdapter().getCount() == 2);
        TextView title = (TextView) home.findViewById(R.id.custom_title);
        RadioGroup tabs = (RadioGroup) home.findViewById(R.id.tab_bar);
        ViewPager pages = (ViewPager) home.findViewById(R.id.view_pager);
        assertEquals(R.id.focus, tabs.getCheckedRadioButtonId());
        assertEquals("明星款", title.getText().toString());

        tabs.check(R.id.mall);
        // A frame is let pass before the pager is read, so any work the tab change posted has run;
        // the mall tab is page index 1.
        idleFrame();
        assertEquals(1, pages.getCurrentItem());
        assertEquals("商城", title.getText().toString());
    }

    @Test
    public void backKeyAsksOnceThenFinishes() throws Exception {
        HomeActivity home = (HomeActivity) launch();
        // The same ACTION_DOWN event is dispatched twice. The first press only shows a toast and
        // leaves the activity running, and the second, sent straight after, finishes it.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        home.dispatchKeyEvent(back);
        assertFalse(home.isFinishing());
        assertEquals("再按一次退出程序", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        home.dispatchKeyEvent(back);
        assertTrue(home.isFinishing());
    }

    @Test
    public void networkBackRefreshesTheVisibleTab() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo connected = connectivity.getActiveNetworkInfo();
        // Clearing the active network and broadcasting CONNECTIVITY_ACTION before launch marks the
        // app offline, so the home screen starts in its failure state.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleFrame();
        assertFalse(App.getContext().isNetworkAvailable);

        final HomeActivity home = (HomeActivity) launch();
        final WidgetNoData noData = find(home.getWindow().getDecorView(), WidgetNoData.class);
        waitFor("the failure state", () -> noData.isShown());
        assertEquals("获取数据失败，请下拉重试", texts(noData).get(0));

        // The failed refresh of the first fragment is let finish before the network returns, so
        // the reload seen next comes from the connectivity broadcast.
        waitForRefreshEnd((BaseFragment) home.getSupportFragmentManager().getFragments().get(0));
        // Restoring the saved NetworkInfo and broadcasting again must set the flag back, fill the
        // pager with two pages and hide the no-data widget.
        shadowOf(connectivity).setActiveNetworkInfo(connected);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("featured rings", () -> find(home.getWindow().getDecorView(), PullRefreshViewPager.class).getAdapter().getCount() == 2);
        assertTrue(App.getContext().isNetworkAvailable);
        assertFalse(noData.isShown());
    }
}
