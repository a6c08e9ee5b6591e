/*
 * An ImageView that applies its own Matrix. It centres the image once, then one finger drags it
 * and two fingers scale it about the point between them. The touch state is the mode, the last
 * finger position, the pinch midpoint and the last pinch distance.
 */
package com.qualalix.diamond.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 单指拖动, 双指缩放的ImageView
 */
public class ZoomImageView extends ImageView {

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    private final Matrix matrix = new Matrix();
    private final PointF last = new PointF();
    private final PointF mid = new PointF();
    private float lastDistance;
    private int mode = NONE;
    private boolean isCentered;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without the MATRIX scale type, setImageMatrix would have no effect.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        center();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        center();
    }

    /**
     * 第一次显示时居中, 之后保留用户调整的位置和大小
     */
    private void center() {
        Drawable drawable = getDrawable();
        // Centring needs both a drawable and a measured width, so whichever of setImageBitmap or
        // onSizeChanged comes second does the work. isCentered is never reset, so a later bitmap
        // keeps the current matrix. For example, an 800x600 bitmap in a 1080x1920 view is
        // translated by (140, 660).
        if (!isCentered && drawable != null && getWidth() > 0) {
            matrix.setTranslate((getWidth() - drawable.getIntrinsicWidth()) / 2f, (getHeight() - drawable.getIntrinsicHeight()) / 2f);
            setImageMatrix(matrix);
            isCentered = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastDistance = distance(event);
                // The midpoint is fixed when the second finger lands and is not updated as the
                // fingers move.
                mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                mode = ZOOM;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    last.set(event.getX(), event.getY());
                } else if (mode == ZOOM && event.getPointerCount() > 1 && lastDistance > 0) {
                    float distance = distance(event);
                    // Scaling is incremental: a spread from 200 to 250 px multiplies the current
                    // scale by 1.25. The lastDistance check prevents a division by zero.
                    matrix.postScale(distance / lastDistance, distance / lastDistance, mid.x, mid.y);
                    lastDistance = distance;
                }
                setImageMatrix(matrix);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the gesture, so a remaining finger does not drag until a
                // new down.
                mode = NONE;
                break;
        }
        return true;
    }

    private float distance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
