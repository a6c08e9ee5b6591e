/*
 * Shows a dropdown list of radio buttons built from a map and reports the chosen button to a
 * listener before closing itself. Map keys become labels with a carat suffix and values are kept
 * as each button's tag; the window is sized to the group's measured size.
 */
package com.qualalix.diamond.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.qualalix.diamond.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class PopupFilter extends PopupWindow implements RadioGroup.OnCheckedChangeListener {
    public interface OnSelectedListener {
        void onSelected(RadioButton radioButton);
    }

    private RadioGroup radioGroup;
    private LinkedHashMap<Float, Float> data;
    private OnSelectedListener onSelectedListener;

    public PopupFilter(Context context, LinkedHashMap<Float, Float> data, OnSelectedListener onSelectedListener) {
        super();
        this.data = data;
        this.onSelectedListener = onSelectedListener;
        initView(context);
        setPopupWindow();
    }

    private void initView(Context context) {
        radioGroup = new RadioGroup(context);
        radioGroup.setBackgroundResource(R.color.trans_bar_light);
        radioGroup.setOrientation(RadioGroup.VERTICAL);
        // LinkedHashMap iteration follows insertion order, so buttons appear in the order entries
        // were added.
        for (Map.Entry<Float, Float> item : data.entrySet()) {
            RadioButton radioButton = (RadioButton) View.inflate(context, R.layout.view_menu_radio, null);
            radioButton.setTag(item.getValue());
            radioButton.setText(item.getKey() + "克拉");
            radioGroup.addView(radioButton);
        }
        // The listener is attached before the first button is checked, so construction already
        // reports that default selection to onSelectedListener and calls dismiss; data must hold
        // at least one entry.
        radioGroup.setOnCheckedChangeListener(this);
        RadioButton defaultButton = (RadioButton) radioGroup.getChildAt(0);
        defaultButton.setChecked(true);

        setContentView(radioGroup);
    }

    private void setPopupWindow() {
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.PopupAnimation);
        // Measuring with unspecified specs gives the group's natural size, which becomes the
        // popup's fixed width and height.
        radioGroup.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        this.setHeight(radioGroup.getMeasuredHeight());
        this.setWidth(radioGroup.getMeasuredWidth());
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        this.update();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each change of the checked button reports it and closes the popup; tapping the button
        // already checked causes no change and leaves the popup open.
        if (group != null && onSelectedListener != null) {
            RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
            onSelectedListener.onSelected(radioButton);
            dismiss();
        }
    }
}
