/*
 * Checks the mall tab. A shared helper opens the tab and waits for its brand grid and banner
 * slider. One test follows the current banner into an ad screen whose title and loaded URL come
 * from that banner's bundle. Another opens the join rules from the menu, waits for the rule page
 * and places a call from the dialog.
 */
package com.qualalix.diamond;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.qualalix.diamond.constant.Params;
import com.qualalix.diamond.ui.fragment.ADFragment;
import com.qualalix.diamond.ui.fragment.JoinRuleFragment;
import com.qualalix.diamond.widget.pullrefresh.PtrWebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MallTest extends BaseAppTest {

    /**
     * Launches home, switches to the mall tab and returns only after the brand grid holds two
     * entries and a SliderLayout exists in the window, so both tests start from a loaded mall.
     */
    private static Activity mall() throws Exception {
        final Activity home = launch();
        ((RadioGroup) home.findViewById(R.id.tab_bar)).check(R.id.mall);
        waitFor("brands and banners", () -> ((GridView) home.findViewById(R.id.grid_view)).getAdapter().getCount() == 2
                && find(home.getWindow().getDecorView(), SliderLayout.class) != null);
        return home;
    }

    @Test
    public void bannerOpensItsLinkWithItsDescription() throws Exception {
        Activity home = mall();
        SliderLayout slider = find(home.getWindow().getDecorView(), SliderLayout.class);
        // The slider may rest on either banner, so the title and link are read from the current
        // slide, and the check accepts either of the two known titles.
        String description = slider.getCurrentSlider().getBundle().getString("title");
        String link = slider.getCurrentSlider().getBundle().getString("target");
        assertTrue(description.equals("星辰珠宝新品上市") || description.equals("月光珠宝婚戒季"));
        slider.getCurrentSlider().getView().performClick();

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(ADFragment.class.getName(), intent.getStringExtra(Params.FRAGMENT_NAME));
        Activity ad = next();
        assertEquals(description, ((TextView) ad.findViewById(R.id.custom_title)).getText().toString());
        // The ad screen must show the banner's title and load exactly the banner's target link in
        // its web view.
        assertEquals(link, shadowOf(find(ad.getWindow().getDecorView(), PtrWebView.class)).getLastLoadedUrl());
    }

    @Test
    public void joinRulesShowTheRuleAndCallTheShop() throws Exception {
        Activity home = mall();
        shadowOf(home).clickMenuItem(R.id.join);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(JoinRuleFragment.class.getName(), intent.getStringExtra(Params.FRAGMENT_NAME));
        final Activity join = next();
        final PtrWebView web = find(join.getWindow().getDecorView(), PtrWebView.class);
        // The rule page reaches the web view through loadDataWithBaseURL, so the test waits until
        // the shadow has recorded such a call before reading its data.
        waitFor("the join rule", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("<h3>入驻细则</h3>"));

        join.findViewById(R.id.contact).performClick();
        // The call is placed by tapping the dialog view with id cancel. getNextStartedActivity
        // then takes the intent off the queue, and it must be an ACTION_CALL to the shop's tel:
        // URI.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        assertEquals("tel:000-00000000", intent.getDataString());
    }
}
