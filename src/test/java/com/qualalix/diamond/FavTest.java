/*
 * Covers the favourites tab after login. It starts empty, fills with 19 uploaded pictures, and
 * pages them 18 at a time. It then opens a picture, deletes one item with the delete button and
 * another with a long press, and opens the share panel. Each deletion is checked both in the grid
 * and in the backend's records for the member.
 */
package com.qualalix.diamond;

import android.app.Activity;
import android.widget.GridView;
import android.widget.RadioGroup;

import com.qualalix.diamond.constant.URL;
import com.qualalix.diamond.ui.fragment.BaseFragment;
import com.qualalix.diamond.widget.WidgetNoData;
import com.qualalix.diamond.widget.dialog.DialogConfirm;
import com.qualalix.diamond.widget.dialog.DialogFavPhotoView;
import com.qualalix.diamond.widget.dialog.DialogShare;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FavTest extends BaseAppTest {

    @Test
    public void favouritesPageDeleteAndShare() throws Exception {
        Activity home = launch();
        ((RadioGroup) home.findViewById(R.id.tab_bar)).check(R.id.fav);
        login("13800000011");
        final int member = Integer.parseInt(App.getContext().token);
        // Index 2 among the home activity's support fragments is the favourites fragment.
        final BaseFragment fav = (BaseFragment) ((android.support.v4.app.FragmentActivity) home).getSupportFragmentManager().getFragments().get(2);
        final WidgetNoData noData = find(fav.getView(), WidgetNoData.class);
        waitFor("the empty favourites", () -> noData.isShown());
        assertEquals("您还没有保存任何钻戒", texts(noData).get(0));

        Map<String, Object> params = new HashMap<>();
        params.put("member_id", App.getContext().token);
        params.put("product_item_id", 1);
        // Nineteen uploads are one more than the first page of 18, so reaching 19 proves that a
        // second page loaded.
        for (int i = 0; i < 19; i++) {
            upload(URL.COLLECTION_IMG, params);
        }
        pullToRefresh(fav);
        final GridView grid = find(fav.getView(), GridView.class);
        assertEquals(18, grid.getCount());
        // The drag is repeated on every check until the grid count reaches 19.
        waitFor("the next page", () -> {
            dragUp(grid);
            return grid.getCount() == 19;
        });

        // A click at position and id 3 with a null view is enough to open the photo dialog.
        grid.performItemClick(null, 3, 3);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogFavPhotoView);

        // Scrolling to the top and running a frame makes child 0 a laid-out cell whose delete
        // button can be clicked.
        grid.setSelection(0);
        idleFrame();
        grid.getChildAt(0).findViewById(R.id.del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor("the deletion", () -> grid.getCount() == 18);
        assertEquals(18, backend.getFavourites(member).size());

        // The long-press listener is called directly; its confirm dialog goes through the same
        // backend deletion as the delete button.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogConfirm);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor("the second deletion", () -> grid.getCount() == 17);
        assertEquals(17, backend.getFavourites(member).size());

        idleFrame();
        grid.getChildAt(0).findViewById(R.id.share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogShare);
    }
}
