/*
 * Page transformer base that applies a horizontal offset, then hands off to onTransform for the
 * subclass's effect.
 */
package com.qualalix.diamond.widget.viewpager.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 页面切换动画的基类
 */
public abstract class ABaseTransformer implements ViewPager.PageTransformer {

    protected abstract void onTransform(View view, float position);

    /**
     * false时页面不随滑动平移, 只由onTransform决定
     */
    public boolean isPagingEnabled() {
        return false;
    }

    @Override
    public void transformPage(View page, float position) {
        // -width*position cancels the pager's own slide. At width 1080 and position 0.5, the page
        // shifts by -540 px, back over the visible area.
        page.setTranslationX(isPagingEnabled() ? 0f : -page.getWidth() * position);
        onTransform(page, position);
    }
}
