/*
 * Covers content with a white overlay that shows a spinning icon while loading, a tappable failure
 * text on error, and fades away on success. Callers drive it through setStatus: LOADING makes the
 * overlay opaque and visible, FAILURE swaps the spinner for the failure text, and SUCCESS fades it
 * out and hides it. A reload listener turns a tap on the failure text back into LOADING before
 * asking the caller to reload.
 */
package com.qualalix.diamond.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualalix.diamond.R;

/**
 * Loading容器组件
 */
public class LoadingWidget extends FrameLayout {
    public static final int SUCCESS = 0;
    public static final int FAILURE = 1;
    public static final int LOADING = 2;
    private View loadingView;
    private TextView loadingText;
    private ImageView loadingIcon;
    private TextView failureText;
    private Animation loadingAnimation;

    public LoadingWidget(Context context) {
        this(context, null);
    }

    public LoadingWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Zero alpha and GONE keep the overlay invisible until the first LOADING raises alpha to
        // 1.
        setAlpha(0F);
        setVisibility(GONE);
        setBackgroundColor(Color.WHITE);
        inflate(getContext(), R.layout.inc_loading_widget, this);
        loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_loading);
        loadingView = findViewById(R.id.loading_view);
        loadingIcon = (ImageView) findViewById(R.id.loading_icon);
        loadingText = (TextView) findViewById(R.id.loading_text);
        failureText = (TextView) findViewById(R.id.failure_text);
        setLoadingText("加载中...");
    }

    /**
     * A null listener is ignored, leaving any earlier click handler on the failure text in place;
     * the status switches to LOADING before onReload so the spinner already shows while the reload
     * runs.
     */
    public void setOnReloadListener(final OnReloadListener reloadListener) {
        if (reloadListener != null) {
            failureText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setStatus(LOADING);
                    reloadListener.onReload();
                }
            });
        }
    }

    public void setLoadingText(CharSequence text) {
        // An empty or null text hides the label instead of leaving a blank line under the icon.
        if (TextUtils.isEmpty(text)) {
            loadingText.setVisibility(GONE);
        } else {
            loadingText.setText(text);
            loadingText.setVisibility(VISIBLE);
        }
    }

    public void setStatus(int status) {
        switch (status) {
            case LOADING:
                animateLoadingView(true);
                toggleLoadFailure(false);
                break;
            case FAILURE:
                // FAILURE leaves the overlay's own visibility and alpha untouched and only hides
                // the spinner group, so the failure text appears over the white cover left by an
                // earlier LOADING.
                toggleLoadFailure(true);
                loadingView.setVisibility(GONE);
                break;
            case SUCCESS:
            // Any unrecognised status value is treated like SUCCESS.
            default:
                animateLoadingView(false);
                toggleLoadFailure(false);
                break;
        }
    }

    private void animateLoadingView(boolean isShow) {
        if (!isShow && getVisibility() == VISIBLE) {
            // Hiding runs only while the overlay is visible: a one-second fade to zero alpha, then
            // GONE and the icon's rotation is stopped.
            animate().alpha(0F).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setVisibility(GONE);
                    loadingIcon.clearAnimation();
                }
            });
        } else if (isShow) {
            // A zero-length animation applies full alpha at once; visibility is set in
            // onAnimationStart so the spinner restarts each time the overlay is shown.
            animate().alpha(1F).setDuration(0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    loadingIcon.startAnimation(loadingAnimation);
                    loadingView.setVisibility(VISIBLE);
                    setVisibility(VISIBLE);
                }
            });
        }
    }

    private void toggleLoadFailure(boolean isShow) {
        if (!isShow && failureText.getVisibility() == VISIBLE) {
            failureText.setVisibility(GONE);
        } else if (isShow && failureText.getVisibility() == GONE) {
            failureText.setVisibility(VISIBLE);
        }
    }

    public interface OnReloadListener {
        void onReload();
    }


}
