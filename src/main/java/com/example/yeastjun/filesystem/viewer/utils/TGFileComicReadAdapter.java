/*
 * Feeds a RecyclerView with a vertical strip of image pages built from a list of TGFileModel
 * entries, plus a placeholder row for models flagged as empty data. getItemViewType picks the row
 * kind from each model's data-empty flag, and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder stores the position in the holder before handing it the model.
 * ViewHolder.setModel sets the image view's height to the screen width times the image's
 * height-to-width ratio, then loads the file through Glide and shows a progress bar while it
 * loads. Row taps go to the single listener set through setOnItemClickLitener, with the position
 * recorded at the last bind.
 */
package com.example.yeastjun.filesystem.viewer.utils;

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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseModel;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.file.TGFileBaseModel;
import com.example.yeastjun.utils.file.TGFileModel;

import java.io.File;
import java.util.List;

public class TGFileComicReadAdapter extends RecyclerView.Adapter <RecyclerView.ViewHolder> {
    private static final String TAG = "TGFileComicReadAdapter- ";
    public static final int ItemType1 = 0;
    public static final int ItemType2 = 1;
    public static final int ItemTypeDefaultEmpty = 99;

    /**
     * Shared by getItemViewType, getItemCount and onBindViewHolder; the list is held as passed, so
     * a caller that changes it must notify the adapter itself.
     */
    private List<TGFileModel> datas;
    private Context context;

    public TGFileComicReadAdapter(@Nullable List<TGFileModel> datas, Context context) {

        this.datas = datas;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // 判断是否是默认空数据页面
        TGBaseModel model = this.datas.get(position);
        // Two kinds come out of here: the empty-data placeholder, or ItemType1 for every other
        // model.
        if (model.getDataEmpty()) {
            return ItemTypeDefaultEmpty;
        }

        return ItemType1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // ItemType1 and the fallback both build a ViewHolder, so their layouts must contain the
        // item_layout, imageView and progressBar ids that the holder looks up.
        switch (viewType) {
            case ItemType1: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_file_comic_read, parent, false);
                return new ViewHolder(view);
            }
            case ItemTypeDefaultEmpty: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_default_empty, parent, false);
                return new DefaultEmptyViewHolder(view);
            }
            default:
            {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_post_detail, parent, false);
                return new ViewHolder(view);
            }
        }
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        public TGFileModel model;
        public LinearLayout item_layout;
        public ImageView imageView;
        /**
         * Set by onBindViewHolder just before setModel and read by the click listener, so a
         * recycled holder reports the position of its latest bind.
         */
        public Integer position;
        private ProgressBar progressBar;


        public void setModel(TGFileModel model) {
            this.model = model;

            // The cast requires imageView to sit directly in a RelativeLayout in the row layout;
            // its height is rewritten below on every bind that has a file.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.imageView.getLayoutParams();
            float widthScreen = UIHelper.getScreenWidth(TGFileComicReadAdapter.this.context);

            // 长条图片高度等于宽度的比例数
            float longPictureHeightRatio = 1;
            // url stays null unless the model is an image, which makes the load below fall back to
            // the default drawable.
            Object url = null;
            File file = model.fetchFile();
            // With no backing file the method returns before layoutParams.height is set, so the
            // view keeps whatever height an earlier bind gave it.
            if (file == null) {
                RequestOptions options = new RequestOptions()
                        .timeout(1000);

                Glide.with(TGFileComicReadAdapter.this.context)
                        .load("")
                        .placeholder(R.drawable.tools_default_unknow_file)
                        .into(imageView);
                return;
            }
            // Example: an 800x2400 image on a 1080-pixel-wide screen gives a ratio of 3 and a
            // height of 3240; a zero width or height keeps the ratio at 1, so the view becomes a
            // 1080x1080 square, as it does for non-image files.
            if (model.getFileType() == TGFileBaseModel.FileTypeImage) {
                url = model.fetchFile();
                if (model.getHeight() != 0 && model.getWidth() != 0) {
                    longPictureHeightRatio = (float) model.getHeight()/model.getWidth();
                }
            }

            // The int cast truncates, e.g. 1080 * 1.333 gives 1439.64 and a height of 1439.
            layoutParams.height = (int) (widthScreen*longPictureHeightRatio);
            this.imageView.setLayoutParams(layoutParams);

            // Memory and disk caches are both skipped, so every bind decodes the file again; a
            // missing file or a non-image model loads the default drawable instead of the path.
            Glide.with(TGFileComicReadAdapter.this.context)
                    .load( (url==null||!file.exists())
                            ? R.drawable.tools_default_unknow_file : url)
                    .skipMemoryCache(true)//设置跳过内存缓存
                    .diskCacheStrategy(DiskCacheStrategy.NONE)  // 设置缓存策略
                    .placeholder(R.drawable.tools_default_unknow_file)
                    .listener(new RequestListener<Drawable>() {
                        // Both listener callbacks return false so Glide still calls the target's
                        // matching methods below, which is where the progress bar gets hidden.
                        @Override                                                                   // 加载失败时的回调
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Log.d(TAG, "网络访问失败，请检查是否开始网络或者增加http的访问许可");
                            //  如果return true会不执行target的回调
                            return false;
                        }
                        @Override                                                                   // 这一步是为了设置获资源准备好时的回调
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            //  如果return true不执行target的回调
                            return false;
                        }
                    })
                    .into(new ImageViewTarget<Drawable>(this.imageView) {
                        // Left empty because onResourceReady below puts the loaded drawable on the
                        // view itself; placeholder drawables still reach the view through the base
                        // class calls.
                        @Override
                        protected void setResource(@Nullable Drawable resource) {}
                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            super.onLoadStarted(placeholder);
                            progressBar.setVisibility(View.VISIBLE);    // 开始加载时候显示进度
                        }
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            progressBar.setVisibility(View.GONE);  // 加载失败停止进度条
                        }
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            super.onLoadCleared(placeholder);
                            progressBar.setVisibility(View.GONE);  // 加载清除时停止进度条
                        }
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            super.onResourceReady(resource, transition);
                            imageView.setImageDrawable(resource);                           // 加载成功
                            progressBar.setVisibility(View.GONE);    // 加载成功取消进度显示
                        }
                    });
        }

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            // These lookups run once per holder, and the listener below reads the position field
            // at tap time rather than capturing it.
            item_layout = itemView.findViewById(R.id.item_layout);
            imageView = itemView.findViewById(R.id.imageView);
            progressBar = itemView.findViewById(R.id.progressBar);
            item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickLitener != null)
                    {
                        mOnItemClickLitener.onItemClick(v, position);
                    }
                }
            });

        }
    }

    /**
     * Holder for the placeholder row; its layout is static, and onBindViewHolder does no
     * per-position setup for it.
     */
    class DefaultEmptyViewHolder extends RecyclerView.ViewHolder {
        private TGBaseModel model;
        ImageView empty_imageview;
        TextView empty_title_textview;

        public DefaultEmptyViewHolder(@NonNull View itemView) {
            super(itemView);

            empty_imageview = itemView.findViewById(R.id.empty_imageview);
            empty_title_textview = itemView.findViewById(R.id.empty_title_textview);
        }

        public void setModel(TGBaseModel model) {
            this.model = model;
        }
    }

    @Override
    public int getItemCount() {
        return this.datas.size();
    }




    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
    {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }


    // 数据进行管理
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Fetched before the switch but used only by the ItemType1 branch.
        TGFileModel model = this.datas.get(position);

        switch (holder.getItemViewType()) {
            case ItemType1: {

                TGFileComicReadAdapter.ViewHolder viewHolder = (TGFileComicReadAdapter.ViewHolder) holder;
                viewHolder.position = position;
                viewHolder.setModel(model);
            } break;
            // Placeholder rows need no per-position data, so this branch only casts the holder.
            case ItemTypeDefaultEmpty: {
                TGFileComicReadAdapter.DefaultEmptyViewHolder viewHolder = (TGFileComicReadAdapter.DefaultEmptyViewHolder) holder;
            }
        }
    }
}
