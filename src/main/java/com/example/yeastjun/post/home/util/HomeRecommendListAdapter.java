/*
 * Shows posts in a RecyclerView as cards, with a placeholder row wherever a model's data-empty
 * flag is set. getItemViewType turns each model into one of two codes, onCreateViewHolder inflates
 * the layout for that code, and onBindViewHolder passes post models to PostViewHoler.setModel.
 * setModel fills the author name and avatar, the like count and the video marker, then sizes the
 * thumbnail from the screen width, the spacing and the thumbnail's scale, and loads it with Glide
 * while a progress bar is shown. A tap on a card goes to the registered OnItemClickLitener with
 * the row position, and a tap on the avatar opens TGPostUserOtherActivity with that post's author.
 */
package com.example.yeastjun.post.home.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseModel;
import com.example.yeastjun.post.home.fragment.model.TGPostModel;
import com.example.yeastjun.user.my.TGPostUserOtherActivity;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.sql.TGResource;

import java.util.List;

public class HomeRecommendListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private static final String TAG = "HomeRecommendListAdapter- ";
    /**
     * 上下文
     */
    private Context context;

    /**
     * 网格布局的间距
     */
    private Integer space;
    /**
     * 适配器需要的数据集合
     */
    private List<TGPostModel> datas;
    /**
     * 要放回调函数中使用的监听 View 和 下标
     */
    private OnItemClickLitener mOnItemClickLitener;

    /**
     * context is used for Glide and for the screen width, and it is cast to Activity when an
     * avatar is tapped. space must not be null, because setModel multiplies it.
     */
    public HomeRecommendListAdapter(List<TGPostModel> datas,Integer space,Context context){
        this.datas = datas;
        this.space = space;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Placeholder rows still need a TGPostModel in datas, because onBindViewHolder reads every
        // entry as one.
        TGBaseModel model = datas.get(position);
        if(model.getDataEmpty())
            return ItemTypeDefaultEmpty;
        return ItemType1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Any code other than ItemTypeDefaultEmpty gets the post layout.
        switch (viewType){
            case ItemTypeDefaultEmpty:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_default_empty, parent, false);
                return new DefaultEmptyViewHolder(view);
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_recommend, parent, false);
                return new PostViewHoler(view);
        }
    }

    /**
     * item的点击回调
     * @param mOnItemClickLitener
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
    {
        // Holders read this field when a click happens, so a listener set after rows are built
        // still takes effect.
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
    public TGPostModel models;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        //赋值
        final TGPostModel model = datas.get(position);

        // Placeholder rows bind nothing, so they show only what their layout defines.
        switch (holder.getItemViewType()){
            case ItemType1:
                final PostViewHoler holer = (PostViewHoler)holder;
                // The click listener is built once per holder, so the current row must be stored
                // here on each bind for a recycled holder to report the right position.
                holer.position = position;
                holer.setModel(model);
                break;
            case ItemTypeDefaultEmpty:
                DefaultEmptyViewHolder hold = (DefaultEmptyViewHolder)holder;
                break;
            default:
                break;
        }
    }


    @Override
    public int getItemCount() {
        return datas.size();
    }



    /**
     * 网格布局中的帖子item
     */
    class PostViewHoler extends RecyclerView.ViewHolder {

        private TGPostModel model;
        private ProgressBar progressBar;
        /**
         * Read by the card click listener at click time, so it holds the last bound row, not the
         * row the holder was made for.
         */
        public int position = 0;
        public ImageView imageView;
        public TextView titleView;
        public TextView post_item_name_textview;
        public TextView like_value_textview;
        public ImageView post_item_head_imgview;
        public LinearLayout item_layout;

        public ImageView post_video_tag;

        public PostViewHoler(View view) {
            super(view);
            item_layout = view.findViewById(R.id.item_layout);
            imageView = (ImageView) view.findViewById(R.id.post_image_item);
            titleView = view.findViewById(R.id.post_title_textview);
            progressBar = view.findViewById(R.id.progressBar);
            post_item_head_imgview = view.findViewById(R.id.post_item_head_imgview);
            post_item_name_textview = view.findViewById(R.id.post_item_name_textview);
            like_value_textview = view.findViewById(R.id.like_value_textview);
            post_video_tag = view.findViewById(R.id.post_video_tag);
            // Only taps on item_layout are reported; the avatar has its own listener below.
            item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickLitener != null){
                        mOnItemClickLitener.onItemClick(v, position);
                    }
                }
            });
            post_item_head_imgview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i(TAG, "onClick: 点击头像");
                    // Starting the activity needs context to be an Activity, and the extra is the
                    // author of the post bound most recently.
                    if(context!=null){
                        Intent intent = new Intent(context, TGPostUserOtherActivity.class);
                        intent.putExtra("model",model.getUserVo());
                        ((Activity)context).startActivity(intent);
                    }
                }
            });
        }

        public void setModel(TGPostModel model) {
            this.model = model;

            // A post with no author shows the fixed name "xx".
            if( model.getUserVo()==null ){
                post_item_name_textview.setText("xx");
            }else{
                post_item_name_textview.setText(model.getUserVo().getUsername());
            }

            like_value_textview.setText(String.valueOf(model.getLikeCount()));

            // Stops at the first resource with fileType 1; a null or empty resource list leaves
            // the marker hidden.
            Boolean hasVideo = false;
            if(model.getResources()!=null){
                for(TGResource resource: model.getResources()){
                    if(resource.getFileType()==1){
                        hasVideo=true;
                        break;
                    }
                }
            }

            if(hasVideo){
                post_video_tag.setVisibility(View.VISIBLE);
            }else{
                post_video_tag.setVisibility(View.GONE);
            }

            // With no author, the placeholder image is set directly and Glide is not called for
            // the avatar.
            if(model.getUserVo()==null){
                post_item_head_imgview.setImageResource(R.drawable.default_no_net);
            }else{
                String path = model.getUserVo().getHeadUrl();
                Glide.with(context).load(path)
                        .placeholder(R.drawable.default_no_net)
                        .into(post_item_head_imgview);
            }

            // The cast needs the thumbnail's parent in item_post_recommend to be a RelativeLayout.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();

            //先算出总共的间隙
            float allMargin = space*4;
            //图片的宽是父容器的一半
            float single = 1.0f;
            if(model.getThumResource()!=null){
                single = model.getThumResource().getNeedScale();
            }
            // Height = (screen width − 4·space) / 2 × scale, for two columns that each get space
            // on both sides from PostSpacesItemDecoration. For example, width 1080, space 10 and
            // scale 1.5 give (1080 − 40) / 2 × 1.5 = 780.
            lp.height = (int) ((UIHelper.getScreenWidth(context)-allMargin)/2*single);

            // The params are set again on every bind because holders are reused for posts with
            // other scales.
            imageView.setLayoutParams(lp);
            titleView.setText(model.getTitle());

            // With no thumbnail, the image is loaded with default_no_data as its placeholder and
            // no progress bar is shown.
            if(model.getThumResource()==null ){
                Log.d(TAG, "onBindViewHolder: Not find thumResource.! title="+model.getTitle());
                RequestOptions myOptions = new RequestOptions().timeout(1000);
                Glide.with(context).load("").placeholder(R.drawable.default_no_data)
                        .into(imageView);

            }else{
                String url = model.getThumResource().getFilepath();
                Glide.with(context).load(url)
                        .placeholder(R.drawable.default_no_pic)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                Log.d(TAG, "网络访问失败，请检查是否开始网络或者增加http的访问许可");
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        }).into(new ImageViewTarget<Drawable>(imageView) {
                    @Override
                    protected void setResource(@Nullable Drawable resource) {

                    }
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        // The bar shows while loading and is hidden on success, failure or clear,
                        // so it never stays visible after a request ends.
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        progressBar.setVisibility(View.GONE);
                    }
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        // Glide calls this when it clears the request, for example when the view
                        // is reused for a new load, so the bar is hidden there too.
                        super.onLoadCleared(placeholder);
                        Log.d(TAG, "图片加载超负荷");
                        progressBar.setVisibility(View.GONE);
                    }
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        super.onResourceReady(resource, transition);
                        // Needed because setResource does nothing; without this line the
                        // downloaded image would never appear.
                        imageView.setImageDrawable(resource);
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        }
    }
    /**
     * 数据为空的item
     */
    class DefaultEmptyViewHolder extends RecyclerView.ViewHolder {

        private TGBaseModel model;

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

    /**
     * item 监听
     */
    public interface OnItemClickLitener {
        /**
         * position is the value stored in the holder at its last bind.
         */
        void onItemClick(View view, int position);
    }

    /**
     * View type codes returned by getItemViewType; 99 marks the placeholder row and 0 marks a post
     * card.
     */
    public static final int ItemType1 = 0;
    public static final int ItemTypeDefaultEmpty = 99;
}
