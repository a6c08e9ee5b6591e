/*
 * Detail page for one ring. It reads an id, title, content and three image paths from its
 * arguments, shows the title and loads the three pictures from the shop host. The about menu item
 * passes the id, title and content on to AboutFragment, with a 500 ms guard against repeated taps.
 * The try-in button opens TakePictureActivity with TryInActivity's class name under the key
 * target.
 */
package com.qualalix.diamond.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qualalix.diamond.R;
import com.qualalix.diamond.ui.activity.TakePictureActivity;
import com.qualalix.diamond.ui.activity.TryInActivity;
import com.qualalix.diamond.utils.ActivitySwitcher;
import com.squareup.picasso.Picasso;

public class RingDetailFragment extends BaseFragment implements View.OnClickListener {

    private int id;
    private String title;
    private String content;
    private String detailPicture;
    private String detailLeft;
    private String detailRight;

    /**
     * Root view, kept so the menu handler can post the delayed reset of clickable.
     */
    private View view;

    /**
     * Cleared on an about tap and set again 500 ms later, so a double tap does not push
     * AboutFragment twice.
     */
    private boolean clickable = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        // Arguments are required: without them the fragment fails at creation instead of showing
        // empty fields.
        if (args == null) {
            throw new IllegalArgumentException("参数错误！");
        }
        // Missing keys give 0 for id and null for the strings; a null path would make the image
        // URL end in "null".
        id = args.getInt("id");
        title = args.getString("title");
        content = args.getString("content");
        detailPicture = args.getString("detailPicture");
        detailLeft = args.getString("detailLeft");
        detailRight = args.getString("detailRight");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title was read from the arguments in onCreate, which runs before onCreateView.
        setCustomTitle(title);
        view = inflater.inflate(R.layout.fragment_ring_detail, container, false);

        view.findViewById(R.id.try_in).setOnClickListener(this);
        ImageView main = (ImageView) view.findViewById(R.id.detail_picture);
        ImageView left = (ImageView) view.findViewById(R.id.detail_left);
        ImageView right = (ImageView) view.findViewById(R.id.detail_right);

        // Picture paths are relative to the host, and the default icon shows while loading and on
        // error.
        Picasso.with(sActivity).load("http://www.shop.example" + detailPicture)
                .placeholder(R.drawable.icon_default)
                .error(R.drawable.icon_default)
                .into(main);
        Picasso.with(sActivity).load("http://www.shop.example" + detailLeft)
                .placeholder(R.drawable.icon_default)
                .error(R.drawable.icon_default)
                .into(left);
        Picasso.with(sActivity).load("http://www.shop.example" + detailRight)
                .placeholder(R.drawable.icon_default)
                .error(R.drawable.icon_default)
                .into(right);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_about, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (clickable && item.getItemId() == R.id.about) {
            clickable = false;
            Bundle bundle = new Bundle();
            bundle.putInt("id", id);
            bundle.putString("title", title);
            bundle.putString("content", content);
            ActivitySwitcher.pushFragment(sActivity, AboutFragment.class, bundle);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickable = true;
                }
            }, 500);
            return true;
        } else return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.try_in) {
            Bundle bundle = new Bundle();
            // TakePictureActivity receives TryInActivity's class name under the key target.
            bundle.putString("target", TryInActivity.class.getName());
            ActivitySwitcher.pushDefault(sActivity, TakePictureActivity.class, bundle);
        }
    }
}
