/*
 * Shows a user's own posts as cards. Each card has a thumbnail sized from the screen width and the
 * post's scale, plus a title, author name and avatar, like count, a video tag and a review-status
 * tip. Items whose TGBaseModel data-empty flag is set get a separate empty-state row, so a
 * placeholder item in the list produces an empty page. onBindViewHolder dispatches on the holder's
 * view type: post cards go through PostViewHoler.setModel, and empty rows keep their layout
 * defaults. Taps on a card reach a HomeRecommendListAdapter listener along with the position from
 * the card's last bind.
 */
package com.example.yeastjun.user.my.utils;

import android.content.Context;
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
import com.example.yeastjun.post.home.util.HomeRecommendListAdapter;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.sql.TGResource;

import java.util.List;

public class TGUserPostListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "TGUserPostListAdapter- ";


    private List<TGPostModel> datas;
    private Context context;
    public final static int ItemType1 = 0;
    public final static int ItemTypeDefaultEmpty = 99;
    /**
     * Spacing used in the thumbnail height; setModel multiplies it by 4 and subtracts the result
     * from the screen width.
     */
    private Integer space = 0;

    public TGPostModel models;

    /**
     * space must be non-null, because each bind unboxes it through Float.valueOf.
     */
    public TGUserPostListAdapter(List<TGPostModel> list, Integer space, Context context)
    {
        this.datas = list;
        this.space = space;
        this.context = context;

    }



    /**
     * The data-empty flag is checked first, so a placeholder item becomes the empty-state row
     * whatever its other fields hold. Every other item is a post card.
     */
    @Override
    public int getItemViewType(int position) {



        TGPostModel item = datas.get(position);
        if (((TGBaseModel) item).getDataEmpty())
        {
            return ItemTypeDefaultEmpty;
        }

        return ItemType1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType)
        {
            case ItemType1:
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_post_own, parent, false);
                RecyclerView.ViewHolder vh =  new PostViewHoler(view);
                return  vh;
            }
            case ItemTypeDefaultEmpty:{

                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_default_empty, parent, false);
                RecyclerView.ViewHolder vh =  new DefaultEmptyViewHolder(view);
                return  vh;
            }

        }

        // Unknown view types fall back to the post-card layout, the same as ItemType1.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_post_own, parent, false);
        RecyclerView.ViewHolder vh =  new PostViewHoler(view);
        return  vh;
    }

    /**
     * Typed to HomeRecommendListAdapter's interface, not the OnItemClickLitener declared in this
     * class, so callers must pass a listener of that type.
     */
    private HomeRecommendListAdapter.OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(HomeRecommendListAdapter.OnItemClickLitener listener) {
        this.mOnItemClickLitener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        TGPostModel model = datas.get(position);
        // Uses the holder's own view type rather than recomputing it from the model, so each cast
        // below matches the holder created in onCreateViewHolder.
        int itemtpe = holder.getItemViewType();
        switch (itemtpe) {
            case ItemType1: {
                PostViewHoler holer = (PostViewHoler) holder;
                holer.position = position;
                holer.setModel(model);
            } break;
            case ItemTypeDefaultEmpty:
            {
                // Empty rows get no data. Their views keep what item_default_empty defines, and
                // the holder's setModel is not called.
                DefaultEmptyViewHolder holer = (DefaultEmptyViewHolder) holder;
            } break;
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }



    class PostViewHoler extends RecyclerView.ViewHolder {

        /**
         * Refreshed on every bind; the click listener created in setModel reads it at tap time.
         */
        public int position = 0;
        private TGPostModel model;
        public LinearLayout item_layout;
        public ImageView imageView;
        public TextView titleView;
        private ProgressBar progressBar;
        public ImageView post_item_head_imgview;
        public TextView post_item_name_textview;
        public TextView like_value_textview;
        public ImageView post_video_tag;
        RelativeLayout tips_bg_view;
        TextView tips_text;

        public PostViewHoler(View itemView) {
            super(itemView);
            this.item_layout = itemView.findViewById(R.id.item_layout);
            this.imageView = itemView.findViewById(R.id.post_image_item);
            this.titleView = itemView.findViewById(R.id.post_title_textview);
            this.progressBar = itemView.findViewById(R.id.progressBar);
            this.post_item_head_imgview = itemView.findViewById(R.id.post_item_head_imgview);
            this.post_item_name_textview = itemView.findViewById(R.id.post_item_name_textview);
            this.like_value_textview = itemView.findViewById(R.id.like_value_textview);
            post_video_tag = itemView.findViewById(R.id.post_video_tag);
            tips_bg_view = itemView.findViewById(R.id.tips_bg_view);
            tips_text = itemView.findViewById(R.id.tips_text);
        }



        public void setModel (TGPostModel model)
        {
            this.model = model;
            // Each bind replaces the previous listener, and the new one reports the position field
            // as it stands when tapped.
            this.item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickLitener != null)
                    {
                        mOnItemClickLitener.onItemClick(view,position);
                    }

                }
            });

            if (model.getUserVo() == null) {
                post_item_name_textview.setText("xx");
            }
            else {
                post_item_name_textview.setText(model.getUserVo().getUsername());
            }
            like_value_textview.setText(String.valueOf(model.getLikeCount()));

            // Any resource with file type 1 marks the post as a video. A null resource list counts
            // as no video.
            Boolean isVideo = false;
            if (model.getResources() != null) {
                for (TGResource res: model.getResources()) {
                    if (res.getFileType() == 1)
                    {
                        isVideo = true;
                        break;
                    }
                }
            }

            if (isVideo)
            {
                post_video_tag.setVisibility(View.VISIBLE);
            }
            else
            {
                post_video_tag.setVisibility(View.GONE);
            }

            // Without an author, the avatar shows the default drawable directly and no Glide
            // request is made.
            if (model.getUserVo() == null) {
                post_item_head_imgview.setImageResource(R.drawable.default_no_net);;
            }
            else {
                String headurl = model.getUserVo().getHeadUrl();
                Glide.with(context).load(headurl).placeholder(R.drawable.default_no_net).into(post_item_head_imgview);
            }


            // The cast requires the ImageView's parent in item_user_post_own to be a
            // RelativeLayout.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            //图片高度按屏幕宽度的一半（扣除间距）乘以缩放比例计算
            float width = Float.valueOf(space) * 4;

            float sclae = 1;
            if (model.getThumResource() != null) {
                sclae = model.getThumResource().getNeedScale();
            }
            // For example, space 10 and screen width 1080 give (1080 − 40) / 2 = 520, and a scale
            // of 1.5 makes the height 780. The int cast drops fractions, and a post without a
            // thumbnail keeps scale 1.
            lp.height = (int) ((UIHelper.getScreenWidth(context) - width) / 2 * sclae);

            imageView.setLayoutParams(lp);

            titleView.setText(model.getTitle());
            // Status 10 shows the Under_review tip and status 2 the refusal tip. Any other status
            // hides the tip with INVISIBLE, which keeps its space in the layout.
            if (model.getStatus() == 10)
            {
                tips_bg_view.setVisibility(View.VISIBLE);
                tips_text.setText(context.getString(R.string.Under_review));

            }
            else if(model.getStatus() == 2)
            {
                tips_bg_view.setVisibility(View.VISIBLE);
                tips_text.setText(context.getString(R.string.Refused_to_post_to_the_store));

            }
            else {
                tips_bg_view.setVisibility(View.INVISIBLE);
            }

            // Without a thumbnail resource, the no-data placeholder is used instead of the no-pic
            // one, and the method returns here.
            if (model.getThumResource() == null) {
                Log.d(TAG, "onBindViewHolder: Not find thumResource.! title=" + model.getTitle());
                RequestOptions myOptions = new RequestOptions().timeout(1000);
                String url = "";
                Glide.with(context).load(url).placeholder(R.drawable.default_no_data).into(imageView);
                return;
            }

            String url = model.getThumResource().getFilepath();
            Glide.with(context).load(url).placeholder(R.drawable.default_no_pic).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                    Log.d(TAG, "网络访问失败，请检查是否开始网络或者增加http的访问许可");
                    //当图片加载失败，对图片进行处理. true代表着自己处理图片，不需要回调；false表示让受回调图片自己处理.
                    return false;
                }
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    Log.d(TAG, "网络访问成功，可以显示图片");
                    return false;
                }
            }).into(new ImageViewTarget<Drawable>(imageView) {
                @Override
                public void onLoadStarted(@Nullable Drawable placeholder) {
                    super.onLoadStarted(placeholder);
                    progressBar.setVisibility(View.VISIBLE);
                }
                // Left empty, so ImageViewTarget's own resource setting does nothing, and the
                // loaded drawable is applied explicitly in onResourceReady instead.
                @Override
                protected void setResource(@Nullable Drawable resource) {

                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                    super.onLoadCleared(placeholder);
                    Log.d(TAG, "图片加载超负荷");
                    progressBar.setVisibility(View.GONE);

                }

                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {

                    super.onResourceReady(resource, transition);
                    imageView.setImageDrawable(resource);
                    progressBar.setVisibility(View.GONE);
                }

            });


        }




    }


    /**
     * Holder for the empty-state row. It keeps references to its views, but onBindViewHolder never
     * calls its setModel.
     */
    class DefaultEmptyViewHolder extends RecyclerView.ViewHolder {

        private TGBaseModel model;

        ImageView empty_imageview;
        TextView empty_title_textview;

        public DefaultEmptyViewHolder(View itemView) {
            super(itemView);
            this.empty_imageview = itemView.findViewById(R.id.empty_imageview);
            this.empty_title_textview = itemView.findViewById(R.id.empty_title_textview);
        }

        public void setModel (TGBaseModel model)
        {
            this.model = model;
        }
    }
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
}
