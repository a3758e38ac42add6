/*
 * Turns a list of typed items that wrap TGPromptItem values into RecyclerView rows.
 * getItemViewType returns each item's own type. onCreateViewHolder inflates the empty-state layout
 * for type 99 and the personalized-setting layout for any other type. onBindViewHolder fills type
 * 0 and 1 rows with the prompt's text and description, and a tap on such a row reports the last
 * bound position to the listener set through setOnItemClickLitener.
 */
package com.example.yeastjun.filesystem.utils;

import android.content.Context;
import android.text.TextUtils;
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

/*
 *Function:个性化文件设置项目的实现代码
 * */
public class TGFilePersonalizedSettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These type values are compared with what each item's getType() returns. Types 0 and 1 share
     * one layout and one holder, so they differ only in how the data marks them.
     */
    public static final int ItemType1 = 0;/*纯文本样式*/
    public static final int ItemType2 = 1;
    /**
     * Only 99 selects the empty layout; every other value gets the setting row, but
     * onBindViewHolder fills it only for 0 and 1.
     */
    public static final int ItemTypeDefaultEmpty = 99;
    /**
     * The caller's list is stored by reference, so changes to it show on screen only after the
     * adapter's notify methods run.
     */
    private List<TGBaseItem<TGPromptItem>> datas;
    private Context context;
    private OnItemClickLitener mOnItemClickLitener;

    public TGFilePersonalizedSettingAdapter(List<TGBaseItem<TGPromptItem>> data, Context context) {
        this.datas = data;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // The row type comes straight from the item, so items must carry one of the constants
        // above to get the intended layout.
        return datas.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case ItemTypeDefaultEmpty:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_default_empty, parent, false);
                return new DefaultEmptyViewHolder(view);
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_setting_personalized, parent, false);
                return new ViewHolder(view);
        }
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        TGBaseItem baseItem = datas.get(position);
        switch (baseItem.getType()) {
            case ItemType1:
            case ItemType2: {
                ViewHolder catalogViewholder = (ViewHolder) holder;
                // Holders are recycled, so the position is stored again on every bind; the row's
                // click listener reads it at tap time.
                catalogViewholder.position = position;
                TGPromptItem model = (TGPromptItem) baseItem.obj;
                catalogViewholder.setModel(model);
            }
            break;
            case ItemTypeDefaultEmpty: {
                // Empty rows show only their layout's own content, so the cast binds nothing.
                DefaultEmptyViewHolder defaultEmptyViewHolder = (DefaultEmptyViewHolder) holder;
            }
            break;
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /*
     * 定义接口
     * */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TGPromptItem model;
        LinearLayout item_layout;
        TextView name_text;
        TextView des_text;
        Integer position;

        /**
         * A null or empty description is set as "", so every bind overwrites the text and a
         * recycled row never keeps an earlier item's description.
         */
        public void setModel(TGPromptItem model) {
            this.model = model;
            name_text.setText(model.getData());
            String desStr = model.getDes();
            if (TextUtils.isEmpty(desStr)) {
                desStr = "";
            }
            des_text.setText(desStr);
        }

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            item_layout = itemView.findViewById(R.id.item_layout);
            name_text = itemView.findViewById(R.id.name_text);
            des_text = itemView.findViewById(R.id.des_text);
            // The listener is attached once per holder and reads the position field at tap time,
            // so a tap reports the row's latest bound position.
            item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickLitener != null) {
                        mOnItemClickLitener.onItemClick(view, position);
                    }
                }
            });
        }
    }

    /**
     * Holder for type 99 rows. It looks up its image and title views but receives no data during
     * binding.
     */
    class DefaultEmptyViewHolder extends RecyclerView.ViewHolder {

        ImageView empty_imageview;
        TextView empty_title_textview;
        private TGBaseModel model;

        public DefaultEmptyViewHolder(@NonNull View itemView) {
            super(itemView);
            empty_imageview = itemView.findViewById(R.id.empty_imageview);
            empty_title_textview = itemView.findViewById(R.id.empty_title_textview);

        }

        public void setModel(TGBaseModel model) {
            this.model = model;
        }
    }
}
