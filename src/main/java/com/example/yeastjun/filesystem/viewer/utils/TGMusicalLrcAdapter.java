/*
 * Lists lyric rows for a player view, one text row per LrcRow, and styles the row at
 * currentPlayIndex as the highlighted line. onBindViewHolder records the position in the holder
 * and calls setModel, which compares that position with currentPlayIndex to choose size, color and
 * shadow. Only the current line and the next one are shown. currentPlayIndex is read only at bind
 * time, so whatever advances it must rebind the affected rows. Taps report the bound position to
 * the registered listener.
 */
package com.example.yeastjun.filesystem.viewer.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.utils.musical.LrcRow;

import java.util.List;

public class TGMusicalLrcAdapter extends RecyclerView.Adapter <RecyclerView.ViewHolder> {
    public static final int ItemType1 = 0;
    public static final int ItemType2 = 1;
    public static final int ItemTypeDefaultEmpty = 99;



    /**
     * Zero-based index into datas of the line being played; rows compare their bound position
     * against it.
     */
    public int currentPlayIndex = 0;


    private List<LrcRow> datas;
    private Context context;

    public TGMusicalLrcAdapter(@Nullable List<LrcRow> datas, Context context) {

        this.datas = datas;
        this.context = context;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type inflates item_file_lrc_row with the same holder, and getItemViewType
        // returns only ItemType1.
        switch (viewType) {
            case ItemType1: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_file_lrc_row, parent, false);
                return new ViewHolder(view);
            }

            default:
            {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_file_lrc_row, parent, false);
                return new ViewHolder(view);
            }
        }
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        public LrcRow model;
        public LinearLayout item_layout;
        public Integer position;
        TextView name_text;


        public void setModel(LrcRow model) {
            this.model = model;

            String rowData = model.getRowData();
            name_text.setText(rowData);


            // The current line is 24sp white with a black shadow offset by 3 pixels; other lines
            // are 16sp in white_6 with a TGColorTextGray6 shadow offset by 1 pixel. Both branches
            // set every property, so a recycled row drops its old style.
            if (currentPlayIndex == position) {
                name_text.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                name_text.setTextSize(24);
                name_text.setTextColor(context.getColor(R.color.white));
                name_text.setShadowLayer(1,3 ,3,context.getColor(R.color.black));
            }
            else {
                name_text.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                name_text.setTextSize(16);
                name_text.setTextColor(context.getColor(R.color.white_6));
                name_text.setShadowLayer(1,1 ,1,context.getColor(R.color.TGColorTextGray6));
            }



            // 只显示当前行和下一行
            if (currentPlayIndex == position || position == currentPlayIndex+1) {
                // Example: with currentPlayIndex 5, rows 5 and 6 are visible and all others are
                // hidden; INVISIBLE rather than GONE keeps each row's space, so hidden lines still
                // take up their height in the list.
                name_text.setVisibility(View.VISIBLE);
            }
            else {
                name_text.setVisibility(View.INVISIBLE);
            }
        }

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            item_layout = itemView.findViewById(R.id.item_layout);
            name_text = itemView.findViewById(R.id.name_text);


            item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickLitener != null)
                    {
                        // Reads the position stored by the latest onBindViewHolder for this
                        // holder.
                        mOnItemClickLitener.onItemClick(v, position);
                    }
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // A null list yields an empty list instead of failing on size().
        return this.datas == null ? 0 : this.datas.size();
    }
    @Override
    public int getItemViewType(int position) {
        return ItemType1;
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
        LrcRow model = this.datas.get(position);

        switch (holder.getItemViewType()) {
            case ItemType1: {
                TGMusicalLrcAdapter.ViewHolder viewHolder = (TGMusicalLrcAdapter.ViewHolder) holder;
                // Must be set before setModel, which compares it with currentPlayIndex.
                viewHolder.position = position;
                viewHolder.setModel(model);
            } break;

        }
    }
}
