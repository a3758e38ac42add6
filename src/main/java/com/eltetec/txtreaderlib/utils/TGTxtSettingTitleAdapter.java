/*
 * Shows a list of setting titles in a RecyclerView, using a title row or an empty-state row for
 * each entry. getItemViewType reads each entry's type, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills title rows with the name and a color that depends on whether
 * the entry is selected. Each title row remembers the position it was last bound to, and a tap
 * reports that position to the listener set through setOnItemClickLitener. The list passed to the
 * constructor is kept as given, so changes to it appear only once the RecyclerView is notified.
 */
package com.eltetec.txtreaderlib.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.eltetec.txtreaderlib.R;

import java.util.List;

/**
 * 设置项标题列表 adapter
 */

public class TGTxtSettingTitleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list; adapter positions index straight into it, and its size is the item count.
     */
    private List<TGBaseItem<TGTxtSettingItem>> datas;
    private OnItemClickLitener mOnItemClickLitener;
    private Context context;

    /**
     * ItemType1 and ItemType2 both get the title layout; only ItemTypeDefaultEmpty picks a
     * different row.
     */
    public static final int ItemType1 = 0;
    public static final int ItemType2 = 1;
    /**
     * Type value 99 selects the empty-state layout and holder.
     */
    public static final int ItemTypeDefaultEmpty = 99;

    public TGTxtSettingTitleAdapter(List<TGBaseItem<TGTxtSettingItem>> dataSource, Context context){
        this.datas = dataSource;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Each entry carries its own type, so it should be one of the constants above; any other
        // value falls to the default branch and gets a title row.
        return this.datas.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case ItemType1: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_txt_setting_title, parent, false);
                return new ViewHolder(view);
            }
            case ItemTypeDefaultEmpty:{
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_default_empty, parent, false);
                return new DefaultEmptyViewHolder(view);
            }
            // ItemType2 and any unknown type end up here, with the same layout and holder as
            // ItemType1.
            default: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_txt_setting_title, parent, false);
                return new ViewHolder(view);
            }
        }
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        TGBaseItem<TGTxtSettingItem> item = this.datas.get(position);

        // Switches on the holder's own view type, so each cast matches the holder that
        // onCreateViewHolder built for it.
        int viewType = holder.getItemViewType();

        switch (viewType) {
            case ItemType1: {
                ViewHolder itemHolder = (ViewHolder) holder;
                // Saved so that the click listener reports the row this holder was last bound to,
                // even after the holder is recycled.
                itemHolder.position = position;
                itemHolder.setModel(item);
                break;
            }
            case ItemTypeDefaultEmpty: {
                DefaultEmptyViewHolder itemHolder = (DefaultEmptyViewHolder) holder;
                // Nothing to bind; the empty layout shows only what it declares itself.
                break;
            }
            default: {
                ViewHolder itemHolder = (ViewHolder) holder;
                itemHolder.position = position;
                itemHolder.setModel(item);
                break;
            }
        }

    }


    @Override
    public int getItemCount() {
        return this.datas.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        public TGBaseItem<TGTxtSettingItem> model;
        LinearLayout item_layout;
        TextView name_text;

        /**
         * Set on every bind and passed to the listener when the row is tapped.
         */
        Integer position = null;

        public void setModel(TGBaseItem<TGTxtSettingItem> baseItem) {
            this.model = baseItem;
            // The text is the wrapped object's name; selected entries use the main theme color and
            // the rest use system gray.
            this.name_text.setText(baseItem.getObj().getName());
            if(baseItem.isSelected){
                this.name_text.setTextColor(context.getColor(R.color.TGColorTheamMain));
            }else {
                this.name_text.setTextColor(context.getColor(R.color.TGColorTextGraySystem));
            }
        }

        public ViewHolder(@NonNull View view) {
            super(view);
            item_layout = (LinearLayout) view.findViewById(R.id.item_layout);
            name_text = (TextView) view.findViewById(R.id.name_text);

            // The listener field is read at tap time, so setOnItemClickLitener also affects
            // holders that were created earlier.
            item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickLitener != null) {
                        mOnItemClickLitener.onItemClick(v, position);
                    }
                }
            });
        }
    }

    class DefaultEmptyViewHolder extends RecyclerView.ViewHolder {

        TextView empty_title_textview;
        ImageView empty_imageview;

        private TGTxtSettingItem model;

        public DefaultEmptyViewHolder(@NonNull View itemView) {
            super(itemView);
            empty_imageview = (ImageView) itemView.findViewById(R.id.empty_imageview);
            empty_title_textview = (TextView) itemView.findViewById(R.id.empty_title_textview);
        }


        public void setModel(TGTxtSettingItem baseItem) {
            this.model = baseItem;
        }
    }


    /**
     * Receives the tapped row view and the position that row was last bound to.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

}
