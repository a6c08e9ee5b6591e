/*
 * Feeds a caller-supplied list of BaseFragment pages to a FragmentPagerAdapter. The list reference
 * is kept, not copied, so later edits take effect only after the caller notifies the adapter.
 * getItem is called only when the fragment manager has no fragment for that position yet.
 */
package com.qualalix.diamond.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.qualalix.diamond.ui.fragment.BaseFragment;

import java.util.List;

/**
 * 首页tab的fragment适配器
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private final List<BaseFragment> fragments;

    public ViewPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
