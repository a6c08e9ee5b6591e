/*
 * Starts activities in one of two ways: a given Activity class with optional extras, or
 * SingleFragmentActivity carrying the name of a BaseFragment subclass and its arguments for that
 * host to show.
 */
package com.qualalix.diamond.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qualalix.diamond.constant.Params;
import com.qualalix.diamond.ui.activity.SingleFragmentActivity;
import com.qualalix.diamond.ui.fragment.BaseFragment;

/**
 * 页面跳转
 */
public class ActivitySwitcher {

    /**
     * 在SingleFragmentActivity中打开fragment
     */
    public static void pushFragment(Activity activity, Class<? extends BaseFragment> clazz, Bundle arguments) {
        Intent intent = new Intent(activity, SingleFragmentActivity.class);
        // The fragment travels as its class name, so the host has to rebuild it by name through
        // reflection.
        intent.putExtra(Params.FRAGMENT_NAME, clazz.getName());
        intent.putExtra(Params.ARGUMENTS, arguments);
        activity.startActivity(intent);
    }

    public static void pushFragment(Activity activity, Class<? extends BaseFragment> clazz) {
        pushFragment(activity, clazz, null);
    }

    public static void pushDefault(Activity activity, Class<? extends Activity> clazz, Bundle extras) {
        Intent intent = new Intent(activity, clazz);
        // With null extras the activity simply starts without any.
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }
}
