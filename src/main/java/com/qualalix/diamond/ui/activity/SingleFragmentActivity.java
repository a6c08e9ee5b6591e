/*
 * Generic host that builds one fragment by name through SimpleFactory, using the FRAGMENT_NAME and
 * ARGUMENTS extras, and adds it under content_wrapper below a custom toolbar. Any exception during
 * setup, such as absent extras, is printed and the activity finishes. Hosted code can change the
 * title, toggle the back arrow or hide the toolbar through the public methods.
 */
package com.qualalix.diamond.ui.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.qualalix.diamond.R;
import com.qualalix.diamond.constant.Params;
import com.qualalix.diamond.ui.fragment.BaseFragment;
import com.qualalix.diamond.utils.SimpleFactory;

public class SingleFragmentActivity extends BaseBackActivity {

    private TextView title;
    private View toolbarWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            //Parameters
            Bundle extras = getIntent().getExtras();
            String fragmentName = extras.getString(Params.FRAGMENT_NAME);
            Bundle arguments = extras.getBundle(Params.ARGUMENTS);

            //Layout
            setContentView(R.layout.activity_single_fragment);
            toolbarWrapper = findViewById(R.id.toolbar_wrapper);
            Toolbar toolbar = (Toolbar) findViewById(R.id.common_toolbar);
            title = (TextView) toolbar.findViewById(R.id.custom_title);
            setSupportActionBar(toolbar);

            //Toolbar
            ActionBar actionBar = getSupportActionBar();
            // The arrow icon is replaced before it is shown, and the built-in title is hidden in
            // favour of the custom_title view.
            if (null != actionBar) {
                actionBar.setHomeAsUpIndicator(R.drawable.icon_back);
                showBackButton(true);
                actionBar.setDisplayShowTitleEnabled(false);
            }

            //Fragment
            BaseFragment fragment = SimpleFactory.createFragment(fragmentName, arguments);
            // Committed without addToBackStack, so the fragment lives as long as this activity.
            getSupportFragmentManager().beginTransaction().add(R.id.content_wrapper, fragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean res;

        switch (item.getItemId()) {
            case android.R.id.home://ToolBar返回按钮
                res = true;
                // Routes the toolbar arrow through backActivity from BaseBackActivity.
                backActivity();
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }

        return res;
    }

    public void showBackButton(boolean show) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(show);
    }

    /**
     * title and toolbarWrapper are assigned in onCreate, so these setters work only after onCreate
     * has completed without failure.
     */
    public void setCustomTitle(int resId) {
        title.setText(resId);
    }

    public void setCustomTitle(CharSequence titleText) {
        title.setText(titleText);
    }

    public void enableToolbar(boolean enable) {
        toolbarWrapper.setVisibility(enable ? View.VISIBLE : View.GONE);
    }
}
