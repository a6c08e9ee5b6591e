/*
 * Covers the gallery tab after login. It pages through uploaded pictures and their praise counts,
 * opens a picture's detail and praises it once, checks that pull-to-refresh stays enabled at the
 * top on a low-density screen, and uploads an album picture with a remark. Pictures go straight to
 * the backend through upload(), lists refresh through pullToRefresh, and the backend's gallery
 * records, newest first at index 0, are what the screens are compared with.
 */
package com.qualalix.diamond;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.qualalix.diamond.constant.Params;
import com.qualalix.diamond.constant.URL;
import com.qualalix.diamond.ui.activity.PhotoUploadActivity;
import com.qualalix.diamond.ui.activity.TakePictureActivity;
import com.qualalix.diamond.ui.activity.UsDetailActivity;
import com.qualalix.diamond.ui.fragment.BaseFragment;
import com.qualalix.diamond.widget.dialog.DialogShare;
import com.qualalix.diamond.widget.pullrefresh.PtrStaggeredGridView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GalleryTest extends BaseAppTest {

    /** The gallery tab, after logging in from it. */
    private static FragmentActivity gallery(String phone) throws Exception {
        FragmentActivity home = (FragmentActivity) launch();
        ((RadioGroup) home.findViewById(R.id.tab_bar)).check(R.id.us);
        login(phone);
        return home;
    }

    /** Uploads a picture to the gallery as the logged-in member. */
    private static void uploadPicture(String note) throws Exception {
        Map<String, Object> params = new HashMap<>();
        // The member id is the token that login stored.
        params.put("member_id", App.getContext().token);
        params.put("member_gallery_note", note);
        upload(URL.UPLOAD_UP, params);
    }

    private static BaseFragment us(FragmentActivity home) {
        // Index 3 among the home activity's support fragments is the gallery, looked up anew at
        // each use.
        return (BaseFragment) home.getSupportFragmentManager().getFragments().get(3);
    }

    @Test
    public void galleryPagesWithPraiseCountsAndOpensAPicture() throws Exception {
        FragmentActivity home = gallery("13800000012");
        // Tests share the backend's gallery, so pictures are only added until there are at least
        // 19, and the expected second page depends on the total that results.
        while (backend.getGallery().size() < 19) {
            uploadPicture("婚纱照");
        }
        final int total = backend.getGallery().size();
        pullToRefresh(us(home));
        final PtrStaggeredGridView grid = find(us(home).getView(), PtrStaggeredGridView.class);
        assertEquals(18, grid.getAdapter().getCount());
        waitFor("the next page", () -> {
            dragUp(grid);
            // Two pages hold at most 36 items. With 19 pictures the count must reach 19; with 40
            // it must stop at 36.
            return grid.getAdapter().getCount() == Math.min(36, total);
        });

        grid.setSelection(0);
        idleFrame();
        JSONObject newest = backend.getGallery().get(0);
        // The first cell shows the newest picture's praise count as plain text.
        assertEquals(newest.getString("praise_num"), ((TextView) grid.getChildAt(0).findViewById(R.id.agree)).getText().toString());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UsDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(newest.getIntValue("numid"), intent.getIntExtra("id", 0));
        assertEquals(newest.getString("photo"), intent.getStringExtra("picture_url"));
        // The time text is the word for today, since the picture was uploaded during this test.
        assertEquals("今天", intent.getStringExtra("time"));
    }

    @Test
    public void pictureIsPraisedOnceAndTheGalleryRefreshesOnBack() throws Exception {
        FragmentActivity home = gallery("13800000013");
        uploadPicture("praise me");
        pullToRefresh(us(home));
        final PtrStaggeredGridView grid = find(us(home).getView(), PtrStaggeredGridView.class);
        idleFrame();
        // The single new upload must be the first cell in the grid.
        assertEquals("praise me", ((TextView) grid.getChildAt(0).findViewById(R.id.title)).getText().toString());
        grid.performItemClick(grid.getChildAt(0), 0, 0);

        final Activity detail = next();
        assertEquals("praise me", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertEquals("今天", ((TextView) detail.findViewById(R.id.time)).getText().toString());
        waitFor("the picture", () -> ((ImageView) detail.findViewById(R.id.picture)).getDrawable() instanceof BitmapDrawable);
        detail.findViewById(R.id.agree).performClick();
        waitFor("the praise", () -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        // The backend count for the newest picture reaches 1, and a second tap only shows the
        // already-praised toast.
        assertEquals(1, backend.getGallery().get(0).getIntValue("praise_num"));
        detail.findViewById(R.id.agree).performClick();
        assertEquals("您已经赞过了", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogShare);

        detail.findViewById(R.id.back).performClick();
        assertTrue(detail.isFinishing());
        // Leaving the detail screen refreshes the gallery, after which the first cell shows the
        // new count.
        waitFor("the refreshed count", () -> "1".equals(((TextView) grid.getChildAt(0).findViewById(R.id.agree)).getText().toString()));
    }

    @Test
    @Config(qualifiers = "ldpi")
    public void pullIsAllowedAtTheTopWhereTheSpacingIsAFractionOfAPixel() throws Exception {
        FragmentActivity home = gallery("13800000016");
        uploadPicture("top");
        pullToRefresh(us(home));
        idleFrame();
        assertTrue(find(us(home).getView(), PtrFrameLayout.class).isEnabled());
    }

    @Test
    public void albumPictureIsUploadedWithItsRemark() throws Exception {
        FragmentActivity home = gallery("13800000014");
        String member = App.getContext().token;
        shadowOf(home).clickMenuItem(R.id.photo);
        // Cancel in the photo dialog takes the camera path: TakePictureActivity with
        // PhotoUploadActivity as its target and the frame turned off.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TakePictureActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(PhotoUploadActivity.class.getName(), camera.getStringExtra(Params.TARGET));
        assertFalse(camera.getBooleanExtra(Params.SHOW_FRAME, true));

        shadowOf(home).clickMenuItem(R.id.photo);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A content URI the media store cannot resolve makes the pick fail, and only a toast
        // follows.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/404")));
        assertEquals("获取图片失败,请重试", ShadowToast.getTextOfLatestToast());

        shadowOf(home).clickMenuItem(R.id.photo);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        pick = shadowOf(home).getNextStartedActivityForResult();
        // A file URI to a 60 by 80 JPEG succeeds, and the upload screen is started next.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg(60, 80))));

        Activity upload = next();
        upload.findViewById(R.id.fav).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.remark)).setText("我们的婚礼");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor("the success dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.content) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString().startsWith("上传成功"));
        JSONObject newest = backend.getGallery().get(0);
        assertEquals("我们的婚礼", newest.getString("member_gallery_note"));
        assertEquals(member, newest.getString("member_id"));
        // The backend records the uploaded file's pixel size, 60 wide and 80 high as created
        // above.
        assertEquals(60, newest.getIntValue("width"));
        assertEquals(80, newest.getIntValue("height"));
    }
}
