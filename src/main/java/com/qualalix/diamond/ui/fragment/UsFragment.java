/*
 * Shows the member gallery as a pull-to-refresh staggered grid, loaded in pages of PAGE_COUNT
 * items. An options menu lets the user upload a new photo from the album or the camera. refresh
 * fetches the first page and replaces the adapter's list, while loadMore asks for the next slice
 * after the items already held and appends it. After each load, setLoadMoreStatus keeps loading
 * more enabled only when the count is a whole multiple of the page size. Tapping a cell opens
 * UsDetailActivity, and an EventCommon naming this class triggers a full refresh.
 */
package com.qualalix.diamond.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.qualalix.diamond.R;
import com.qualalix.diamond.constant.RequestCode;
import com.qualalix.diamond.entity.Picture;
import com.qualalix.diamond.event.EventCommon;
import com.qualalix.diamond.ui.activity.PhotoUploadActivity;
import com.qualalix.diamond.ui.activity.TakePictureActivity;
import com.qualalix.diamond.ui.activity.UsDetailActivity;
import com.qualalix.diamond.utils.ActivitySwitcher;
import com.qualalix.diamond.utils.CommonUtils;
import com.qualalix.diamond.utils.ViewUtil;
import com.qualalix.diamond.utils.volley.CommonResponse;
import com.qualalix.diamond.widget.CommonViewHolder;
import com.qualalix.diamond.widget.dialog.BaseDialog;
import com.qualalix.diamond.widget.dialog.DialogConfirm;
import com.qualalix.diamond.widget.pullrefresh.PtrStaggeredGridView;
import com.qualalix.libraryvolley.VolleyHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsFragment extends BaseFragment {

    /**
     * Page size sent as "listitem"; setLoadMoreStatus also uses it to judge whether more pages may
     * exist.
     */
    private static final int PAGE_COUNT = 18;

    /**
     * 图片列表
     */
    private PtrStaggeredGridView gridView;

    /**
     * 网格适配器
     */
    private ListAdapter adapter;

    @Override
    protected void attachPullRefreshView(LinearLayout container) {
        setHasOptionsMenu(true);
        gridView = (PtrStaggeredGridView) View.inflate(sActivity, R.layout.fragment_us, null);
        gridView.setAdapter(adapter);
        // This adapter instance is the one used by refresh, loadMore, canAutoRefresh and the click
        // handler.
        adapter = new ListAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes the adapter's list directly.
                Picture picture = adapter.getItem(position);

                if (picture != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", picture.id);
                    bundle.putString("title", picture.description);
                    bundle.putString("picture_url", picture.url);
                    // isAgree decides whether the detail screen registers its back listener and
                    // later posts the reload event.
                    bundle.putBoolean("isAgree", picture.isAgree());
                    bundle.putString("time", picture.getPublishDate());
                    ActivitySwitcher.pushDefault(sActivity, UsDetailActivity.class, bundle);
                }
            }

        });
        // 设置下拉刷新视图
        gridView.setPtrFrameLayout(ptrFrameLayout);

        // 开启加载更多的功能
        gridView.setEnableLoadMore(true);
        // Reaching the end of the grid calls loadMore while loading more is enabled.
        gridView.setLoadMoreListener(new PtrStaggeredGridView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });

        // Weight 1 gives the grid the height left over after the footer added below it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        container.addView(gridView, params);
        container.addView(gridView.getFooter());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_photo, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.photo) {
            // The confirm button, labelled as the album, opens the system picker. The cancel
            // button, labelled as the camera, opens TakePictureActivity with PhotoUploadActivity
            // as target and showFrame false.
            final DialogConfirm dialogConfirm = new DialogConfirm(sActivity, "请选择上传方式", new BaseDialog.OnConfirmListener() {
                @Override
                public void onConfirm(Object data) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    // The picked image comes back to onActivityResult under FLAG_CHOOSE_IMG.
                    startActivityForResult(intent, RequestCode.FLAG_CHOOSE_IMG);
                }

                @Override
                public void onCancel() {
                    Bundle bundle = new Bundle();
                    bundle.putString("target", PhotoUploadActivity.class.getName());
                    bundle.putBoolean("showFrame", false);
                    ActivitySwitcher.pushDefault(sActivity, TakePictureActivity.class, bundle);
                }
            });
            dialogConfirm.setConfirmText("相册");
            dialogConfirm.setCancelText("拍照");
            dialogConfirm.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("unused")
    public void onEvent(EventCommon event) {
        // 刷新当前列表
        if (getClass().getSimpleName().equals(event.clazz)) {
            doRefresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 系统相册
        if (requestCode == RequestCode.FLAG_CHOOSE_IMG && resultCode == Activity.RESULT_OK && data != null) {
            String picturePath;
            Uri uri = data.getData();

            // A URI with an authority is resolved to a file path through the MediaStore DATA
            // column; one without an authority is used as a file path directly.
            if (!TextUtils.isEmpty(uri.getAuthority())) {
                Cursor query = sActivity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);

                if (null == query) {
                    CommonUtils.showToast(sActivity, "图片没找到");
                    return;
                }
                int column = query.getColumnIndex(MediaStore.Images.Media.DATA);
                // The path is null when the cursor has no rows or no DATA column, and that leads
                // to the failure toast below.
                picturePath = query.moveToFirst() && column >= 0 ? query.getString(column) : null;
                query.close();
            } else {
                picturePath = uri.getPath();
            }

            if (!TextUtils.isEmpty(picturePath)) {
                Bundle bundle = new Bundle();
                bundle.putString("picture_url", picturePath);
                // The local path goes to PhotoUploadActivity together with "extra" set to true.
                bundle.putBoolean("extra", true);
                ActivitySwitcher.pushDefault(sActivity, PhotoUploadActivity.class, bundle);
            } else {
                CommonUtils.showToast("获取图片失败,请重试");
            }
        }
    }

    @Override
    public boolean canAutoRefresh() {
        // An automatic refresh is allowed only before the adapter exists or while it holds
        // nothing.
        return adapter == null || adapter.isEmpty();
    }

    @Override
    public void refresh() {
        Map<String, Object> params = new HashMap<>();
        // startitem counts from 1, so the first request asks for items 1 to 18.
        params.put("startitem", 1);
        params.put("listitem", PAGE_COUNT);

        VolleyHelper.formPost("http://www.shop.example/index.php/Home/MemberGetData/getMemberGallery.html", params, new CommonResponse() {
            @Override
            public void onFailure(String errorHint) {
                UsFragment.this.refreshComplete();
                UsFragment.this.failure();
                CommonUtils.showToast(errorHint);
            }

            @Override
            public void onSuccess(String result) {
                UsFragment.this.refreshComplete();
                List<Picture> pictures = JSON.parseArray(result, Picture.class);
                // A null parse keeps the old list, because ListAdapter.refresh ignores null, but
                // the grid is still notified.
                adapter.refresh(pictures);
                setLoadMoreStatus();
            }

        });

    }

    private void loadMore() {
        Map<String, Object> params = new HashMap<>();
        // The next slice starts after what is held: with 18 items the request asks for 18 items
        // starting at 19.
        params.put("startitem", adapter.getCount() + 1);
        params.put("listitem", PAGE_COUNT);

        VolleyHelper.formPost("http://www.shop.example/index.php/Home/MemberGetData/getMemberGallery.html", params, new CommonResponse() {
            @Override
            public void onFailure(String errorHint) {
                // On failure the footer is stopped with false and the adapter is left untouched;
                // on success it is stopped with true.
                gridView.stopLoadMore(false);
                CommonUtils.showToast(errorHint);
            }

            @Override
            public void onSuccess(String result) {
                gridView.stopLoadMore(true);
                List<Picture> pictures = JSON.parseArray(result, Picture.class);
                adapter.loadMore(pictures);
                setLoadMoreStatus();
            }

        });

    }

    private void setLoadMoreStatus() {
        // For example, 36 items gives 36 % 18 == 0, so loading more stays on, while 40 turns it
        // off. An empty adapter also gives 0 and leaves it on.
        gridView.setEnableLoadMore(adapter.getCount() % PAGE_COUNT == 0);
    }


    /**
     * Adapts the Picture list to the grid, and its notifyDataSetChanged override also switches
     * between the grid and the no-data view on every change.
     */
    class ListAdapter extends BaseAdapter {
        private List<Picture> pictures;

        public ListAdapter() {
            pictures = new ArrayList<>();
        }

        /**
         * 刷新数据
         */
        public void refresh(List<Picture> pictures) {
            if (pictures != null) {
                // The parsed list itself becomes the adapter's list, and later loadMore calls
                // append to it.
                this.pictures = pictures;
            }
            notifyDataSetChanged();
        }

        public void loadMore(List<Picture> data) {
            if (data != null) {
                this.pictures.addAll(data);
            }
            notifyDataSetChanged();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // When empty, the grid is hidden and noData is shown; otherwise the grid is made
            // visible again.
            if (isEmpty()) {
                gridView.setVisibility(View.GONE);
                noData("没有数据!");
            } else {
                gridView.setVisibility(View.VISIBLE);
            }
        }

        public List<Picture> getData() {
            return pictures;
        }

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public Picture getItem(int position) {
            return pictures.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Picture picture = getItem(position);
            // CommonViewHolder is used to get the cell view for layout item_us, and getConvertView
            // returns it at the end.
            CommonViewHolder holder = CommonViewHolder.get(sActivity, convertView, parent, R.layout.item_us);
            ImageView icon = holder.getView(R.id.icon);

            // 按屏幕宽度计算图片尺寸
            int width = (CommonUtils.getScreenWidth(sActivity) - (int) getResources().getDimension(R.dimen.grid_item_space) * 3) / 2;
            icon.getLayoutParams().width = width;
            // The height keeps the image's aspect ratio with integer maths: a 600×900 picture at
            // width 522 gets 900 * 522 / 600 = 783 px. The size is set before Picasso loads, so
            // the cell holds its height while the image arrives.
            icon.getLayoutParams().height = picture.height * width / picture.width;
            Picasso.with(sActivity).load("http://www.shop.example/" + picture.thumbnail).placeholder(R.drawable.icon_default)
                    .error(R.drawable.icon_default).into(icon);

            TextView title = holder.getView(R.id.title);
            title.setText(picture.description);

            TextView agree = holder.getView(R.id.agree);
            // Uses the filled icon when the picture is liked and the outline icon otherwise, drawn
            // at the start side before the like count.
            ViewUtil.setTVDrawable(sActivity, agree, picture.isAgree() ? R.drawable.icon_agree_small_c
                    : R.drawable.icon_agree_small, Gravity.START);
            agree.setText(String.valueOf(picture.praiseCount));
            return holder.getConvertView();
        }
    }

}
