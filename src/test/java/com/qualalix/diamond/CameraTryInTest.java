/*
 * Drives the camera and try-in screens. A shutter tap on TakePictureActivity saves a JPEG and
 * opens the activity named by Params.TARGET. The resulting TryInActivity is checked for opening
 * while offline, for carat choices that scale the diamond, for dragging the ring, and for the
 * favourite, share and other actions with and without login. takePicture and tryIn chain these
 * screens, and tryIn loads the home screen's featured rings before the picture is taken.
 */
package com.qualalix.diamond;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.qualalix.diamond.constant.Params;
import com.qualalix.diamond.ui.activity.HomeActivity;
import com.qualalix.diamond.ui.activity.TakePictureActivity;
import com.qualalix.diamond.ui.activity.TryInActivity;
import com.qualalix.diamond.ui.fragment.BaseFragment;
import com.qualalix.diamond.widget.WidgetNoData;
import com.qualalix.diamond.widget.ZoomImageView;
import com.qualalix.diamond.widget.dialog.DialogOK;
import com.qualalix.diamond.widget.dialog.DialogShare;
import com.qualalix.diamond.widget.viewpager.PullRefreshViewPager;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CameraTryInTest extends BaseAppTest {

    private static void tap(View view, float x, float y) {
        // Down and up at one point, 50 ms apart and with no move, so the view sees a tap rather
        // than a drag.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Takes a picture with the shutter of the camera screen opened for that target; returns the intent it opens. */
    private static Intent takePicture(String target) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TakePictureActivity.class).putExtra(Params.TARGET, target);
        Activity camera = launch(intent);
        // One frame lays out the camera screen, so the shutter has a size before its centre is
        // computed.
        idleFrame();
        View shutter = camera.findViewById(R.id.shutter);
        tap(shutter, shutter.getWidth() / 2f, shutter.getHeight() / 2f);
        idleFrame();
        assertTrue(camera.isFinishing());
        // The started intent is read from the application, which consumes it, so callers get it
        // only through this return value.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void shutterSavesAJpegAndOpensTheTarget() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TakePictureActivity.class).putExtra(Params.TARGET, TryInActivity.class.getName());
        // For this target the camera screen shows the view with id frame.
        assertEquals(View.VISIBLE, launch(intent).findViewById(R.id.frame).getVisibility());

        Intent next = takePicture(TryInActivity.class.getName());
        assertEquals(TryInActivity.class.getName(), next.getComponent().getClassName());
        File picture = new File(next.getStringExtra(Params.PICTURE_URL));
        // Only the parent directory's name is checked, not the full path.
        assertEquals("diamond", picture.getParentFile().getName());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only bounds are decoded, so no bitmap is built; the type and size come from the file's
        // header.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picture.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        // The saved picture fits within 1280 by 960, and a width above zero also shows that the
        // file decoded.
        assertTrue(options.outWidth <= 1280 && options.outHeight <= 960 && options.outWidth > 0);
    }

    /**
     * The try-in screen for a picture, with the featured ring that the home screen shows. Its images are fetched
     * anew, and a garbage collection runs while they load.
     */
    private static TryInActivity tryIn() throws Exception {
        final Activity home = launch();
        waitFor("featured rings", () -> find(home.getWindow().getDecorView(), PullRefreshViewPager.class).getAdapter().getCount() == 2);
        // Dropping both images from Picasso's cache makes the try-in screen fetch the ring and its
        // diamond over HTTP again.
        Picasso.with(home).invalidate("http://www.shop.example/Uploads/catalogue/try.png");
        Picasso.with(home).invalidate("http://www.shop.example/Uploads/catalogue/diamond.png");
        final TryInActivity tryIn = launch(takePicture(TryInActivity.class.getName()));
        // The collection runs while those loads are in flight, and the wait below still needs both
        // images to arrive.
        System.gc();
        waitFor("the ring and its diamond", () -> ((ImageView) tryIn.findViewById(R.id.zuan)).getDrawable() != null
                && ((ImageView) tryIn.findViewById(R.id.tuo)).getDrawable() != null);
        return tryIn;
    }

    @Test
    public void tryInOpensWhileTheFeaturedRingsHaveNotLoaded() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network followed by the connectivity broadcast puts the app offline before
        // the home screen starts.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Fragment 0 of the home activity is the featured list; it must reach its failure state
        // and end its refresh before the camera runs.
        final BaseFragment featured = (BaseFragment) ((FragmentActivity) launch()).getSupportFragmentManager().getFragments().get(0);
        waitFor("the failure state", () -> find(featured.getView(), WidgetNoData.class).isShown());
        waitForRefreshEnd(featured);
        launch(takePicture(TryInActivity.class.getName()));
        // Any EventBus log at ERROR level fails the test, with that log's message as the assertion
        // text.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(EventBus.TAG)) {
            assertNotEquals(item.msg, Log.ERROR, item.type);
        }
    }

    @Test
    public void caratFilterScalesTheDiamondAndTheRingMoves() throws Exception {
        TryInActivity tryIn = tryIn();
        TextView filter = (TextView) tryIn.findViewById(R.id.filter);
        View diamond = tryIn.findViewById(R.id.zuan);
        // The screen opens on the first carat choice with the diamond at half scale, and choosing
        // the third of three choices brings it to full scale.
        assertEquals("0.3克拉", filter.getText().toString());
        assertEquals(0.5f, diamond.getScaleX(), 0.001f);

        filter.performClick();
        // The carat choices are the content view of the latest popup window, a RadioGroup.
        RadioGroup carats = (RadioGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(3, carats.getChildCount());
        ((RadioButton) carats.getChildAt(2)).setChecked(true);
        assertEquals("1.0克拉", filter.getText().toString());
        assertEquals(1.0f, diamond.getScaleX(), 0.001f);

        ZoomImageView ring = (ZoomImageView) tryIn.findViewById(R.id.image_view);
        // One frame lets the ring's image arrive before its matrix is read.
        idleFrame();
        assertNotNull(ring.getDrawable());
        float[] before = new float[9];
        ring.getImageMatrix().getValues(before);
        dragUp(ring);
        float[] after = new float[9];
        ring.getImageMatrix().getValues(after);
        // A smaller Y translation after the upward drag shows that the ring image moved with the
        // finger.
        assertTrue(after[Matrix.MTRANS_Y] < before[Matrix.MTRANS_Y]);
    }

    @Test
    public void favAsksForLoginSavesToTheAlbumWhenAbandonedAndUploadsOnceLoggedIn() throws Exception {
        final TryInActivity tryIn = tryIn();
        // While logged out, favouriting opens the login screen. Backing out of it leaves a
        // DialogOK and saves one picture to the public Pictures directory.
        tryIn.findViewById(R.id.fav).performClick();
        Activity login = next();
        login.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogOK);
        File[] album = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        // Exactly one file is expected, so the directory must start empty for this test.
        assertEquals(1, album.length);

        tryIn.findViewById(R.id.fav).performClick();
        // The second tap opens login again; login() completes it, and the favourite is then
        // uploaded for that member.
        login("13800000015");
        // The token holds the member id as a decimal string, which the backend lookups are keyed
        // on.
        final int member = Integer.parseInt(App.getContext().token);
        waitFor("the favourite", () -> backend.getFavourites(member).size() == 1);
        assertEquals(1, backend.getFavourites(member).get(0).getIntValue("id"));
        waitFor("the confirmation", () -> ShadowDialog.getLatestDialog().findViewById(R.id.content) != null
                && "收藏成功，是否查看？".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString()));

        tryIn.findViewById(R.id.share).performClick();
        waitFor("the share panel", () -> ShadowDialog.getLatestDialog() instanceof DialogShare);
        // Sharing uploads the picture as a favourite too, so the count has gone from one to two by
        // the time the panel shows.
        assertEquals(2, backend.getFavourites(member).size());

        tryIn.findViewById(R.id.other).performClick();
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The other action opens HomeActivity with the mall tab checked and leaves the try-in
        // screen running beneath it.
        assertEquals(R.id.mall, home.getIntExtra("checkedId", 0));
        assertFalse(tryIn.isFinishing());
    }
}
