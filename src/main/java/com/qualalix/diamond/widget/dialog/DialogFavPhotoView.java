/*
 * Full-screen-width gallery dialog that pages through favourite pictures in a ViewPager and opens
 * at a given index. Each Fav gets one zoomable PhotoView, loaded by Picasso. The left and right
 * arrow views step one page at a time. Every page change runs setArrowStatus, which dims and
 * disables the arrow pointing past either end. The pager's scroll animation is set to a fixed 300
 * ms through a replaced scroller, and tapping a picture closes the dialog.
 */
package com.qualalix.diamond.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.qualalix.diamond.R;
import com.qualalix.diamond.adapter.PageAdapter;
import com.qualalix.diamond.entity.Fav;
import com.qualalix.diamond.utils.CommonUtils;
import com.qualalix.diamond.widget.viewpager.FixedSpeedScroller;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 查看收藏图片的对话框
 */
public class DialogFavPhotoView extends BaseDialog implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Field initializers run only after the BaseDialog constructor returns, so this lookup relies
     * on the layout passed to that constructor.
     */
    private ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
    private PageAdapter imageAdapter = new PageAdapter();
    private View leftArrow, rightArrow;

    public DialogFavPhotoView(Context context, List<Fav> data, int position) {
        super(context, R.layout.fragment_picture_list);

        viewPager.setAdapter(imageAdapter);
        viewPager.addOnPageChangeListener(this);
        fixedSpeed();

        leftArrow = findViewById(R.id.left_arrow);
        rightArrow = findViewById(R.id.right_arrow);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);

        for (Fav item : data) {
            addItem(item);
        }
        // ViewPager starts on page 0 and does not report onPageSelected when asked for the page it
        // already shows, so the arrows are updated directly in that case. For any other position,
        // setCurrentItem triggers onPageSelected, which updates them.
        if (viewPager.getCurrentItem() == position) {
            setArrowStatus(position);
        } else {
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    protected int dialogWidth() {
        return CommonUtils.getScreenWidth(mContext);
    }

    private void addItem(Fav item) {

        PhotoView imageView = new PhotoView(mContext);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                dismiss();
            }
        });

        // fit() resizes the image to the view's measured size, so Picasso waits for layout before
        // decoding; the default icon shows while loading and on failure.
        Picasso.with(mContext)
                .load("http://www.shop.example/" + item.fav_pic)
                .fit()
                .placeholder(R.drawable.icon_default)
                .error(R.drawable.icon_default)
                .into(imageView);

        imageAdapter.addItem(imageView);
    }

    /**
     * viewpager滚动时是有一个动画效果的，所以也可以自定义这个动画效果的时长
     */
    private void fixedSpeed() {

        try {

            // Replaces ViewPager's private scroller by reflection. If the field cannot be found or
            // set, the exception is printed and the pager keeps its own scroll speed.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);

            FixedSpeedScroller mScroller = new FixedSpeedScroller(
                    viewPager.getContext(), new DecelerateInterpolator());
            field.set(viewPager, mScroller);

            mScroller.setmDuration(300);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_arrow:
                // setArrowStatus disables the arrows at the ends, so these steps are not taken
                // from the first or last page.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                break;
            case R.id.right_arrow:
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setArrowStatus(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void alphaArrow(View view, float value) {
        // Skipping an equal alpha avoids restarting the fade on every page change.
        if (view.getAlpha() != value)
            view.animate().setDuration(300).alpha(value).start();
    }

    private void setArrowStatus(int position) {
        // With three pictures, page 0 dims only the left arrow, page 1 enables both and page 2
        // dims the right arrow. A single picture dims both.
        if (position == 0) {
            alphaArrow(leftArrow, 0.3f);
            leftArrow.setEnabled(false);

            if (imageAdapter.getCount() == 1) {
                alphaArrow(rightArrow, 0.3f);
                rightArrow.setEnabled(false);
            } else {
                alphaArrow(rightArrow, 1.0f);
                rightArrow.setEnabled(true);
            }
        } else if (position == imageAdapter.getCount() - 1) {
            alphaArrow(rightArrow, 0.3f);
            leftArrow.setEnabled(true);
            alphaArrow(leftArrow, 1.0f);
            rightArrow.setEnabled(false);
        } else {
            alphaArrow(leftArrow, 1.0f);
            leftArrow.setEnabled(true);
            alphaArrow(rightArrow, 1.0f);
            rightArrow.setEnabled(true);
        }

    }
}
