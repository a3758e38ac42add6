/*
 * Shows a folder's files as selectable rows for bulk editing. Each row shows a title, an optional
 * sort-index badge, a Glide thumbnail and a tick image. Each entry is a TGBaseItem that wraps a
 * TGFileBaseModel and carries the entry's selection flag. onBindViewHolder records the position
 * and calls setModel. setModel draws the row and then updateUI, which picks the tick image from
 * the item's isSelected flag. Tapping the tick flips that flag in the shared item and redraws only
 * that row. Tapping the row passes the position stored at bind time to an optional
 * OnItemClickLitener.
 */
package com.example.yeastjun.filesystem.utils;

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
import com.example.yeastjun.base.TGBaseItem;
import com.example.yeastjun.utils.file.TGFileBaseModel;
import com.example.yeastjun.utils.file.TGFolderModel;

import java.io.File;
import java.util.List;

public class TGFileEditorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "TGFileEditorAdapter- ";
    private Context context;
    /**
     * The wrapped items are the ones the adapter changes, so selection toggled in a row can be
     * read back from this same list by whoever passed it in.
     */
    private List<TGBaseItem<TGFileBaseModel>> datas;
    private OnItemClickLitener mOnItemClickLitener;
    private TGFolderModel folderModel;
    public static final int ItemType1 = 0;
    /**
     * Never returned by getItemViewType, which always gives ItemType1.
     */
    public static final int ItemType2 = 1;
    public static final int ItemType3 = 2;

    public TGFileEditorAdapter(List<TGBaseItem<TGFileBaseModel>> datas, Context context, TGFolderModel folderModel) {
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
        // Both branches inflate item_file_editor into the same holder, so rows look alike whatever
        // the view type.
        if (viewType != ItemType1) {
            View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_editor, parent, false);
            return new ViewHolder(view);
        } else {
            View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_editor, parent, false);
            return new ViewHolder(view);
        }
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        mOnItemClickLitener = onItemClickLitener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final TGBaseItem<TGFileBaseModel> tgFileBaseModel = datas.get(position);
        final ViewHolder viewHolder = (ViewHolder) holder;
        // The position is stored before setModel runs, and the row's click listener reports this
        // stored value rather than asking the adapter.
        viewHolder.position = position;
        viewHolder.setModel(tgFileBaseModel);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TGBaseItem<TGFileBaseModel> model;
        /**
         * Boxed Integer, and it holds the position from the most recent bind only.
         */
        public Integer position;
        public LinearLayout item_layout;
        public TextView number_text;
        public TextView title_text;
        public ImageView imageView;
        private ProgressBar progressBar;
        public LinearLayout text_bg;
        ImageView choose_img;

        public void setModel(TGBaseItem<TGFileBaseModel> model) {
            this.model = model;
            // Title, sort index and file all come from the wrapped model, while the selection
            // state stays on the wrapper.
            TGFileBaseModel fileModel = model.getObj();
            title_text.setText(fileModel.getFileNameAndSuffix());
            // 排序方式为 20 时显示序号
            if(folderModel.getSortType() == TGFolderModel.SortTypeCustom) {
                text_bg.setVisibility(View.VISIBLE);
                number_text.setVisibility(View.VISIBLE);
                number_text.setText(String.valueOf(fileModel.getSortIndex()));
            } else {
                text_bg.setVisibility(View.INVISIBLE);
                number_text.setVisibility(View.INVISIBLE);
            }

            File file = fileModel.fetchFile();

            // A model without a file gets the unknown-file placeholder and its selection mark,
            // without the progress-bar target.
            if (fileModel.fetchFile() == null) {
                RequestOptions options = new RequestOptions().timeout(1000);
                Glide.with(context)
                        .load("")
                        .placeholder(R.drawable.tools_default_unknow_file)
                        .into(imageView);
                updateUI();
                return;
            } else {
                // Types other than folder and image keep imageURL null and load the unknown-file
                // drawable instead.
                Object imageURL = null;
                File result = null;
                int defaultResId = R.drawable.tools_default_unknow_file;
                // 50: 文件夹，10: 普通文件
                if (fileModel.getFileType() == TGFileBaseModel.FileTypeFolder) {
                    // Assumes a folder-typed model is a TGFolderModel whose cover is a File, or
                    // else the casts throw.
                    TGFolderModel foldModel = (TGFolderModel) fileModel;
                    imageURL = foldModel.fetchCoverFile();
                    defaultResId = R.drawable.tools_folder_blue;
                    result = (File) imageURL;
                } else if (fileModel.getFileType() == TGFileBaseModel.FileTypeImage) {
                    imageURL = fileModel.fetchFile();
                    result = (File) imageURL;
                }
                Glide.with(context)
                        .load(((imageURL == null || !result.exists()) ? defaultResId : imageURL))
                        .placeholder(R.drawable.tools_default_unknow_file)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                Log.d(TAG, "网络访问失败，请检查是否开始网络或者增加http的访问许可");
                                // Returning false lets Glide still call the target's onLoadFailed,
                                // which hides the progress bar.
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
                                super.onLoadCleared(placeholder);
                                // A recycled holder's old request is cleared when a new one
                                // targets the same ImageView, and this hides the spinner from that
                                // old request.
                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                super.onResourceReady(resource, transition);
                                // Needed because setResource does nothing, so the base class never
                                // sets the image.
                                imageView.setImageDrawable(resource);
                                progressBar.setVisibility(View.GONE);
                            }
                        });

            }

            // Runs after the Glide request has only been started, so the tick image is set at
            // once, without waiting for the thumbnail.
            updateUI();

        }

        /**
         * Sets only the tick image, so it is cheap enough to call straight after a tap without
         * rebinding the whole row.
         */
        public void updateUI() {
            // A holder that has not been bound yet has no item, so there is nothing to draw.
            if (model == null) {
                return;
            }

            // isSelected is read directly here, while the click handler below uses getSelected and
            // setSelected on the same item.
            if (model.isSelected) {
                choose_img.setImageDrawable(context.getDrawable(R.drawable.file_editor_selected));
            } else {
                choose_img.setImageDrawable(context.getDrawable(R.drawable.file_editor_selected_normal));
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
            choose_img = itemView.findViewById(R.id.choose_img);

            // The row click is separate from the tick click: it never changes selection, it only
            // reports the row.
            item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickLitener != null) {
                        mOnItemClickLitener.onItemClick(v, position);
                    }
                }
            });

            choose_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the flag on the shared item and redraws only this row. The adapter is
                    // not notified and no listener is called.
                    model.setSelected(!model.getSelected());
                    updateUI();
                }
            });
        }
    }

    /**
     * Receives the clicked row view and the position stored at its last bind.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
}
