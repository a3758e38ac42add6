/*
 * Lists comic setting titles, with each row's layout chosen by the type of its TGBaseItem. Type 0
 * rows show the name of the item's TGFCSettingItem payload. Tapping a title row reports its bound
 * position through the single registered listener. Type 99 rows show the empty placeholder, and
 * other types fall through to a second layout.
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
import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseItem;
import com.example.yeastjun.base.TGBaseModel;

import java.util.List;

public class TGFComicSettingTitleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int ItemType1 = 0;
    public static final int ItemType2 = 1;
    public static final int ItemTypeDefaultEmpty = 99;

    private List<TGBaseItem<TGFCSettingItem>> datas;
    private OnItemClickLitener mOnItemClickLitener;
    private Context context;

    public TGFComicSettingTitleAdapter(List<TGBaseItem<TGFCSettingItem>> models, Context context){
        this.datas = models;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type picks the layout, so callers must use 0, 1 or 99 to get the intended
        // row.
        int result = datas.get(position).getType();
        return result;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 99 matches its own case even though default comes before it. Only types other than 0 and
        // 99 share the default branch with 1.
        switch (viewType) {
            case ItemType1:
                View itemView1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_comic_setting_title, parent, false);
                ViewHolder viewHolder1 = new ViewHolder(itemView1);
                return viewHolder1;
            case ItemType2:
            default:
                View itemView2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_detail, parent, false);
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
        TGBaseItem<TGFCSettingItem> tempModel = datas.get(position);
        // Only type 0 is bound. Its name is read from the item's obj payload, so type 0 items must
        // carry a non-null obj.
        switch (holder.getItemViewType()) {
            case ItemType1:
                ViewHolder viewHolder1 = (ViewHolder) holder;
                // Stored before setModel so the click listener can report it. It holds the
                // position at the last bind, not a live value.
                viewHolder1.position = position;
                viewHolder1.setModel(tempModel.obj);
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
        Integer position;
        public TGFCSettingItem model;
        LinearLayout item_layout;
        TextView name_text;
        /**
         * Stores the setting and shows its name at once. Nothing else from the setting is
         * displayed.
         */
        public void setModel(TGFCSettingItem model) {
            this.model = model;
            this.name_text.setText(this.model.getName());
        }

        public ViewHolder(View itemView) {
            super(itemView);
            this.item_layout = (LinearLayout) itemView.findViewById(R.id.item_layout);
            this.name_text = (TextView) itemView.findViewById(R.id.name_text);
            // The listener field is read at click time, so a listener registered after the rows
            // were built is still used.
            this.item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while no listener is registered.
                    if(mOnItemClickLitener != null)
                    {
                        mOnItemClickLitener.onItemClick(v, position);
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
         * position is the row index recorded at the last bind.
         */
        void onItemClick(View view, int position); //对外提供使用的方法
    }
}
