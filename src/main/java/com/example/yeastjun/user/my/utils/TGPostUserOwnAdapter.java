/*
 * Drives the own-profile list, where the item view type equals the position. Row 0 inflates a
 * header that shows the user's background, avatar, name and counters, plus two tab labels. Row 1
 * inflates a bottom row that holds a horizontally paged list with a product page and a collect
 * page. Both holders are kept in adapter fields when created, and the shared currentBottomShowType
 * records the chosen tab: a tab tap recolors the labels, informs the listener and scrolls the
 * bottom row, and a later rebind of the bottom row returns to that page. Clicks on the follow
 * block, the follow-status text and the message icon start other activities, which requires the
 * adapter's Context to be an Activity.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseActivity;
import com.example.yeastjun.message.TGPAllMessageActivity;
import com.example.yeastjun.post.home.fragment.model.TGPaginationVo;
import com.example.yeastjun.post.home.util.PostSpacesItemDecoration;
import com.example.yeastjun.user.my.TGUserFollowListActivity;
import com.example.yeastjun.user.my.TGUserInfoActivity;
import com.example.yeastjun.user.my.utils.model.TGPostListItem;
import com.example.yeastjun.user.my.utils.model.TGUserModuleItem;
import com.example.yeastjun.utils.Http;
import com.example.yeastjun.utils.HttpCallBack;
import com.example.yeastjun.utils.usermanager.TGUserManager;
import com.example.yeastjun.utils.view.CircleImgView.TGNiceImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class TGPostUserOwnAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private static final String TAG = "TGPostUserOwnAdapter- ";
    /**
     * Type values double as positions because getItemViewType returns the position: ItemType1 is
     * row 0 and ItemType2 is row 1, while row 2 (ItemType3) and any later row fall to the default
     * branches.
     */
    public static final int ItemType1 = 0;
    public static final int ItemType2 = 1;
    public static final int ItemType3 = 2;


    /**
     * Tab identifiers stored in currentBottomShowType and passed to onItemSubViewClick; they are
     * non-final statics, so reassigning one changes every comparison made against it.
     */
    public static int TagClickProducts = 1;
    public static int TagClickCollect = 2;

    private List<TGUserModuleItem> datas;
    private Context context;
    /**
     * Shared by the header's tab handlers and ViewHolder2.setModel: the header writes it on each
     * tab tap, and each bind of the bottom row reads it to scroll back to the chosen page, so the
     * choice survives a rebind.
     */
    public int currentBottomShowType = TagClickProducts;//当前展示的 底部view

    //----------  监听回调 -----------------
    private OnItemClickLitener mOnItemClickLitener;
    /**
     * onItemClick reports a tap on a row background with that holder's bound position;
     * onItemSubViewClick reports a tab tap with the header's position and TagClickProducts or
     * TagClickCollect.
     */
    public interface OnItemClickLitener{ void onItemClick(View view, int position);
        void onItemSubViewClick(int parentPosi, int subViewTag); }

    /**
     * Hold the most recently created header and bottom holders; the header's tab handlers reach
     * the bottom row's layout manager through pProductListHolder, so a tab tap relies on the
     * bottom row having been created.
     */
    public ViewHolder pHeadViewHolder;
    public ViewHolder2 pProductListHolder;

    public TGPostUserOwnAdapter(List<TGUserModuleItem> datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Position 0 always gives ItemType1 and position 1 gives ItemType2, and each new holder is
        // stored in its field here, before it is bound.
        switch (viewType) {
            case ItemType1:

                View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_puserown_head, parent, false);
                ViewHolder pViewHolder = new ViewHolder(view1);
                pHeadViewHolder = pViewHolder;
                return pViewHolder;
            case ItemType2:

                View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_puserown_bottom, parent, false);
                ViewHolder2 pViewHolder2 = new ViewHolder2(view2);
                pProductListHolder = pViewHolder2;
                return pViewHolder2;

            // Positions from 2 up get a header-class holder on item_puserother_second, which
            // onBindViewHolder never binds.
            default:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_puserother_second, parent, false);
                ViewHolder pHolder = new ViewHolder(view);
                return pHolder;
        }
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Both bound rows receive a TGUserModuleItem but read different parts of it: the header
        // uses its user model, and the bottom row uses its product and collect post lists.
        TGUserModuleItem model = datas.get(position);

        switch (holder.getItemViewType()) {
            case ItemType1:
                ViewHolder pViewHolder1 = (ViewHolder) holder;
                // position is stored before setModel so the click handlers, which read it at tap
                // time, report the current adapter position; storing the holder again keeps
                // pHeadViewHolder on the one last bound.
                pViewHolder1.position = position;
                pViewHolder1.setModel(model);
                this.pHeadViewHolder = pViewHolder1;
                break;
            case ItemType2:
                ViewHolder2 pViewHolder2 = (ViewHolder2) holder;
                pViewHolder2.position = position;
                pViewHolder2.setModel(model);

                break;

            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }


    @Override
    public int getItemViewType(int position) {
        return position;//现在 position is itemtype
    }

    /**
     * Header row holder, also used for rows past position 1. Its constructor wires every click
     * handler once, and those handlers read position and currentBottomShowType when tapped rather
     * than when bound.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TGUserModuleItem model;
        public int position = 0;
        public ImageView puo_headBg;
        LinearLayout pitem_bg;
        TGNiceImageView puo_head_img;
        TextView puo_name_textview;
        TextView puo_vip_textview;
        TextView puo_plartformcode_textview;
        TextView puo_profile_textview;
        TextView puo_followvalue_textview;
        TextView follow_title;
        TextView puo_fansvalue_textview;
        TextView puo_likevalue_textview;
        TextView puo_followstatus_textview;
        RelativeLayout puo_postinfo_bg;
        RelativeLayout pd_message_bg;
        ImageView pd_message;

        TextView text_product;//商品推广
        TextView text_collect;//收藏
        LinearLayout like_bg;
        LinearLayout fans_bg;
        LinearLayout follow_bg;

        public ViewHolder(View view) {
            super(view);
            puo_headBg = (ImageView) view.findViewById(R.id.puo_headBg);
            pitem_bg = (LinearLayout) view.findViewById(R.id.pitem_bg);
            puo_head_img = (TGNiceImageView) view.findViewById(R.id.puo_head_img);
            puo_name_textview = (TextView) view.findViewById(R.id.puo_name_textview);
            puo_vip_textview = (TextView) view.findViewById(R.id.puo_vip_textview);
            puo_plartformcode_textview = (TextView) view.findViewById(R.id.puo_plartformcode_textview);
            puo_profile_textview = (TextView) view.findViewById(R.id.puo_profile_textview);
            puo_followvalue_textview = (TextView) view.findViewById(R.id.puo_followvalue_textview);
            follow_title = (TextView) view.findViewById(R.id.follow_title);
            puo_fansvalue_textview = (TextView) view.findViewById(R.id.puo_fansvalue_textview);
            puo_likevalue_textview = (TextView) view.findViewById(R.id.puo_likevalue_textview);
            puo_followstatus_textview = (TextView) view.findViewById(R.id.puo_followstatus_textview);
            puo_postinfo_bg = (RelativeLayout) view.findViewById(R.id.puo_postinfo_bg);

            pd_message_bg = (RelativeLayout) view.findViewById(R.id.pd_message_bg);
            pd_message = (ImageView) view.findViewById(R.id.pd_message);

            text_product = (TextView) view.findViewById(R.id.text_product);
            text_collect = (TextView) view.findViewById(R.id.text_collect);
            like_bg = (LinearLayout) view.findViewById(R.id.like_bg);
            fans_bg = (LinearLayout) view.findViewById(R.id.fans_bg);
            follow_bg = (LinearLayout) view.findViewById(R.id.follow_bg);

            // An alpha of 100 out of 255 leaves the info panel background about 39% opaque (100 /
            // 255 ≈ 0.39).
            puo_postinfo_bg.getBackground().setAlpha(100);//0~255透明度值

            pitem_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickLitener != null) {
                        mOnItemClickLitener.onItemClick(v, position);
                    }
                }
            });

            // The collect tab stores the choice first so that updatebottomTitilesUI colors the
            // right label, then notifies the listener, then shows the collect page by scrolling,
            // because the bottom row cannot be swiped.
            text_collect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    currentBottomShowType = TagClickCollect;
                    updatebottomTitilesUI();

                    if (mOnItemClickLitener != null) {
                        mOnItemClickLitener.onItemSubViewClick(position, TagClickCollect);
                    }
                    // Scrolls to the adapter position equal to ListTypeCollect, which is the
                    // collect page only while that constant matches index 1, where
                    // ViewHolder2.setModel adds the collect page.
                    pProductListHolder.layoutManager.scrollToPosition(TGPostListItem.ListTypeCollect);
                }
            });

            // Mirror of the collect tab for the product page, which sits at index 0 in the bottom
            // row's list.
            text_product.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    currentBottomShowType = TagClickProducts;
                    updatebottomTitilesUI();

                    if (mOnItemClickLitener != null) {
                        mOnItemClickLitener.onItemSubViewClick(position, TagClickProducts);
                    }

                    pProductListHolder.layoutManager.scrollToPosition(TGPostListItem.ListTypeProduct);
                }
            });
            follow_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Casting requires the adapter's Context to be an Activity; any other Context
                    // throws ClassCastException on tap.
                    Intent intent = new Intent((Activity) context, TGUserFollowListActivity.class);
                    ((Activity) context).startActivity(intent);
                }
            });


            puo_followstatus_textview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent((Activity) context, TGUserInfoActivity.class);
                    ((Activity) context).startActivity(intent);
                }
            });

            pd_message_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = ((Activity) context);
                    Intent intent = new Intent(activity, TGPAllMessageActivity.class);
                    activity.startActivity(intent);

                }
            });

        }

        //更新底部的切换 显示, 切换回到我的推广
        public void updatebottomTitilesUI() {


            // Exactly one label gets the theme color, and any value other than TagClickProducts
            // highlights collect, not only TagClickCollect.
            if (currentBottomShowType == TagClickProducts) {
                text_product.setTextColor(context.getColor(R.color.TGColorTheamMain));
                text_collect.setTextColor(context.getColor(R.color.black));
            } else {
                text_collect.setTextColor(context.getColor(R.color.TGColorTheamMain));
                text_product.setTextColor(context.getColor(R.color.black));
            }

        }


        /**
         * Fills the header from model.getUserModel(). A view whose source value is null is left
         * untouched, so a recycled holder can keep the previous user's text or image there.
         */
        public void setModel(TGUserModuleItem model) {
            this.model = model;

            // With no user model the method returns before touching any view, so the header keeps
            // whatever it showed last.
            if (model.getUserModel() == null) {
                Log.d(TAG, "setModel: usermodel is null.!!");
                return;
            }

            //---1.头部背景图----------------------------------
            if (model.getUserModel().getHeadBgResource() != null && model.getUserModel().getHeadBgResource().getFilepath() != null) {
                // Glide gets a 1000 ms timeout and shows default_no_net while the image loads.
                RequestOptions options = new RequestOptions().timeout(1000);
                String headBgURL = model.getUserModel().getHeadBgResource().getFilepath();

                Glide.with(context).load(headBgURL).apply(options).placeholder(R.drawable.default_no_net).into(puo_headBg);
            }
            //-----------------------------------------------------------------------------------

            //头像
            if (model.getUserModel().getHeadUrl() != null) {
                String imgurlStr = model.getUserModel().getHeadUrl();
                RequestOptions options = new RequestOptions().timeout(1000);
                Glide.with(context).load(imgurlStr).apply(options).placeholder(R.drawable.default_no_net).into(puo_head_img);
            }

            if (model.getUserModel().getUsername() != null) {
                puo_name_textview.setText(model.getUserModel().getUsername());
            }


            // INVISIBLE rather than GONE keeps the VIP badge's space, so the surrounding layout
            // does not shift between VIP and non-VIP users.
            if (model.getUserModel().jugementIsVip()) {
                puo_vip_textview.setVisibility(View.VISIBLE);
            } else {
                puo_vip_textview.setVisibility(View.INVISIBLE);
            }


            if (model.getUserModel().getUserExt() != null) {//防止这个数据没有带回来，导致崩溃
                if (model.getUserModel().getUserExt().getPlartformCode() != null) {
                    String pcstr = "平台号:" + model.getUserModel().getUserExt().getPlartformCode();
                    puo_plartformcode_textview.setText(pcstr);
                }
            }
            if (model.getUserModel().getUserExt() != null) {
                if (model.getUserModel().getUserExt().getProfile() != null) {
                    puo_profile_textview.setText(model.getUserModel().getUserExt().getProfile());
                }
            }

            // Fans and likes are nullable Integers written only when present; the follow text set
            // just below is always replaced by the follow-count branch further down.
            Integer fansnum = model.getUserModel().getFansCount();//粉丝
            Integer allpostlikenum = model.getUserModel().getAllPostLikedCount();//赞和收藏
            puo_followvalue_textview.setText(String.valueOf(model.getUserModel().getFollowCount()));//关注的
            if (fansnum != null) {
                puo_fansvalue_textview.setText(String.valueOf(fansnum));
            }
            if (allpostlikenum != null) {
                puo_likevalue_textview.setText(String.valueOf(allpostlikenum));
            }


            //0粉丝时隐藏粉丝数据
            if (fansnum != null && fansnum == 0) {
                fans_bg.setVisibility(View.GONE);
            } else {
                fans_bg.setVisibility(View.VISIBLE);
            }


            // Zero follows turns the counter into a 14sp prompt with the title hidden, otherwise
            // the count shows at 16sp with a white title; both branches set size and visibility on
            // every bind, so a recycled view never keeps the other state.
            if (model.getUserModel().getFollowCount() == 0) {
                puo_followvalue_textview.setText("去关注");
                puo_followvalue_textview.setTextSize(14);
                follow_title.setVisibility(View.GONE);
            } else {
                puo_followvalue_textview.setText(String.valueOf(model.getUserModel().getFollowCount()));//关注的
                puo_followvalue_textview.setTextSize(16);

                follow_title.setVisibility(View.VISIBLE);
                follow_title.setText("关注");
                follow_title.setTextColor(context.getColor(R.color.white));

            }

        }

        //关注，或取消已经关注
        public void requestFollowOrUnfollow(Boolean isFollow) {
            // Sends the followed user's serviceId and the current session key; isFollow picks
            // follow.do or cancelfollow.do, and because it is unboxed, a null isFollow throws.
            Map<String, Object> postData = new HashMap<String, Object>();
            postData.put("followedUserId", model.getUserModel().getServiceId());
            postData.put("sessionkey", TGUserManager.share().getSessionkey());

            String posturl = "user/v1/follow.do";
            if (isFollow == false) {
                posturl = "user/v1/cancelfollow.do";
            }

            // A transport failure and a response with a null obj both pass the opposite of
            // isFollow to showMainThreadFollowUI; only a non-null obj passes isFollow itself.
            Http.post2(posturl, null, postData, null, false, new HttpCallBack() {
                @Override
                public void onFailure(Call call, IOException e, String error, Integer code) {
                    //返回原来状态
                    showMainThreadFollowUI(!isFollow);
                }

                @Override
                public void onResponse(Call call, Response response, Object obj, TGPaginationVo vo, String errorMessage, Integer code) throws IOException {

                    if (obj == null) {
                        Log.d(TAG, "obj is null!! ");
                        //返回原来状态
                        showMainThreadFollowUI(!isFollow);
                        return;
                    }

                    //关注成功
                    showMainThreadFollowUI(isFollow);

                    Log.d(TAG, "onResponse: obj=" + obj);

                }
            });
        }

        /**
         * Posts to the UI thread through runOnUiThread, so the adapter's Context must be an
         * Activity.
         */
        public void showMainThreadFollowUI(Boolean b) {

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }


    /**
     * Bottom row holder: a one-row horizontal staggered grid whose pages, product and collect, are
     * rendered by TGPostUserOwnHorizitalListAdapter from this holder's datas.
     */
    class ViewHolder2 extends RecyclerView.ViewHolder {

        private TGUserModuleItem model;
        List<TGPostListItem> datas = new ArrayList<>(); //推荐

        public int position = 0;
        RecyclerView recyclerview_horizital;
        RelativeLayout pitem_bg;
        StaggeredGridLayoutManager layoutManager;
        TGPostUserOwnHorizitalListAdapter mAdapter;


        public ViewHolder2(View view) {
            super(view);
            recyclerview_horizital = (RecyclerView) view.findViewById(R.id.recyclerview_horizital);
            pitem_bg = (RelativeLayout) view.findViewById(R.id.pitem_bg);

            pitem_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickLitener != null) {
                        mOnItemClickLitener.onItemClick(v, position);
                    }
                }
            });

            // The bottom row requires the adapter's Context to be a TGBaseActivity; any other
            // Context throws ClassCastException here, when the row is created.
            Activity activity = (TGBaseActivity) context;

            // Both scroll directions are disabled, so the user cannot swipe between pages; only
            // the scrollToPosition calls from setModel and the header tabs change the visible
            // page.
            layoutManager = new StaggeredGridLayoutManager(1, RecyclerView.HORIZONTAL) {
                @Override
                public boolean canScrollVertically() {
                    return false;// 禁止RecyclerView滚动
                }

                @Override
                public boolean canScrollHorizontally() {
                    return false;
                }
            };
            recyclerview_horizital.setLayoutManager(layoutManager);
            // A null item animator stops the change animation from flickering on each
            // notifyDataSetChanged.
            recyclerview_horizital.setItemAnimator(null);//清除刷新闪烁动画
            PostSpacesItemDecoration decoration = new PostSpacesItemDecoration(0);
            recyclerview_horizital.addItemDecoration(decoration);
            // The adapter gets this holder's datas list, which setModel clears and refills in
            // place before notifying.
            mAdapter = new TGPostUserOwnHorizitalListAdapter(datas, activity);
            recyclerview_horizital.setAdapter(mAdapter);
        }

        /**
         * Rebuilds both pages on every bind: index 0 is the product page and index 1 the collect
         * page, and both carry the same user model.
         */
        public void setModel(TGUserModuleItem model) {

            this.model = model;
            datas.clear();

            for (int i = 0; i < 2; i++) {
                TGPostListItem postListItem = new TGPostListItem();
                postListItem.setUserModel(model.getUserModel());
                if (i == 0) {
                    postListItem.setListType(TGPostListItem.ListTypeProduct);
                    postListItem.setPostModels(model.getModelsForProduct());
                }else if( i ==1){

                    postListItem.setListType(TGPostListItem.ListTypeCollect);
                    postListItem.setPostModels(model.getModelsForCollect());

                }
                datas.add(postListItem);
            }

            mAdapter.notifyDataSetChanged();

            // Restores the tab last chosen in the header, e.g. after a collect tap a rebind
            // scrolls to ListTypeCollect rather than showing products; any other value leaves the
            // scroll position unchanged.
            if(currentBottomShowType == TagClickProducts) {
                layoutManager.scrollToPosition(TGPostListItem.ListTypeProduct);
            }else if(currentBottomShowType == TagClickCollect){
                layoutManager.scrollToPosition(TGPostListItem.ListTypeCollect);
            }

        }
    }



}
