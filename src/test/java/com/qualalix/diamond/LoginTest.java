/*
 * Covers the phone-number login. Choosing the favourites tab while signed out opens the phone
 * check screen with the home activity as its target. A finished login stores a positive numeric
 * token that survives re-running the application's onCreate. Bad phone numbers and a wrong code
 * are refused with toasts, and backing out of the login screen puts the tab bar back on the
 * featured tab.
 */
package com.qualalix.diamond;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.qualalix.diamond.constant.Params;
import com.qualalix.diamond.ui.fragment.CheckPhoneFragment;
import com.qualalix.diamond.utils.OauthHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends BaseAppTest {

    @Test
    public void loginFromTheFavTabSavesTheMemberAndSelectsTheTab() throws Exception {
        Activity home = launch();
        RadioGroup tabs = (RadioGroup) home.findViewById(R.id.tab_bar);
        tabs.check(R.id.fav);
        // peekNextStartedActivity reads the queued intent without removing it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(CheckPhoneFragment.class.getName(), intent.getStringExtra(Params.FRAGMENT_NAME));
        assertEquals("HomeActivity", intent.getBundleExtra(Params.ARGUMENTS).getString(Params.TARGET));

        login("13800000009");
        // The token is parsed as an integer, so a non-numeric token fails here with
        // NumberFormatException rather than a plain assertion failure.
        assertTrue(Integer.parseInt(App.getContext().token) > 0);
        assertEquals(R.id.fav, tabs.getCheckedRadioButtonId());
        assertEquals("收藏", ((TextView) home.findViewById(R.id.custom_title)).getText().toString());

        // a restart restores the saved login
        String member = App.getContext().token;
        // With the token nulled, re-running onCreate on the same application object must bring
        // back the member saved by the login.
        App.getContext().token = null;
        App.getContext().onCreate();
        assertEquals(member, App.getContext().token);
    }

    @Test
    public void phoneIsCheckedAndAWrongCodeRefused() throws Exception {
        OauthHelper.showLogin(launch(), "HomeActivity");
        Activity screen = next();
        EditText phone = (EditText) screen.findViewById(R.id.phone_number);
        screen.findViewById(R.id.get_code).performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        // This number is not empty, so it gets past the first check and is refused as malformed
        // instead.
        phone.setText("2380000000");
        screen.findViewById(R.id.get_code).performClick();
        assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());

        phone.setText("13800000010");
        final TextView getCode = (TextView) screen.findViewById(R.id.get_code);
        getCode.performClick();
        // The countdown prefix in the button text shows the code was requested, and while it runs
        // the button must be disabled.
        waitFor("the countdown", () -> getCode.getText().toString().startsWith("剩余"));
        assertFalse(getCode.isEnabled());
        ((EditText) screen.findViewById(R.id.security_code)).setText("000000".equals(backend.getCode("13800000010")) ? "111111" : "000000");
        screen.findViewById(R.id.confirm).performClick();
        waitFor("the refusal", () -> "暂时无法提供服务".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code leaves the token null and keeps the login screen open.
        assertNull(App.getContext().token);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void abandonedLoginRestoresTheTab() throws Exception {
        Activity home = launch();
        RadioGroup tabs = (RadioGroup) home.findViewById(R.id.tab_bar);
        idleFrame();
        // Checking the us tab while signed out also opens the login screen.
        tabs.check(R.id.us);
        Activity screen = next();
        // Backing out finishes the login screen and returns the tab bar to the focus tab and its
        // title, not to the tab that was tapped.
        screen.onBackPressed();
        idleFrame();
        assertTrue(screen.isFinishing());
        assertEquals(R.id.focus, tabs.getCheckedRadioButtonId());
        assertEquals("明星款", ((TextView) home.findViewById(R.id.custom_title)).getText().toString());
    }
}
