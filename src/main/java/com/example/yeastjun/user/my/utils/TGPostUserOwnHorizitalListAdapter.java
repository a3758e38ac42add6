/*
 * Renders each page of the profile's bottom row: every TGPostListItem becomes one page showing a
 * two-column vertical grid of its post models, or an empty placeholder when it has none. The outer
 * holder fills this adapter's list and notifies it; each page holder then copies its item's posts
 * into its own list and refreshes a TGUserPostListAdapter over that list. Tapping a post opens
 * TGPostDetailActivity with that post as an extra.
 */
package com.example.yeastjun.user.my.utils;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseActivity;
import com.example.yeastjun.base.TGBaseModel;
import com.example.yeastjun.post.home.TGPostDetailActivity;
import com.example.yeastjun.post.home.fragment.model.TGPostModel;
import com.example.yeastjun.post.home.util.HomeRecommendListAdapter;
import com.example.yeastjun.post.home.util.PostSpacesItemDecoration;
import com.example.yeastjun.user.my.utils.model.TGPostListItem;

import java.util.ArrayList;
import java.util.List;

public class TGPostUserOwnHorizitalListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    public static final int ItemType1 = 0;
    public static final int ItemType2 = 1;
    public static final int ItemTypeDefaultEmpty = 99;

    private List<TGPostListItem> datas;
    private Context context;

    //----------  监听回调 -----------------
    private OnItemClickLitener mOnItemClickLitener;

    public interface OnItemClickLitener{
        void onItemClick(View view, int position);    }

    public TGPostUserOwnHorizitalListAdapter(List<TGPostListItem> datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        TGPostListItem model = datas.get(position);
        return ItemType1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        switch (viewType) {
            case ItemType1: //帖子model
                View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_puserown_second2, parent, false);
                return  new ViewHolder(view1);


            case ItemTypeDefaultEmpty: //空壳，
                View view5 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_default_empty, parent, false);
                return new DefaultEmptyViewHolder(view5);


            default: //空壳，防止解析异常
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_detail, parent, false);
                return new ViewHolder(view);

        }
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Only ItemType1 holders receive their model; the placeholder holder is bound without
        // data.
        TGPostListItem model = datas.get(position);
        switch (holder.getItemViewType()) {
            case ItemType1:
                ViewHolder pViewHolder = (ViewHolder) holder;
                pViewHolder.position = position;
                pViewHolder.setModel(model);
                break;
            case ItemTypeDefaultEmpty:
                DefaultEmptyViewHolder pViewHolder2 = (DefaultEmptyViewHolder) holder;

                break;
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }


    /**
     * One page: its own datas list feeds TGUserPostListAdapter, and the value 14 goes to both the
     * item decoration and the adapter for spacing.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public TGPostListItem model;
        Integer position;
        List<TGPostModel> datas = new ArrayList<>();
        RelativeLayout item_layout;
        RecyclerView puo_recyclerview2; //分页列表
        LinearLayout empty_bg_view;

        TGUserPostListAdapter mAdapter;


        public ViewHolder(View view) {
            super(view);

            item_layout = (RelativeLayout) view.findViewById(R.id.item_layout);
            puo_recyclerview2 = (RecyclerView) view.findViewById(R.id.puo_recyclerview2); //分页列表
            empty_bg_view  = (LinearLayout) view.findViewById(R.id.empty_bg_view);


            // Requires the adapter's Context to be a TGBaseActivity, which is used to start the
            // detail screen.
            TGBaseActivity activity = (TGBaseActivity) context;
            // Vertical scrolling is disabled, so the grid never scrolls on its own.
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL) {
                @Override
                public boolean canScrollVertically() {
                    return false;// 禁止RecyclerView滚动
                }

            };
            puo_recyclerview2.setLayoutManager(layoutManager);
            puo_recyclerview2.setItemAnimator(null);//清除刷新闪烁动画
            PostSpacesItemDecoration decoration = new PostSpacesItemDecoration(14);
            puo_recyclerview2.addItemDecoration(decoration);

            mAdapter = new TGUserPostListAdapter(datas, 14, activity);//左右边距 14
            // The click position indexes this holder's datas, the same list the adapter was built
            // with, so it matches what setModel loaded last.
            mAdapter.setOnItemClickLitener(new HomeRecommendListAdapter.OnItemClickLitener() {
                @Override
                public void onItemClick(View view, int position) {


                    TGPostModel model = datas.get(position);
                    Intent intent = new Intent(activity, TGPostDetailActivity.class);
                    intent.putExtra("TGPostModel", model);
                    activity.startActivity(intent);
                }
            });
            puo_recyclerview2.setAdapter(mAdapter);
        }

        /**
         * Copies the item's post models into the page list, so getPostModels() must not be null,
         * since addAll(null) throws; an empty list shows empty_bg_view, e.g. no collected posts
         * leaves the grid empty with the placeholder visible.
         */
        public void setModel(TGPostListItem model) {

            this.model = model;

            datas.clear();
            datas.addAll(model.getPostModels());

            if(datas.size() == 0){
                empty_bg_view.setVisibility(View.VISIBLE);
            }else{
                empty_bg_view.setVisibility(View.GONE);
            }

            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Placeholder page with an image and a title; setModel only stores the model, and
     * onBindViewHolder never calls it.
     */
    class DefaultEmptyViewHolder extends RecyclerView.ViewHolder {

        private TGBaseModel model;
        /**
         * 占位符
         */

        ImageView empty_imageview;

        TextView empty_title_textview;

        public DefaultEmptyViewHolder(View view) {
            super(view);
            empty_imageview = (ImageView) view.findViewById(R.id.empty_imageview);
            empty_title_textview = (TextView) view.findViewById(R.id.empty_title_textview);
        }


        public void setModel(TGBaseModel model) {
            this.model = model;
        }
    }
}
