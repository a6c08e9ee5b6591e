/*
 * Home screen with four fragments in a ViewPager, switched by a RadioGroup tab bar whose buttons
 * carry their page index as a string tag. Checking a tab shows its page through selectItem, except
 * that pages 2 and 3 start login while OauthHelper.needLogin is true. The login result comes back
 * as an EventCommon in onEvent, which then shows the page or rechecks the tab saved in the
 * RadioGroup tag. onNewIntent lets other screens return here with a tab to select.
 */
package com.qualalix.diamond.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.qualalix.diamond.R;
import com.qualalix.diamond.adapter.ViewPagerAdapter;
import com.qualalix.diamond.event.EventCommon;
import com.qualalix.diamond.event.EventType;
import com.qualalix.diamond.ui.fragment.BaseFragment;
import com.qualalix.diamond.ui.fragment.FavFragment;
import com.qualalix.diamond.ui.fragment.MallFragment;
import com.qualalix.diamond.ui.fragment.RingListFragment;
import com.qualalix.diamond.ui.fragment.UsFragment;
import com.qualalix.diamond.utils.DoubleClickExitHelper;
import com.qualalix.diamond.utils.OauthHelper;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private ViewPager viewPager;
    private RadioGroup tabBar;
    private List<BaseFragment> fragments;
    private TextView textView;
    private DoubleClickExitHelper doubleClickExitHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        doubleClickExitHelper = new DoubleClickExitHelper(this);

        //初始化布局视图
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {//多次跳转中间Activity 此处作为终点
        super.onNewIntent(intent);

        Bundle extra = intent.getExtras();
        // Missing keys read as 0 and false.
        int checkedId = extra.getInt("checkedId");
        boolean noRefresh = extra.getBoolean("noRefresh");

        // Checking the already checked tab would not fire onCheckedChanged, so the current page is
        // refreshed directly. noRefresh matters only on this path; a tab change goes through
        // selectItem, which calls autoRefresh() with no argument.
        if (tabBar.getCheckedRadioButtonId() == checkedId) {
            fragments.get(viewPager.getCurrentItem()).autoRefresh(!noRefresh);
        } else {
            tabBar.check(checkedId);
        }

    }

    private void initView() {
        //ToolBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);
        if (null != getSupportActionBar()) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        textView = (TextView) toolbar.findViewById(R.id.custom_title);

        //Fragments
        fragments = new ArrayList<>();
        fragments.add(new RingListFragment());
        fragments.add(new MallFragment());
        fragments.add(new FavFragment());
        fragments.add(new UsFragment());

        //ViewPager
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fragments));
        // With four fragments the limit is 3, so every page stays attached and keeps its state
        // across tab switches.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);

        //TabBar
        tabBar = (RadioGroup) findViewById(R.id.tab_bar);
        tabBar.setOnCheckedChangeListener(this);
        // Posted so the check runs on a later pass of the main thread, after the listener is set.
        // The check fires onCheckedChanged, which selects the focus button's page.
        tabBar.post(new Runnable() {
            @Override
            public void run() {
                ((RadioButton) tabBar.findViewById(R.id.focus)).setChecked(true);
            }
        });
    }

    public void onEvent(EventCommon event) {//login callback (cancel or success)
        if (event.clazz.equals(this.getClass().getSimpleName()) && event.type == EventType.LOGIN) {
            // Still needing login means login was cancelled or failed, so the tab saved by the
            // last selectItem is rechecked. That recheck fires onCheckedChanged and shows the
            // saved page again.
            if (OauthHelper.needLogin()) {//cancel or occurs error before success
                ((RadioButton) findViewById((Integer) tabBar.getTag())).setChecked(true);
            } else {//success
                // On success the tab that started login is still checked, so its page is shown
                // now.
                RadioButton radioButton = (RadioButton) findViewById(tabBar.getCheckedRadioButtonId());
                int position = Integer.parseInt((String) radioButton.getTag());
                String title = radioButton.getText().toString();
                selectItem(title, position);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (null != group && null != group.findViewById(checkedId)) {
            RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
            // Tags must be numeric strings matching page indexes 0 to 3; anything else makes
            // parseInt throw.
            int position = Integer.parseInt((String) radioButton.getTag());
            String title = radioButton.getText().toString();

            // Example: tapping the tab tagged "2" while logged out opens login and leaves the
            // pager on the old page, though the tab looks checked until onEvent resolves it.
            if ((position == 2 || position == 3) && OauthHelper.needLogin()) {
                OauthHelper.showLogin(this, this.getClass().getSimpleName());//需要登陆的页面先登录
            } else {
                selectItem(title, position);
            }

            invalidateOptionsMenu();//触发onCreateOptionsMenu
        }
    }

    private void selectItem(String title, int index){
        viewPager.setCurrentItem(index, false);
        fragments.get(index).autoRefresh();
        textView.setText(title);

        // Stores the int id of the tab now shown. Only this method updates it, so a login-gated
        // tab never overwrites it before login succeeds.
        tabBar.setTag(tabBar.getCheckedRadioButtonId());//用于登录取消时恢复选中
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        //捕获返回事件
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
            return doubleClickExitHelper.onKeyDown(keyCode, event);

        //返回系统处理
        return super.onKeyDown(keyCode, event);
    }
}
