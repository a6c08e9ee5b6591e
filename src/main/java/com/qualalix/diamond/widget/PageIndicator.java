/*
 * Builds a horizontal row of radio-button page dots and checks the one for the current page;
 * because they share this RadioGroup, checking one unchecks the previous dot.
 */
package com.qualalix.diamond.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.qualalix.diamond.R;
import com.qualalix.diamond.utils.CommonUtils;

public class PageIndicator extends RadioGroup {
    public PageIndicator(Context context) {
        super(context);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(int count) {
        setOrientation(RadioGroup.HORIZONTAL);
        for (int i = 0; i < count; i++) {
            RadioButton radioButton = (RadioButton) View.inflate(getContext(), R.layout.view_indicator_radio, null);
            // Each dot is 6dp square with 3dp margins on both sides, so neighbours sit 6dp apart;
            // init appends dots without removing existing ones.
            int size = CommonUtils.dip2px(6f);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(size, size);
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            addView(radioButton, params);
        }
    }

    public void select(int curPosition) {
        // curPosition must lie between 0 and the dot count minus 1.
        RadioButton curButton = (RadioButton) getChildAt(curPosition);
        curButton.setChecked(true);
    }


}
