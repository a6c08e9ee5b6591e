/*
 * Instantiates a BaseFragment by class name through its public no-argument constructor and
 * attaches arguments, which may be null. Any lookup, construction or cast failure reaches the
 * caller as an Exception.
 */
package com.qualalix.diamond.utils;

import android.os.Bundle;

import com.qualalix.diamond.ui.fragment.BaseFragment;

/**
 * 按类名创建fragment
 */
public class SimpleFactory {

    public static BaseFragment createFragment(String fragmentName, Bundle arguments) throws Exception {
        BaseFragment fragment = (BaseFragment) Class.forName(fragmentName).newInstance();
        fragment.setArguments(arguments);
        return fragment;
    }
}
