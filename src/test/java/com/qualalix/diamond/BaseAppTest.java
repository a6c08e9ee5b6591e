/*
 * Base for the app's Robolectric tests: it starts a BackendServer and routes plain HTTP to it as a
 * proxy, and it clears the EventBus default before each test. Its helpers launch activities, log
 * in, refresh lists and upload pictures, all driving the main looper frame by frame. Every wait
 * goes through waitFor, which calls idleFrame in a loop, so the shadow clock only moves while a
 * test waits or launches.
 */
package com.qualalix.diamond;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.qualalix.diamond.ui.fragment.BaseFragment;
import com.qualalix.diamond.utils.volley.CommonResponse;
import com.qualalix.diamond.utils.volley.MultipartRequest;
import com.qualalix.libraryvolley.VolleyHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import stub.backend.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend stand-in, which the HTTP proxy setting
 * points the app's hosts at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BaseAppTest {

    /**
     * Static and shared by the subclasses; startBackend only creates it while it is still null.
     */
    protected static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws IOException {
        // Skipped once backend is set, so the server and the proxy properties are set up a single
        // time.
        if (backend == null) {
            backend = BackendServer.start();
            // With these properties, HttpURLConnection requests go to the local server whatever
            // host they name.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(backend.getPort()));
        }
    }

    /** Each test starts with no subscriber left by an earlier test's activities. */
    @Before
    public void resetEventBus() throws Exception {
        // Nulling the field by reflection makes the next EventBus.getDefault() build a new bus.
        // Without it, activities from an earlier test would stay registered and receive this
        // test's events.
        Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The launcher activity, as the app is started. */
    protected static Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return launch(intent);
    }

    protected static <T extends Activity> T launch(Intent intent) throws Exception {
        // Robolectric idles the looper while it starts an activity, which never ends while a scroll
        // re-posts itself at the same instant: let those scrolls finish first.
        for (int i = 0; i < 300 && !idleFrame(); i++) {
        }
        // The drain loop above gives up after 300 frames, about 4.8 s of shadow time, and launches
        // anyway. The class comes from the intent's component, so the intent must name one
        // explicitly.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() runs create, start, post-create, resume and visible, so the returned activity
        // already has its views attached.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Runs the main looper, letting time pass a frame at a time, until the condition holds. (Some
     * views re-post a runnable until their scroll ends, so the clock must move between tasks.)
     */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The 15 s limit is wall-clock time, separate from the shadow clock. Each pass adds 16 ms
        // of shadow time and at least 5 ms of real time.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                // fail throws, so the loop never runs past the deadline.
                fail("timed out waiting for " + what);
            }
            idleFrame();
            Thread.sleep(5);
        }
    }

    /** Runs the tasks due now, then lets a frame's time pass; false while a task keeps re-posting itself. */
    protected static boolean idleFrame() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        int tasks = 0;
        // Capped at 500 tasks, because a task that keeps posting itself for the current instant
        // would otherwise keep the looper busy forever.
        for (; tasks < 500 && !looper.isIdle(); tasks++) {
            looper.runOneTask();
        }
        // 16 ms is about one frame at 60 fps, which makes the next delayed runnables, such as
        // scroll steps, due on the following call.
        ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        // True only when the looper went idle under the cap; a call that ran exactly 500 tasks
        // counts as busy even if the last one was final.
        return tasks < 500;
    }

    /**
     * Logs in on the login screen that the app opened last (CheckPhoneFragment): asks for a code,
     * reads it from the stand-in (there is no SMS) and confirms it. Returns the login screen.
     */
    protected static Activity login(final String phone) throws Exception {
        // next() launches the activity the app started last, which must be the phone login screen
        // for these view ids to exist.
        final Activity screen = next();
        ((EditText) screen.findViewById(R.id.phone_number)).setText(phone);
        screen.findViewById(R.id.get_code).performClick();
        // A disabled code button is taken as proof that the request went out, so backend.getCode
        // can answer for this phone.
        waitFor("the code to be sent", () -> !screen.findViewById(R.id.get_code).isEnabled());
        ((EditText) screen.findViewById(R.id.security_code)).setText(backend.getCode(phone));
        screen.findViewById(R.id.confirm).performClick();
        // The login screen finishing is the only sign of success; if it never finishes, the wait
        // fails after 15 s.
        waitFor("the login", screen::isFinishing);
        return screen;
    }

    /** Waits until the fragment's refresh, and its pull-down header, have ended. */
    protected static void waitForRefreshEnd(final BaseFragment fragment) throws Exception {
        final PtrFrameLayout frame = find(fragment.getView(), PtrFrameLayout.class);
        // All three must hold: the fragment's own flag, the PtrFrameLayout's flag, and the content
        // back at top 0 after the header animation.
        waitFor("the refresh to end", () -> !fragment.isRefreshing() && !frame.isRefreshing() && frame.getContentView().getTop() == 0);
    }

    /** Refreshes the fragment as a pull does, once any refresh under way has ended. */
    protected static void pullToRefresh(final BaseFragment fragment) throws Exception {
        // Waiting first keeps the new refresh from starting over an earlier one that has not yet
        // ended.
        waitForRefreshEnd(fragment);
        fragment.autoRefresh(true);
        final PtrFrameLayout frame = find(fragment.getView(), PtrFrameLayout.class);
        // Seeing the frame start refreshing before waiting for the end keeps the last wait from
        // passing at once, before this refresh has begun.
        waitFor("the refresh", frame::isRefreshing);
        waitForRefreshEnd(fragment);
    }

    /** Drags a finger from the bottom of the view to its top. */
    protected static void dragUp(View view) {
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // Starts 5 px above the bottom and ends at 5 px from the top, so every point stays inside
        // the view.
        float bottom = view.getHeight() - 5;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, bottom, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten even steps, 10 ms apart. For a 805 px tall view, bottom is 800 and each step
            // rises 79.5 px, reaching y 5 at step ten.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x, bottom - i * (bottom - 5) / 10, 0));
        }
        // The up event lands on the last move's point, 110 ms after the down.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, x, 5, 0));
    }

    /** A JPEG file of one colour, as a photo to upload. */
    protected static File jpeg(int width, int height) throws IOException {
        // Each call makes a new temporary file, and nothing here deletes it.
        File file = File.createTempFile("photo", ".jpg");
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(file);
        // The JPEG keeps the requested pixel size, which tests later compare with what the backend
        // recorded.
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /** Uploads a small JPEG with the app's MultipartRequest; returns the stand-in's answer. */
    protected static String upload(String url, Map<String, Object> params) throws Exception {
        File file = jpeg(40, 30);
        // A one-element array lets the anonymous callback hand its result back through a final
        // local.
        final String[] answer = new String[1];
        // The params map travels as one JSON string next to the file.
        VolleyHelper.addToRequestQueue(new MultipartRequest(url, file, new JSONObject(params).toString(), new CommonResponse() {
            @Override
            public void onSuccess(String result) {
                answer[0] = result;
            }

            @Override
            public void onFailure(String error) {
                // An error answer fails the test as soon as a looper run delivers it.
                fail(error);
            }
        }), null);
        // The callback only arrives while waitFor runs the looper; until then the answer stays
        // null and the wait goes on, up to 15 s.
        waitFor("the upload", () -> answer[0] != null);
        return answer[0];
    }

    /** Launches the activity that the app started last. */
    protected static <T extends Activity> T next() throws Exception {
        // getNextStartedActivity consumes the intent, so each started activity can be launched
        // this way only once. If no intent is pending, it returns null and launch cannot read a
        // component from it.
        return launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The first view of that class under a view. */
    protected static <T extends View> T find(View view, Class<T> type) {
        // Searches depth-first, parent before children and in child order; it returns null when
        // nothing under the view matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the visible TextViews under a view. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown needs every ancestor visible, so text under a hidden parent is left out, and
        // empty texts are dropped. Results come in depth-first order.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
