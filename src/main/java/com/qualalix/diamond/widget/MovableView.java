/*
 * Draws a round floating button that can be dragged anywhere inside this view and tapped to fire
 * the stored click listener. Its square bounds live in rectF, centred on the first measure and
 * rewritten by drags; onDraw paints a faint outline, a white ring, a coloured disc and an icon at
 * fixed insets from them. A tap sets isClicked, brightening one frame before a posted redraw
 * restores normal colours.
 */
package com.qualalix.diamond.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.qualalix.diamond.R;
import com.qualalix.diamond.utils.CommonUtils;

public class MovableView extends View {
    //判断单点触控
    private static final int NONE = 0;
    //判断是否移动
    private static final int DRAG = 1;
    //判断是否旋转
    private static final int ROTATE = 2;
    //判断是否缩放
    private static final int ZOOM = 2;
    //浮动窗口大小
    private static final int WIDTH = CommonUtils.dip2px(70f);
    //外框矩形
    private RectF rectF;
    //内框圆形
    private RectF resizableRectF;
    //画笔
    private Paint paint;
    //是否初始化
    private boolean isInit = true;
    //触摸事件回调
    private OnClickListener onClickListener;
    //按下时x坐标
    private float downX, downY;
    private float deltaX, deltaY;
    //默认主题色
    private int color = R.color.main_color;
    //触摸类型
    private int mode = NONE;
    //是否被点击
    private boolean isClicked;
    private Bitmap bitmap;

    public MovableView(Context context) {
        super(context);
        init();
    }

    public MovableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void changeColor(int colorId) {
        this.color = colorId;
        invalidate();
    }

    private void init() {
        resizableRectF = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_bad);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the first measure centres the button, so later layout passes keep a dragged
        // position; for a 1081-pixel width and WIDTH of 210, integer division gives left 435.
        if (isInit) {
            float left = (getMeasuredWidth() - WIDTH) / 2;
            float top = (getMeasuredHeight() - WIDTH) / 2;
            rectF = new RectF(left, top, left + WIDTH, top + WIDTH);
            isInit = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outline is drawn before drawSolid because drawSolid clears isClicked, which the
        // outline also reads.
        drawStroke(canvas, rectF);
        drawSolid(canvas);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // The listener is only stored; the framework's own click handling is bypassed and taps are
        // detected in onTouchEvent.
        this.onClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false for a press outside the button's square lets the touch go to
                // views beneath, and the rest of that gesture is not delivered here.
                if (!rectF.contains(x, y)) {
                    return false;
                }
                deltaX = x - rectF.left;
                deltaY = y - rectF.top;
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_UP:
                // A release within 5 pixels of the press on both axes counts as a tap; larger
                // moves are drags only.
                if (Math.abs(x - downX) < 5 && Math.abs(y - downY) < 5 && onClickListener != null) {
                    performClickEvent();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                updatePosition(x, y);
                break;
            default:
                break;
        }
        return true;
    }

    private boolean multiTouch(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            default:
                return true;
        }
    }

    /**
     * 绘制浮动框外框线
     */
    private void drawStroke(Canvas canvas, RectF rectF) {
        paint.setColor(getResources().getColor(color));
        paint.setAlpha(isClicked ? 200 : 50);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(rectF, 0, 360, true, paint);
    }

    /**
     * 绘制浮动框实际内容
     */
    private void drawSolid(Canvas canvas) {
        /*
            1、绘制白色外框
            2、绘制颜色区域
            3、绘制按钮图标
         */
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(isClicked ? 200 : 100);
        // Insets use integer division of WIDTH: at 210 pixels the white ring is inset 3, the
        // coloured disc 30 and the icon 42 pixels on each side.
        setResizableRectF(WIDTH / 70);
        canvas.drawArc(resizableRectF, 0, 360, true, paint);

        paint.setColor(getResources().getColor(color));
        if (isClicked) {
            paint.setAlpha(255);
            // isClicked is cleared during this draw, and the redraw posted 30 ms later paints the
            // normal alpha, giving a short flash.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            }, 30);
            isClicked = false;
        } else {
            paint.setAlpha(200);
        }
        setResizableRectF(WIDTH / 7);
        canvas.drawArc(resizableRectF, 0, 360, true, paint);

        paint.setAlpha(255);
        setResizableRectF(WIDTH / 5);
        canvas.drawBitmap(bitmap, null, resizableRectF, paint);
    }

    /**
     * 更新浮动框位置
     *
     * @param mX 手指移动坐标X
     * @param mY 手指移动坐标Y
     */
    private void updatePosition(float mX, float mY) {
        RectF old = new RectF(rectF);
        // Left and top are clamped from 0 to the view size minus WIDTH; with a 1080-pixel width
        // and WIDTH 210 the left edge stays between 0 and 870.
        rectF.left = mX - deltaX;
        if (rectF.left < 0) {
            rectF.left = 0;
        }
        if (rectF.left > getWidth() - WIDTH) {
            rectF.left = getWidth() - WIDTH;
        }
        rectF.top = mY - deltaY;
        if (rectF.top < 0) {
            rectF.top = 0;
        }
        if (rectF.top > getHeight() - WIDTH) {
            rectF.top = getHeight() - WIDTH;
        }
        rectF.right = rectF.left + WIDTH;
        rectF.bottom = rectF.top + WIDTH;
        // Invalidating the union of old and new bounds repaints the area the button left as well
        // as where it is now.
        old.union(rectF);
        Rect rect = new Rect();
        old.round(rect);
        invalidate(rect);
    }

    /**
     * 处理点击事件
     */
    private void performClickEvent() {
        isClicked = true;
        invalidate();
        onClickListener.onClick(this);
    }

    /**
     * 重新设置内部圆区域
     */
    private void setResizableRectF(int padding) {
        resizableRectF.left = rectF.left + padding;
        resizableRectF.top = rectF.top + padding;
        resizableRectF.right = rectF.right - padding;
        resizableRectF.bottom = rectF.bottom - padding;
    }
}
