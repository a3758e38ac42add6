/*
 * RecyclerView adapter that draws each string of a list into one row and reports row taps by
 * position. It keeps the caller's list reference rather than a copy, so getItemCount and binding
 * read whatever the list holds now, and the caller must notify after changing it. Every position
 * uses the single type ItemType1. Each holder registers its click listener once, when it is
 * created, and reads the position field that onBindViewHolder writes on each bind.
 */
package com.example.yeastjun.utils.view.sheet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;

import java.util.List;

public class TGSheetCommonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context context;
    private List<String> datas;
    public TGSheetCommonAdapter(List<String> datas, Context context) {
        this.datas=datas;
        this.context=context;
    }


    /**
     * This is the only view type: getItemViewType returns it for every position, so the default
     * branch below is never taken by this adapter.
     */
    public static final int ItemType1 = 0;
    @Override
    public int getItemViewType(int position) {
        return ItemType1;
    }
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewholder = null;
        switch (viewType) {
            case ItemType1:
                //相当于Fragment的onCreateView
                View view1 = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.sheet_bottom_common_item, parent, false);
                viewholder = new ViewHolder(view1);
                break;
            default:
                View view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.sheet_bottom_common_item, parent, false);
                viewholder = new ViewHolder(view);
                break;
        }
        return viewholder;
    }


    /**
     * 点击条目回调
     */
    public interface OnItemClickLitener{
        public void onItemClick(View v,int position);
    }
    private OnItemClickLitener mOnItemClickLitener;
    /**
     * The field is read when a tap happens, not at bind time, so a listener set after rows are
     * already shown still receives taps.
     */
    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener){
        this.mOnItemClickLitener=onItemClickLitener;
    }
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        String contact_bean = datas.get(position);
        switch (holder.getItemViewType()) {
            case ItemType1:
                //相当于onBindViewHolder
                ViewHolder item1holder = ((ViewHolder) holder);
                // Stored on the holder because its click listener is made once and the holder is
                // recycled; without this, a recycled row would report the position it had when
                // first bound.
                item1holder.position = position;
                item1holder.setModel(contact_bean);
                break;
        }
    }

    /**
     * Declared as an inner class, not a static one, so its click listener can reach the adapter's
     * mOnItemClickLitener.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private String model;
        /**
         * Stays 0 until the first bind.
         */
        public int position = 0;
        public TextView sheet_title_textview;
        LinearLayout pitem_bg;
        public ViewHolder(View view) {
            super(view);
            sheet_title_textview=(TextView)view.findViewById(R.id.sheet_title_textview);
            pitem_bg = (LinearLayout)view.findViewById(R.id.pitem_bg);
            pitem_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickLitener != null){
                        mOnItemClickLitener.onItemClick(v,position);
                    }
                }
            });
        }

        public void setModel(String model) {
            this.model=model;
            sheet_title_textview.setText(model);
        }
    }

    @Override
    public int getItemCount() {
        return this.datas.size();
    }

}
