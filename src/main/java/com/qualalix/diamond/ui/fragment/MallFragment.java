/*
 * Mall home screen: a banner slider of ads above a grid of brands, plus a menu item that opens the
 * join rules. refresh sends two independent POSTs. The banner request rebuilds the slider only
 * when it gets a non-empty list and ignores failure, while the brand request alone ends the
 * pull-refresh and reports errors. Tapping a brand opens RingListFragment with type 1 and the
 * brand's id and title, and tapping a slide opens ADFragment with that slide's bundle. The
 * slider's auto-cycle follows the fragment's user-visible hint.
 */
package com.qualalix.diamond.ui.fragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.qualalix.diamond.R;
import com.qualalix.diamond.entity.AD;
import com.qualalix.diamond.entity.Brand;
import com.qualalix.diamond.utils.ActivitySwitcher;
import com.qualalix.diamond.utils.CommonUtils;
import com.qualalix.diamond.utils.volley.CommonResponse;
import com.qualalix.diamond.widget.CommonViewHolder;
import com.qualalix.diamond.widget.pullrefresh.PtrGridView;
import com.qualalix.libraryvolley.VolleyHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MallFragment extends BaseFragment implements BaseSliderView.OnSliderClickListener {

    private FrameLayout sliderContainer;
    private PtrGridView gridView;

    private ListAdapter adapter;
    private SliderLayout sliderLayout;

    /**
     * Guards against double taps on the join item: it is cleared on a tap and set again 500 ms
     * later.
     */
    private boolean clickable = true;

    @Override
    protected void attachPullRefreshView(LinearLayout container) {
        // Without this, onCreateOptionsMenu is not called and the join item never appears.
        setHasOptionsMenu(true);
        View view = View.inflate(sActivity, R.layout.fragment_mall, container);

        sliderContainer = (FrameLayout) view.findViewById(R.id.slider_container);
        gridView = (PtrGridView) view.findViewById(R.id.grid_view);
        adapter = new ListAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The null check covers a null entry in the parsed brand list.
                Brand brand = (Brand) parent.getAdapter().getItem(position);
                if (brand != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 1);
                    bundle.putInt("id", brand.id);
                    bundle.putString("title", brand.title);
                    ActivitySwitcher.pushFragment(sActivity, RingListFragment.class, bundle);
                }
            }
        });
        gridView.setPtrFrameLayout(ptrFrameLayout);

    }

    @Override
    public boolean canAutoRefresh() {
        // Asks for automatic loading only before the adapter exists or while it holds no brands,
        // so an already filled grid is not reloaded.
        return adapter == null || adapter.isEmpty();
    }

    @Override
    public void refresh() {
        // The two requests run independently, and only the brand request ends the refresh
        // indicator, so the banner reply never affects the spinner.
        getBannerData();
        getBrandData();
    }

    private void getBannerData() {

        VolleyHelper.stringPost("http://www.shop.example/index.php/Home/AdvertisementData/getAdvertisementList.html",
                new CommonResponse() {
                    // A banner failure is silent; the slider keeps whatever it showed before.
                    @Override
                    public void onFailure(String errorHint) {

                    }

                    @Override
                    public void onSuccess(String result) {
                        List<AD> ads = JSON.parseArray(result, AD.class);
                        // A null or empty list leaves the existing slider in place rather than
                        // clearing it.
                        if (ads != null && !ads.isEmpty()) {
                            loadPicture(ads);
                        }
                    }
                });

    }

    private void getBrandData() {
        VolleyHelper.stringPost("http://www.shop.example/index.php/Home/ProductGetData/getProductBrand.html",
                new CommonResponse() {
                    @Override
                    public void onFailure(String errorHint) {
                        refreshComplete();
                        failure();
                        CommonUtils.showToast(errorHint);
                    }

                    @Override
                    public void onSuccess(String result) {
                        refreshComplete();
                        // If parseArray returns null, adapter.refresh keeps the old list but still
                        // runs the empty check.
                        List<Brand> brands = JSON.parseArray(result, Brand.class);
                        adapter.refresh(brands);
                    }
                });
    }

    private void loadPicture(List<AD> ads) {
        // Removes the old slider and stops its cycling before a new one replaces it, so the old
        // one does not keep advancing.
        sliderContainer.removeAllViews();
        if (sliderLayout != null) {
            sliderLayout.stopAutoCycle();
        }
        //遍历图片,设置图片的源
        sliderLayout = new SliderLayout(sActivity);
        for (AD ad : ads) {
            // An anonymous subclass hides each slide's caption area so that only the image shows.
            TextSliderView sliderView = new TextSliderView(sActivity) {
                @Override
                public View getView() {
                    View v = super.getView();
                    v.findViewById(R.id.description_layout).setVisibility(View.GONE);
                    return v;
                }
            };
            Bundle bundle = new Bundle();
            // These keys form the bundle that onSliderClick passes to ADFragment.
            bundle.putString("target", ad.link);
            bundle.putString("title", ad.description);
            sliderView.empty(R.drawable.icon_default)
                    .error(R.drawable.icon_default)
                    .image("http://www.shop.example" + ad.picture)
                    .bundle(bundle)
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(this);
            sliderLayout.addSlider(sliderView);
        }
        sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Right_Bottom);
        // Each slide stays for 4000 ms before the next one.
        sliderLayout.setDuration(4000);
        sliderLayout.setCurrentPosition(0);
        sliderLayout.startAutoCycle();
        // The slider is attached only after it is fully configured and cycling.
        sliderContainer.addView(sliderLayout);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_join, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The flag drops taps for 500 ms after a push, so a quick double tap does not push
        // JoinRuleFragment twice.
        if (clickable && item.getItemId() == R.id.join) {
            clickable = false;
            ActivitySwitcher.pushFragment(sActivity, JoinRuleFragment.class);
            // The gridView only supplies the handler for the delayed reset, which runs on the main
            // thread.
            gridView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickable = true;
                }
            }, 500);
            return true;
        } else return super.onOptionsItemSelected(item);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the first banner loads, sliderLayout is null and visibility changes do nothing.
        if (sliderLayout != null) {
            if (isVisibleToUser) {
                sliderLayout.startAutoCycle();
            } else {
                sliderLayout.stopAutoCycle();
            }
        }
    }

    @Override
    public void onSliderClick(BaseSliderView baseSliderView) {

        // The bundle is the one attached in loadPicture.
        Bundle data = baseSliderView.getBundle();
        if (data == null)
            CommonUtils.showToast("没有获取到数据!");
        else
            ActivitySwitcher.pushFragment(sActivity, ADFragment.class, data);
    }

    class ListAdapter extends BaseAdapter {
        private List<Brand> brands = new ArrayList<>();

        /**
         * A null list is ignored and the previous brands are kept; a non-null list is stored as
         * given, not copied.
         */
        public void refresh(List<Brand> brands) {
            if (brands != null) {
                this.brands = brands;
            }
            notifyDataSetChanged();
        }

        /**
         * Every data change also toggles the grid: when the list is empty the grid is hidden and
         * the base fragment's empty() is called.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (isEmpty()) {
                gridView.setVisibility(View.GONE);
                empty();
            } else {
                gridView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getCount() {
            return brands.size();
        }

        @Override
        public Brand getItem(int position) {
            return brands.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Brand brand = getItem(position);
            CommonViewHolder holder = CommonViewHolder.get(sActivity, convertView, parent, R.layout.item_mall);
            ImageView icon = holder.getView(R.id.icon);
            // Two columns with three spacings subtracted: a 1080 px screen with a 10 px spacing
            // gives (1080 - 30) / 2 = 525 px.
            int width = (int) ((CommonUtils.getScreenWidth(sActivity) - getResources().getDimension(R.dimen.grid_item_space) * 3) / 2);
            // Keeps an 80:47 ratio with integer division, so a width of 525 gives 525 * 47 / 80 =
            // 308.
            int height = width * 47 / 80;
            icon.getLayoutParams().width = width;
            icon.getLayoutParams().height = height;
            // Logo paths are relative to the site host, the same as the banner pictures.
            Picasso.with(sActivity).load("http://www.shop.example" + brand.logo)
                    .placeholder(R.drawable.icon_default)
                    .error(R.drawable.icon_default)
                    .into(icon);
            TextView text = holder.getView(R.id.text);
            text.setText(brand.title);
            return holder.getConvertView();
        }
    }
}
