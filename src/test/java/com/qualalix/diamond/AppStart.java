/*
 * Launches the launcher activity under Robolectric and waits until the home screen's featured ring
 * picture shows a bitmap and its pull-to-refresh header has closed. It then prints every visible
 * text and saves a PNG screenshot of the window. Both waits come first so the printout and the
 * picture show the settled screen.
 */
package com.qualalix.diamond;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start here, with Robolectric as its host: the launcher activity against the backend
 * stand-in; prints the home screen's texts and writes a screenshot to target/home.png.
 * Run: mvn test -Dtest=AppStart
 */
public class AppStart extends BaseAppTest {

    @Test
    public void start() throws Exception {
        Activity home = launch();
        final View screen = home.getWindow().getDecorView();
        waitFor("the featured rings", () -> {
            ViewPager rings = (ViewPager) screen.findViewById(R.id.view_pager);
            // The picture is looked up in the pager's parent, not in the pager itself, and a
            // missing pager just keeps the wait going.
            View page = rings == null ? null : ((View) rings.getParent()).findViewById(R.id.picture);
            return page != null && ((ImageView) page).getDrawable() instanceof BitmapDrawable;
        });
        final PtrFrameLayout refresh = (PtrFrameLayout) screen.findViewById(R.id.fragment_ptr_home_ptr_frame);
        // A content view top of 0 means the pull header has scrolled back out of sight.
        waitFor("the refresh header to close", () -> refresh.getContentView().getTop() == 0);
        System.out.println("== " + home.getClass().getSimpleName() + " ==");
        for (String text : texts(screen)) {
            System.out.println(text);
        }
        // The bitmap takes the decor view's laid-out size, so the screenshot covers the whole
        // window.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File file = new File("target/home.png");
        FileOutputStream out = new FileOutputStream(file);
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
