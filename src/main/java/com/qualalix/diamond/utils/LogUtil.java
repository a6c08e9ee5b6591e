/*
 * Gates logging on App.LAUNCH_MODE, which is read on every call, so nothing is printed unless it
 * equals DEBUG.
 */
package com.qualalix.diamond.utils;

import android.util.Log;

import com.qualalix.diamond.App;

/**
 * 日志工具, 仅在DEBUG模式下输出
 */
public class LogUtil {

    public enum LaunchMode {
        DEBUG, RELEASE
    }

    private static boolean isDebug() {
        return App.LAUNCH_MODE == LaunchMode.DEBUG;
    }

    public static void e(String tag, String msg) {
        if (isDebug()) {
            Log.e(tag, msg);
        }
    }

    public static void sysout(Object msg) {
        if (isDebug()) {
            System.out.println(App.TAG + ": " + msg);
        }
    }

    public static void sysout(Class<?> clazz, Object msg) {
        // The output reads App.TAG, then the class's simple name, then the message, separated by
        // ": ".
        sysout(clazz.getSimpleName() + ": " + msg);
    }
}
