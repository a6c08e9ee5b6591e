/*
 * Treats a null or empty App token as logged out. Opens CheckPhoneFragment in
 * SingleFragmentActivity, passing the caller-chosen target under Params.TARGET.
 */
package com.qualalix.diamond.utils;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.qualalix.diamond.App;
import com.qualalix.diamond.constant.Params;
import com.qualalix.diamond.ui.fragment.CheckPhoneFragment;

/**
 * 登录判断
 */
public class OauthHelper {

    public static boolean needLogin() {
        return TextUtils.isEmpty(App.getContext().token);
    }

    /**
     * 打开登录页, 完成或取消后向target发送登录事件
     */
    public static void showLogin(Activity activity, String target) {
        Bundle bundle = new Bundle();
        bundle.putString(Params.TARGET, target);
        ActivitySwitcher.pushFragment(activity, CheckPhoneFragment.class, bundle);
    }
}
