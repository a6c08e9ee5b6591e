/*
 * Handles the back key for an activity. The first press shows a toast, and a second press within
 * two seconds finishes the activity.
 */
package com.qualalix.diamond.utils;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;

/**
 * 再按一次退出
 */
public class DoubleClickExitHelper {

    private static final long INTERVAL = 2000;

    private final Activity mActivity;
    private long lastBackTime = -INTERVAL;

    public DoubleClickExitHelper(Activity activity) {
        mActivity = activity;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        long now = SystemClock.elapsedRealtime();
        // A back press at 5000 ms shows the toast, and one at 6500 ms (1500 < 2000) finishes the
        // activity. Other keys return false, so the caller still handles them.
        if (now - lastBackTime < INTERVAL) {
            mActivity.finish();
        } else {
            lastBackTime = now;
            CommonUtils.showToast(mActivity, "再按一次退出程序");
        }
        return true;
    }
}
