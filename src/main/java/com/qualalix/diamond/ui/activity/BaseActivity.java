/*
 * Base activity that subscribes itself to the default EventBus for its whole lifetime, owns at
 * most one progress dialog, and routes every back action through an optional listener. onCreate
 * registers and onDestroy unregisters, so subclasses must call through to both.
 */
package com.qualalix.diamond.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.qualalix.diamond.event.EventNull;
import com.qualalix.diamond.widget.dialog.BaseDialog;
import com.qualalix.diamond.widget.dialog.DialogDownload;

import de.greenrobot.event.EventBus;

/**
 * 所有activity的基类
 */
public class BaseActivity extends AppCompatActivity {

    public interface OnBackListener {
        void onBack();
    }

    /**
     * When set, this replaces finish() as the back action, both for the back key and for callers
     * of backActivity.
     */
    private OnBackListener onBackListener;
    private DialogDownload progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching a dying activity. Hiding
        // the dialog here keeps it from outliving the activity's window.
        EventBus.getDefault().unregister(this);
        hideProgress();
        super.onDestroy();
    }

    /**
     * EventBus 2 refuses to register an object that has no public onEvent method. This empty
     * handler keeps registration in onCreate working for subclasses that declare none.
     */
    public void onEvent(EventNull eventNull) {

    }

    public void postEvent(Object event) {
        EventBus.getDefault().post(event);
    }

    public void showProgress() {
        showProgress(null);
    }

    public void showProgress(CharSequence text) {
        showProgress(text, null);
    }

    public void showProgress(CharSequence text, final BaseDialog.OnForceDismissListener onForceDismissListener) {
        // Dismisses any dialog already showing, so repeated calls never stack dialogs.
        hideProgress();
        progressDialog = new DialogDownload(this);
        if (text != null) {
            progressDialog.setText(text.toString());
        }
        // Cancel fires only when the user cancels, for example with the back key. hideProgress
        // dismisses without triggering it.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (onForceDismissListener != null) {
                    onForceDismissListener.onForceDismiss();
                }
            }
        });
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void setOnBackListener(OnBackListener onBackListener) {
        this.onBackListener = onBackListener;
    }

    public void backActivity() {
        if (onBackListener != null) {
            onBackListener.onBack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        backActivity();
    }
}
