/*
 * Forwards clicks to onOneClick, dropping any that arrive within 500 ms of the last forwarded one.
 */
package com.qualalix.diamond.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止重复点击
 */
public abstract class CompatOnClickListener implements View.OnClickListener {

    private static final long INTERVAL = 500;

    private long lastClickTime = -INTERVAL;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // Starting at -INTERVAL lets the first click through. Clicks at 1000 and 1300 ms fire
        // once, and a dropped click does not restart the wait.
        if (now - lastClickTime >= INTERVAL) {
            lastClickTime = now;
            onOneClick(v);
        }
    }

    public abstract void onOneClick(View v);
}
