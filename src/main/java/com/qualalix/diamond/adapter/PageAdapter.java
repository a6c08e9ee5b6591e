/*
 * Holds a list of ready-made Views and serves them as ViewPager pages. A page's View is added to
 * the pager container when the pager asks for it and removed when the page is destroyed. Callers
 * change the list only through addItem and clear, which both notify the pager.
 */
package com.qualalix.diamond.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 以View为页面的适配器
 */
public class PageAdapter extends PagerAdapter {

    private final List<View> views = new ArrayList<>();

    public void addItem(View view) {
        views.add(view);
        notifyDataSetChanged();
    }

    public void clear() {
        views.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        int index = views.indexOf(object);
        // Returning POSITION_NONE for a View that is no longer listed makes the pager destroy that
        // page after clear(). A listed View reports its current index.
        return index < 0 ? POSITION_NONE : index;
    }
}
