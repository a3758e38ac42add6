/*
 * Drives another user's profile screen as a RecyclerView with two meaningful rows: position 0 is a
 * header with background, avatar, name, counts and a follow button, and position 1 holds a nested
 * two-column grid of that user's posts. Because getItemViewType returns the position itself,
 * onCreateViewHolder chooses the layout by position and onBindViewHolder casts the holder by
 * position. Tapping the follow label flips it at once, posts a follow or cancel-follow request
 * through Http.post2, and the callbacks set the label again on the UI thread. The context must be
 * an Activity, and the holders cast it further to TGBaseActivity and TGPostUserOtherActivity.
 */
package com.example.yeastjun.user.my.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseActivity;
import com.example.yeastjun.post.home.TGPostDetailActivity;
import com.example.yeastjun.post.home.fragment.model.TGPaginationVo;
import com.example.yeastjun.post.home.fragment.model.TGPostModel;
import com.example.yeastjun.post.home.util.HomeRecommendListAdapter;
import com.example.yeastjun.post.home.util.PostSpacesItemDecoration;
import com.example.yeastjun.user.my.TGPostUserOtherActivity;
import com.example.yeastjun.user.my.utils.model.TGUserModuleItem;
import com.example.yeastjun.utils.Http;
import com.example.yeastjun.utils.HttpCallBack;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.usermanager.TGUserManager;
import com.example.yeastjun.utils.view.CircleImgView.TGNiceImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class TGPostUserOtherAdapter  extends  RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "TGPostUserOtherAdapter";

    /**
     * With view type equal to position, ItemType1 matches position 0, ItemType2 matches position
     * 1, and any position from 2 up falls to the ItemType3/default branch.
     */
    public final static int ItemType1 = 0, ItemType2 = 1,ItemType3= 2;
    /**
     * Held by reference; getItemCount and onBindViewHolder read it directly, so callers that
     * change the list must call a notify method afterwards.
     */
    private List<TGUserModuleItem> datas;
    /**
     * Cast inside the holders to Activity, TGBaseActivity and TGPostUserOtherActivity, so a plain
     * non-activity Context throws ClassCastException there.
     */
    private Context context;
    private OnItemClickLitener mOnItemClickLitener;

    public TGPostUserOtherAdapter(List<TGUserModuleItem> datas, Context context) {
        this.datas = datas;
        this.context = context;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder; ViewHolder2 holder2;ViewHolder holder3;
        // viewType here is the adapter position, so this switch effectively picks a layout per
        // row.
        switch (viewType){
            case ItemType1:
                View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_puserother_head, parent, false);
                holder = new ViewHolder(view1);
                // Kept in a public field so code outside the adapter can reach the header views
                // after creation.
                pHeadViewHolder =holder;
                return holder;
            case ItemType2:
                View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_puserother_second, parent, false);
                holder2 = new ViewHolder2(view2);
                pProductListHolder =holder2;
                return holder2;
            case ItemType3:
            default:
                View view3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_puserother_second, parent, false);
                holder3 = new ViewHolder(view3);
                return  holder3;
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
    /**
     * Both fields are overwritten whenever a holder of that kind is created, and the header one
     * also on every bind, so they point at the most recent holder and stay null until then.
     */
    public ViewHolder pHeadViewHolder;
    public ViewHolder2 pProductListHolder;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Fetched for every position, so datas must have an entry for each index up to
        // getItemCount minus one.
        TGUserModuleItem item = datas.get(position);
        // Switching on position is equivalent to switching on view type here; positions above 1
        // fall through and are left unbound.
        switch (position){
            case 0:
                TGPostUserOtherAdapter.ViewHolder d1= (TGPostUserOtherAdapter.ViewHolder) holder;
                pHeadViewHolder =d1;
                // Stored so the holder's click listeners report the row index to
                // mOnItemClickLitener at click time.
                d1.position=position;
                d1.setModel(item);
                break;
            case 1:
                TGPostUserOtherAdapter.ViewHolder2 d2= (TGPostUserOtherAdapter.ViewHolder2) holder;
                d2.position=position;
                d2.setModel(item);
                break;
        }
    }
    @Override
    public int getItemCount() {
        return datas.size();
    }

    // Each position is its own view type
    @Override
    public int getItemViewType(int position) {
        return position;
    }
    /**
     * Inner, not static, so it reads the adapter's context and mOnItemClickLitener.
     */
    class ViewHolder2 extends RecyclerView.ViewHolder {
        RecyclerView puo_recyclerview2;
        HomeRecommendListAdapter mAdapter;
        /**
         * Shadows the adapter's datas; this list is handed to HomeRecommendListAdapter once, and
         * setModel clears and refills it in place so the nested adapter sees new posts without
         * being rebuilt.
         */
        List<TGPostModel> datas = new ArrayList<>();
        private TGUserModuleItem model;
        public int position=0;
        RelativeLayout pitem_bg;
        LinearLayout empty_bg_view;
        public ViewHolder2(final View view){
            super(view);
            puo_recyclerview2 = view.findViewById(R.id.puo_recyclerview2);
            pitem_bg = view.findViewById(R.id.pitem_bg);
            empty_bg_view = view.findViewById(R.id.empty_bg_view);

            pitem_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickLitener != null) {
                        mOnItemClickLitener.onItemClick(v, position);
                    }
                }
            });

            // Throws ClassCastException when the adapter was built with a context that is not a
            // TGBaseActivity.
            TGBaseActivity activity =((TGBaseActivity)context);
            // Two vertical columns that never scroll on their own, so vertical scrolling is left
            // to the outer list that contains this row.
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL){
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };

            puo_recyclerview2.setLayoutManager(layoutManager);
            // With no item animator, notifyDataSetChanged in setModel redraws the grid without
            // change animations.
            puo_recyclerview2.setItemAnimator(null);

            puo_recyclerview2.addItemDecoration(new PostSpacesItemDecoration(14));
            mAdapter = new HomeRecommendListAdapter(datas,14,activity);
            mAdapter.setOnItemClickLitener(new HomeRecommendListAdapter.OnItemClickLitener() {
                @Override
                public void onItemClick(View view, int position) {
                    TGPostModel item = datas.get(position);
                    Intent intent = new Intent(activity, TGPostDetailActivity.class);
                    intent.putExtra("TGPostModel", item);
                    activity.startActivity(intent);
                }
            });
            puo_recyclerview2.setAdapter(mAdapter);
        }
        /**
         * getModelsForProduct() must not return null, since ArrayList.addAll throws
         * NullPointerException on a null collection.
         */
        public void setModel(TGUserModuleItem model) {
            this.model = model;
            datas.clear();
            datas.addAll(model.getModelsForProduct());
            // The empty view is shown only when the new list has no items.
            empty_bg_view.setVisibility(datas.isEmpty() ? View.VISIBLE : View.GONE);
            mAdapter.notifyDataSetChanged();
        }
    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView puo_headBg;
        ImageView  toolbar_back, toolbar_right;
        TGNiceImageView puo_head_img;
        TextView puo_name_textview;
        TextView puo_plartformcode_textview;
        TextView puo_profile_textview;
        TextView puo_followvalue_textview,puo_fansvalue_textview,puo_likevalue_textview;
        TextView puo_followstatus_textview;
        RelativeLayout puo_postinfo_bg;
        LinearLayout pitem_bg;
        /**
         * Tracks what the follow label currently shows; setmFollowStatus unboxes it, so a null
         * value there throws NullPointerException.
         */
        Boolean mFollowStatus =false;
        public ViewHolder(final View view){
            super(view);
            puo_headBg = view.findViewById(R.id.puo_headBg);
            toolbar_back = view.findViewById(R.id.toolbar_back);
            toolbar_right = view.findViewById(R.id.toolbar_right);
            UIHelper.expendTouchArea(toolbar_back,20);

            pitem_bg = view.findViewById(R.id.pitem_bg);
            puo_head_img = view.findViewById(R.id.puo_head_img);
            puo_name_textview = view.findViewById(R.id.puo_name_textview);
            puo_plartformcode_textview = view.findViewById(R.id.puo_plartformcode_textview);
            puo_profile_textview = view.findViewById(R.id.puo_profile_textview);

            puo_followvalue_textview = view.findViewById(R.id.puo_followvalue_textview);
            puo_fansvalue_textview = view.findViewById(R.id.puo_fansvalue_textview);
            puo_likevalue_textview = view.findViewById(R.id.puo_likevalue_textview);

            puo_followstatus_textview = view.findViewById(R.id.puo_followstatus_textview);
            puo_postinfo_bg = view.findViewById(R.id.puo_postinfo_bg);
            // Drawable alpha runs 0 to 255, so 100 leaves the info background about 39 percent
            // opaque.
            puo_postinfo_bg.getBackground().setAlpha(100);

            pitem_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickLitener != null) {
                        mOnItemClickLitener.onItemClick(v, position);
                    }
                }
            });

            toolbar_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity)context).finish();
                }
            });
            toolbar_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TGPostUserOtherActivity)context).bottom_sheet.setVisibility(View.VISIBLE);
                }
            });

            puo_followstatus_textview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new state is the opposite of mFollowStatus, the state the label shows.
                    // The label changes at once, before the request returns, and
                    // the callbacks revert it on failure.
                    Boolean isFollow = !mFollowStatus;
                    setmFollowStatus(isFollow);
                    requestFollowOrUnfollow(isFollow);
                }
            });
        }
        private TGUserModuleItem model;
        public int position = 0;
        /**
         * Touches a view, so it must run on the UI thread; the network callbacks reach it only
         * through showMainThreadFollowUI.
         */
        public void setmFollowStatus(Boolean followStatus){
            this.mFollowStatus = followStatus;
            if(mFollowStatus){
                puo_followstatus_textview.setText("已关注");
            }else {
                puo_followstatus_textview.setText("关注");
            }
        }
        /**
         * Fields whose values are null are skipped, so on a recycled holder those views keep
         * whatever they showed before.
         */
        public void setModel(TGUserModuleItem model) {
            this.model = model;
            if(model.getUserModel().getHeadBgResource()!=null){
                if(model.getUserModel().getHeadBgResource().getFilepath()!=null){
                    String headBgUrl = model.getUserModel().getHeadBgResource().getFilepath();
                    // Glide's timeout is in milliseconds, so each image load waits at most one
                    // second before the placeholder stays.
                    RequestOptions options = new RequestOptions().timeout(1000);
                    Glide.with(context)
                            .load(headBgUrl)
                            .apply(options)
                            .placeholder(R.drawable.default_no_net)
                            .into(puo_headBg);
                }
            }

            String headUrl = model.getUserModel().getHeadUrl();
            if(headUrl!=null){
                RequestOptions options = new RequestOptions().timeout(1000);
                Glide.with(context)
                        .load(headUrl)
                        .apply(options)
                        .placeholder(R.drawable.default_no_net)
                        .into(puo_head_img);
            }
            if(model.getUserModel().getUsername()!=null)
                puo_name_textview.setText(model.getUserModel().getUsername());
            if(model.getUserModel().getUserExt() !=null
                    &&   model.getUserModel().getUserExt().getPlartformCode() !=null
            ){
                // Prefixes the platform code with a fixed label; it is written only when both the
                // user extension and the code exist.
                String s = "平台号:" + model.getUserModel().getUserExt().getPlartformCode();
                puo_plartformcode_textview.setText(s);
            }
            if(model.getUserModel().getUserExt() !=null
                    &&   model.getUserModel().getUserExt().getProfile() !=null
            )
                puo_profile_textview.setText(model.getUserModel().getUserExt().getProfile());
            puo_followvalue_textview.setText(String.valueOf(model.getUserModel().getFollowCount()) );
            if(model.getUserModel().getFansCount()!=null)
                puo_fansvalue_textview.setText(String.valueOf(model.getUserModel().getFansCount()) );
            if(model.getUserModel().getAllPostLikedCount()!=null)
                puo_likevalue_textview.setText(String.valueOf(model.getUserModel().getAllPostLikedCount()) );
            // Sets both the label and mFollowStatus from the server's followed flag, so the next
            // tap sends the opposite request.
            setmFollowStatus(model.getUserModel().getFollowed());
        }

        /**
         * Needs setModel to have run first, since it reads the user's service id from model. For
         * example, isFollow true posts to follow.do, false to cancelfollow.do, with the session
         * key from TGUserManager.
         */
        public void requestFollowOrUnfollow( final Boolean isFollow){
            Map<String,Object> param = new HashMap<>();
            param.put("followedUserId",model.getUserModel().getServiceId());
            param.put("sessionkey",TGUserManager.share().getSessionkey());
            String url = "user/v1/follow.do";
            if(!isFollow){
                url = "user/v1/cancelfollow.do";
            }
            Http.post2(url, null, param, null, false, new HttpCallBack() {
                @Override
                public void onFailure(Call call, IOException e, String msg, Integer responseCode) {
                    // A failed request sets the label back to the state before the tap, which is
                    // the negation of isFollow.
                    showMainThreadFollowUI(!isFollow);
                }

                @Override
                public void onResponse(Call call, Response response, Object obj, TGPaginationVo paginationVo, String success, Integer successMsg) throws IOException {
                    // A response without a parsed object counts as failure and reverts the label
                    // the same way.
                    if(obj == null){
                        Log.d(TAG, "obj is null!! ");
                        showMainThreadFollowUI(!isFollow);
                        return;
                    }

                    // The model is updated only on success, so a later rebind after a failed
                    // request still shows the server's last known state.
                    model.getUserModel().setFollowed(isFollow);
                    showMainThreadFollowUI(isFollow);
                    Log.d(TAG, "onResponse: obj="+obj);
                }
            });
        }

        /**
         * Activity.runOnUiThread runs the Runnable at once when already on the UI thread and
         * otherwise posts it, so this is callable from any thread.
         */
        public void showMainThreadFollowUI(final Boolean isFollow){
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setmFollowStatus(isFollow);
                }
            });
        }
    }
}
