/*
 * Shows a folder's files as draggable rows, each with a title, an optional sort-index badge and a
 * thumbnail loaded through Glide. The adapter binds each model to a ViewHolder, and setModel
 * builds every visible part of the row. onMove swaps two entries in the shared list and also swaps
 * their sortIndex values. getSortedDataList hands that same reordered list back. Row clicks go to
 * an optional OnItemClickLitener with the holder's current adapter position.
 */
package com.example.yeastjun.filesystem.local.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.example.yeastjun.utils.file.TGFileBaseModel;
import com.example.yeastjun.utils.file.TGFolderModel;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class TGFileSortingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "TGFileSortingAdapter- ";
    private Context context;
    /**
     * Stored by reference, not copied, so onMove reorders the caller's own list as well.
     */
    private List<TGFileBaseModel> datas;
    private OnItemClickLitener mOnItemClickLitener;
    /**
     * Its sort type is read again on every bind, so a changed sort type shows up as rows are
     * rebound.
     */
    private TGFolderModel folderModel;
    /**
     * getItemViewType returns only ItemType1, so the other two constants never reach
     * onCreateViewHolder from this adapter.
     */
    public static final int ItemType1 = 0;
    public static final int ItemType2 = 1;
    public static final int ItemType3 = 2;

    public TGFileSortingAdapter(List<TGFileBaseModel> datas, Context context, TGFolderModel folderModel) {
        super();
        this.datas = datas;
        this.context = context;
        this.folderModel = folderModel;
    }

    @Override
    public int getItemViewType(int position) {
        return ItemType1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both branches inflate item_file_sorting into the same holder type, so the view type does
        // not change how a row looks.
        if (viewType != ItemType1) {
            View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_sorting, parent, false);
            return new ViewHolder(view);
        } else {
            View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_sorting, parent, false);
            return new ViewHolder(view);
        }
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        mOnItemClickLitener = onItemClickLitener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates ViewHolder instances.
        final TGFileBaseModel tgFileBaseModel = datas.get(position);
        final ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.setModel(tgFileBaseModel);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    // 当拖拽后，交换位置
    public void onMove(int fromPosition, int toPosition) {
        // Each model's sortIndex is set to the position it moves to before the list entries are
        // swapped. For example, moving row 2 to row 3 gives the first model sortIndex 3 and the
        // second model 2. If sortIndex matched list position before the call, it still matches
        // afterwards.
        TGFileBaseModel from = datas.get(fromPosition);
        TGFileBaseModel to = datas.get(toPosition);

        from.setSortIndex(toPosition);
        to.setSortIndex(fromPosition);

        Collections.swap(datas, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Returns the live list, not a copy, so later onMove calls keep changing what the caller
     * holds.
     */
    public List<TGFileBaseModel> getSortedDataList() {
        return this.datas;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TGFileBaseModel model;
        public LinearLayout item_layout;
        public TextView number_text;
        public TextView title_text;
        public ImageView imageView;
        private ProgressBar progressBar;
        public LinearLayout text_bg;

        /**
         * Rebinding a recycled holder resets the title, the badge and the image, so nothing from
         * the holder's previous model is left on screen.
         */
        public void setModel(TGFileBaseModel model) {
            this.model = model;
            title_text.setText(this.model.getFileNameAndSuffix());
            // 排序方式为 20 时显示序号
            if(folderModel.getSortType() == TGFolderModel.SortTypeCustom) {
                text_bg.setVisibility(View.VISIBLE);
                number_text.setVisibility(View.VISIBLE);
                number_text.setText(String.valueOf(model.getSortIndex()));
            } else {
                // INVISIBLE rather than GONE keeps the badge's space in the row, so titles stay in
                // the same place whichever sort type is active.
                text_bg.setVisibility(View.INVISIBLE);
                number_text.setVisibility(View.INVISIBLE);
            }

            File file = model.fetchFile();

            if (model.fetchFile() == null) {
                // Without a file, the request goes straight into imageView with only the
                // unknown-file placeholder, so the progress bar is not shown for this row.
                RequestOptions options = new RequestOptions().timeout(1000);
                Glide.with(context)
                        .load("")
                        .placeholder(R.drawable.tools_default_unknow_file)
                        .into(imageView);
            } else {
                Object imageURL = null;
                File result = null;
                // Types other than folder and image leave imageURL null, so they fall through to
                // this unknown-file drawable.
                int defaultResId = R.drawable.tools_default_unknow_file;
                // 50: 文件夹，10: 普通文件
                if (model.getFileType() == TGFileBaseModel.FileTypeFolder) {
                    // Assumes every model whose type is folder is a TGFolderModel and that its
                    // cover is a File. Otherwise the casts throw ClassCastException.
                    TGFolderModel foldModel = (TGFolderModel) model;
                    imageURL = foldModel.fetchCoverFile();
                    defaultResId = R.drawable.tools_folder_blue;
                    result = (File) imageURL;
                } else if (model.getFileType() == TGFileBaseModel.FileTypeImage) {
                    imageURL = model.fetchFile();
                    result = (File) imageURL;
                }
                Glide.with(context)
                        .load(((imageURL == null || !result.exists()) ? defaultResId : imageURL))
                        .placeholder(R.drawable.tools_default_unknow_file)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                Log.d(TAG, "网络访问失败，请检查是否开始网络或者增加http的访问许可");
                                // Returning false lets Glide go on to call the target's own
                                // onLoadFailed, which hides the progress bar.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(new ImageViewTarget<Drawable>(imageView) {
                            @Override
                            public void onLoadStarted(Drawable placeholderDrawable) {
                                super.onLoadStarted(placeholderDrawable);
                                //  开始加载图片时显示缓冲圆环，直到图片加载完成
                                progressBar.setVisibility(View.VISIBLE);
                            }

                            // Left empty, so the base class never sets the drawable itself; the
                            // image is set only in onResourceReady below.
                            @Override
                            protected void setResource(Drawable resource) {
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                                // Glide clears the previous request when a recycled holder loads
                                // into the same ImageView, so a spinner from the old row does not
                                // carry over.
                                super.onLoadCleared(placeholder);
                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                super.onResourceReady(resource, transition);
                                // The drawable is set here by hand because setResource does
                                // nothing.
                                imageView.setImageDrawable(resource);
                                progressBar.setVisibility(View.GONE);
                            }
                        });

            }

        }

        public ViewHolder(View itemView) {
            super(itemView);
            item_layout = itemView.findViewById(R.id.item_layout);
            number_text = itemView.findViewById(R.id.number_text);
            title_text = itemView.findViewById(R.id.title_text);
            imageView = itemView.findViewById(R.id.icon_img);
            progressBar = itemView.findViewById(R.id.progressBar);
            text_bg = itemView.findViewById(R.id.text_bg);

            // Reports the holder's current adapter position. Nothing is called when no listener is
            // set.
            item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives NO_POSITION while the row is being removed or laid
                    // out again, and such clicks are dropped.
                    int adapterPosition = getAdapterPosition();
                    if (mOnItemClickLitener != null && adapterPosition != RecyclerView.NO_POSITION) {
                        mOnItemClickLitener.onItemClick(v, adapterPosition);
                    }
                }
            });
        }
    }

    /**
     * Receives the clicked row view and its adapter position.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
}
