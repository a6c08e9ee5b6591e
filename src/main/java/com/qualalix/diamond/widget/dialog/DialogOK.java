/*
 * Shows the dialog_ok layout and closes it when the confirm view is tapped. The views already
 * exist because BaseDialog's constructor set the content.
 */
package com.qualalix.diamond.widget.dialog;

import android.content.Context;
import android.view.View;

import com.qualalix.diamond.R;

/**
 * 提示图片已保存到相册
 */
public class DialogOK extends BaseDialog {

    public DialogOK(Context context) {
        super(context, R.layout.dialog_ok);
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
