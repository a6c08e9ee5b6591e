/*
 * Turns pages like the outside of a cube: each page rotates 90 degrees per page of offset about
 * the edge it shares with the centered page.
 */
package com.qualalix.diamond.widget.viewpager.transformer;

import android.view.View;

public class CubeOutTransformer extends ABaseTransformer {
    @Override
    protected void onTransform(View view, float position) {
        view.setPivotX(position < 0f ? view.getWidth() : 0f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setRotationY(90f * position);
    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }
}
