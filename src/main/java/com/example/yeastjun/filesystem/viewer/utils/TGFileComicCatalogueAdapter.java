/*
 * Shows a comic's catalogue of folders as a numbered list and highlights the folder named by
 * currentFolder. Rows whose model reports empty data become placeholder rows, and all others use
 * the catalogue row layout. Tapping a folder row reports its bound position to the registered
 * listener. Each label is built from the row index and the folder's file name, and the highlight
 * is recomputed each time a folder row is bound.
 */
package com.example.yeastjun.filesystem.viewer.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseModel;
import com.example.yeastjun.utils.file.TGFileBaseModel;
import com.example.yeastjun.utils.file.TGFolderModel;

import java.util.List;

public class TGFileComicCatalogueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int ItemType1 = 0;
    public static final int ItemType2 = 1;
    public static final int ItemTypeDefaultEmpty = 99;

    private Context context;
    private List<TGFolderModel> datas;
    private OnItemClickLitener mOnItemClickLitener;
    /**
     * Matched against rows by file name and suffix. After changing it, rows recolor only when
     * rebound, for example through notifyDataSetChanged.
     */
    public TGFolderModel currentFolder;

    public TGFileComicCatalogueAdapter(List<TGFolderModel> models, Context context){
        this.datas = models;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        TGFileBaseModel model = datas.get(position);

        // Only 0 and 99 are returned here, so the type 1 branch in onCreateViewHolder is not
        // reached through this method.
        if (model.getDataEmpty()) {
            return ItemTypeDefaultEmpty;
        }
        return ItemType1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 99 matches its own case even though default comes before it. Types 0 and 1 inflate the
        // same catalogue layout.
        switch (viewType) {
            case ItemType1:
                View itemView1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_comic_catalugue, parent, false);
                ViewHolder viewHolder1 = new ViewHolder(itemView1);
                return viewHolder1;
            case ItemType2:
            default:
                View itemView2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_comic_catalugue, parent, false);
                ViewHolder viewHolder2 = new ViewHolder(itemView2);
                return viewHolder2;
            case ItemTypeDefaultEmpty:
                View itemViewDefaultEmpty = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_default_empty, parent, false);
                DefaultEmptyViewHolder viewHolderDefaultEmpty = new DefaultEmptyViewHolder(itemViewDefaultEmpty);
                return viewHolderDefaultEmpty;
        }
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TGFileBaseModel model = datas.get(position);
        switch (holder.getItemViewType()) {
            case ItemType1:
                ViewHolder viewHolder1 = (ViewHolder) holder;
                // Set before setModel because the label reads this.position. Without it the label
                // would start with "null".
                viewHolder1.position = position;
                viewHolder1.setModel(model);
                break;
            case ItemTypeDefaultEmpty:
                DefaultEmptyViewHolder viewHolderDefaultEmpty = (DefaultEmptyViewHolder) holder;

                break;
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public Integer position;
        public TGFileBaseModel model;
        public LinearLayout item_layout;
        public TextView name_text;

        public void setModel(TGFileBaseModel model) {
            this.model = model;
            // Labels are the zero-based index plus the name. The row at position 3 holding
            // "ch03.zip" shows "3- ch03.zip".
            String positionText = String.valueOf(this.position);
            String fileName = this.model.getFileNameAndSuffix();
            StringBuffer buffer = new StringBuffer();
            buffer.append(positionText);
            buffer.append("- ");
            buffer.append(fileName);
            String s=new String(buffer);

            this.name_text.setText(s);

            // Both branches set a color because recycled holders keep the color of their previous
            // row. When currentFolder is null, every row is black.
            if (currentFolder != null && currentFolder.getFileNameAndSuffix().equals(model.getFileNameAndSuffix())) {
                this.name_text.setTextColor(ContextCompat.getColor(context,R.color.TGColorTheamMain));
            }else {
                this.name_text.setTextColor(ContextCompat.getColor(context,R.color.black));
            }
        }

        public ViewHolder(View itemView) {
            super(itemView);
            this.item_layout = (LinearLayout) itemView.findViewById(R.id.item_layout);
            this.name_text = (TextView) itemView.findViewById(R.id.name_text);
            // The listener is read at click time and receives the position recorded at the last
            // bind.
            this.item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickLitener != null) {
                        mOnItemClickLitener.onItemClick(v,position);
                    }
                }
            });
        }
    }

    class DefaultEmptyViewHolder extends RecyclerView.ViewHolder {
        ImageView empty_imageview;
        TextView empty_title_textview;
        private TGBaseModel model;
        public DefaultEmptyViewHolder(@NonNull View itemView) {
            super(itemView);
            this.empty_imageview = (ImageView)itemView.findViewById(R.id.empty_imageview);
            this.empty_title_textview = (TextView)itemView.findViewById(R.id.empty_title_textview);
        }
        public void setModel(TGBaseModel model) {
            this.model = model;

        }
    }

    // 接口
    public interface OnItemClickLitener
    {
        /**
         * position is the zero-based row index recorded at the last bind, the same number shown at
         * the start of the label.
         */
        void onItemClick(View view, int position); //对外提供使用的方法
    }
}
