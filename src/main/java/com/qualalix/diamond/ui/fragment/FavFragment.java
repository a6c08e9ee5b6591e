/*
 * Shows the member's saved items as a paged, three-column image grid with pull-to-refresh and
 * load-more. refresh fetches the first page of PAGE_COUNT items from a start index of 1, and
 * loadMore asks for the next page starting after the items already held. setLoadMoreStatus keeps
 * paging on only while the count is a whole number of pages. The inner adapter owns the list and
 * switches the grid to the no-data hint whenever the list becomes empty. Deleting, from a long
 * press or the delete button, asks for confirmation and removes the item locally only after the
 * server confirms.
 */
package com.qualalix.diamond.ui.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.qualalix.diamond.App;
import com.qualalix.diamond.R;
import com.qualalix.diamond.entity.Fav;
import com.qualalix.diamond.entity.Share;
import com.qualalix.diamond.utils.CommonUtils;
import com.qualalix.diamond.utils.volley.CommonResponse;
import com.qualalix.diamond.widget.CommonViewHolder;
import com.qualalix.diamond.widget.dialog.BaseDialog;
import com.qualalix.diamond.widget.dialog.DialogConfirm;
import com.qualalix.diamond.widget.dialog.DialogFavPhotoView;
import com.qualalix.diamond.widget.dialog.DialogShare;
import com.qualalix.diamond.widget.pullrefresh.PtrGridView;
import com.qualalix.libraryvolley.VolleyHelper;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavFragment extends BaseFragment {

    /**
     * The page size, used both as the request size and as the test for whether more pages may
     * exist.
     */
    private static final int PAGE_COUNT = 18;
    private PtrGridView gridView;
    private ListAdapter adapter;

    @Override
    protected void attachPullRefreshView(LinearLayout container) {
        gridView = new PtrGridView(sActivity);
        int space = CommonUtils.dip2px(1);
        gridView.setHorizontalSpacing(space);
        gridView.setPadding(space, 0, space, 0);
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setNumColumns(3);
        adapter = new ListAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The viewer gets the adapter's live list and the tapped position, so it shows the
                // same items in the same order.
                new DialogFavPhotoView(sActivity, adapter.getData(), position).show();
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The item is taken when the press happens. Returning true consumes the long
                // press, so the normal tap viewer does not open as well.
                final Fav fav = adapter.getItem(position);
                new DialogConfirm(sActivity, "是否确认删除", new BaseDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm(Object data) {
                        deleteFav(fav);
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
                return true;
            }
        });

        gridView.setPtrFrameLayout(ptrFrameLayout);
        gridView.setEnableLoadMore(true);
        gridView.setLoadMoreListener(new PtrGridView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });

        // Weight 1 lets the grid take the free height, so the load-more footer added after it
        // stays at the bottom.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        container.addView(gridView, params);
        container.addView(gridView.getFooter());
    }

    @Override
    public boolean canAutoRefresh() {
        // An automatic reload happens only while nothing is shown, so network-change events don't
        // reset a list that is already loaded.
        return adapter == null || adapter.isEmpty();
    }

    @Override
    public void refresh() {
        Map<String, Object> params = new HashMap<>();
        params.put("member_id", App.getContext().token);
        // The start index is 1-based, and a refresh always asks for the first page.
        params.put("startitem", 1);
        params.put("listitem", PAGE_COUNT);

        VolleyHelper.formPost("http://www.jewelry-mall.example/index.php/Home/MemberGetData/getMemberCollect.html", params, new CommonResponse() {
            @Override
            public void onFailure(String errorHint) {
                refreshComplete();
                failure();
                CommonUtils.showToast(errorHint);
            }

            @Override
            public void onSuccess(String result) {
                refreshComplete();
                // Replaces the whole list with the first page. A null parse result keeps the old
                // items, because adapter.refresh ignores null.
                List<Fav> favList = JSON.parseArray(result, Fav.class);
                adapter.refresh(favList);
                setLoadMoreStatus();
            }
        });
    }

    private void loadMore() {
        Map<String, Object> params = new HashMap<>();
        params.put("member_id", App.getContext().token);
        // Continues after the items already held. For example, with 18 items loaded the request
        // starts at 19 and asks for 18 more.
        params.put("startitem", adapter.getCount() + 1);
        params.put("listitem", PAGE_COUNT);
        VolleyHelper.formPost("http://www.jewelry-mall.example/index.php/Home/MemberGetData/getMemberCollect.html", params, new CommonResponse() {
            @Override
            public void onFailure(String errorHint) {
                // The argument tells the grid the load failed, and the current items are kept.
                gridView.stopLoadMore(false);
                CommonUtils.showToast(errorHint);
            }

            @Override
            public void onSuccess(String result) {
                gridView.stopLoadMore(true);
                List<Fav> favList = JSON.parseArray(result, Fav.class);
                adapter.loadMore(favList);
                setLoadMoreStatus();
            }
        });
    }

    private void setLoadMoreStatus() {
        // Only a full multiple of the page size suggests another page. For example, 36 items keep
        // load-more on, while 40 items mean the last page was short and turn it off.
        gridView.setEnableLoadMore(adapter.getCount() % PAGE_COUNT == 0);
    }

    class ListAdapter extends BaseAdapter {

        private List<Fav> favList;

        public ListAdapter() {
            favList = new ArrayList<>();
        }

        /**
         * Keeps a reference to the given list rather than copying it. Null leaves the current data
         * in place but still triggers the empty check.
         */
        public void refresh(List<Fav> favList) {
            if (favList != null) {
                this.favList = favList;
            }
            notifyDataSetChanged();
        }

        public void loadMore(List<Fav> favList) {
            if (favList != null) {
                this.favList.addAll(favList);
            }
            notifyDataSetChanged();
        }

        public void delete(Fav item) {
            // Removal goes by Fav.equals, and a missing item changes nothing.
            favList.remove(item);
            notifyDataSetChanged();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Every data change, including a delete that leaves the list empty, hides the grid and
            // shows the no-saved-items hint.
            if (isEmpty()) {
                gridView.setVisibility(View.GONE);
                noData("您还没有保存任何钻戒");
            } else {
                gridView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Returns the backing list itself, so whoever receives it sees later refreshes, appends
         * and deletes.
         */
        public List<Fav> getData(){
            return this.favList;
        }

        @Override
        public int getCount() {
            return favList.size();
        }

        @Override
        public Fav getItem(int position) {
            return favList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            final Fav fav = getItem(position);
            // CommonViewHolder reuses the recycled view when there is one. Listeners are set again
            // on each bind so they refer to the current item.
            CommonViewHolder holder = CommonViewHolder.get(sActivity, view, viewGroup, R.layout.item_fav);
            ImageView icon = holder.getView(R.id.icon);
            // A third of the screen width matches the three columns, which keeps the cells roughly
            // square.
            icon.getLayoutParams().height = CommonUtils.getScreenWidth(sActivity) / 3;
            Picasso.with(sActivity).load("http://www.jewelry-mall.example/" + fav.thumbnail).resize(100, 100).
                    centerCrop().placeholder(R.drawable.icon_default).error(R.drawable.icon_default).into(icon);
            holder.getView(R.id.share).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The share text is the product name. Both the shared page and the
                            // image are built from the item's fav_pic path.
                            Share share = new Share();
                            share.text = fav.p_name;
                            share.title = "爱韵钻石商城";
                            share.url = "http://www.jewelry-mall.example/index.php/Home/ShareView/showImg.html?url=/" + fav.fav_pic;
                            DialogShare dialogShare = new DialogShare(sActivity, JSON.toJSONString(share));
                            UMImage image = new UMImage(sActivity, "http://www.jewelry-mall.example/" + fav.fav_pic);
                            dialogShare.setImage(image);
                            dialogShare.show();
                        }
                    }

            );
            holder.getView(R.id.del).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new DialogConfirm(sActivity, "是否确认删除", new BaseDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm(Object data) {
                            deleteFav(fav);
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).show();
                }
            });
            return holder.getConvertView();
        }
    }

    private void deleteFav(final Fav item) {
        showProgress("正在删除...");
        Map<String, Object> params = new HashMap<>();
        params.put("member_id", App.getContext().token);
        // The server needs both the product id and the saved record's own id, along with the del
        // action.
        params.put("product_item_id", item.p_id);
        params.put("id", item.id);
        params.put("action", "del");

        VolleyHelper.formPost("http://www.jewelry-mall.example/index.php/Home/MemberSetData/setMemberCollect.html", params, new CommonResponse() {
            @Override
            public void onFailure(String errorHint) {
                hideProgress();
                CommonUtils.showToast(errorHint);
            }

            @Override
            public void onSuccess(String result) {
                hideProgress();
                CommonUtils.showToast("删除成功");
                // The list changes only after the server confirms, so a failed delete keeps the
                // item in the grid.
                adapter.delete(item);
            }
        });
    }
}
