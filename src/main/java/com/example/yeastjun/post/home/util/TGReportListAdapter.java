/*
 * Lists report reasons as plain strings, one row per string, and every row uses the same layout
 * and ViewHolder. At bind time the holder stores its position and shows the string. A tap on the
 * row background sends that stored position to the listener set through setOnItemClickLitener.
 */
package com.example.yeastjun.post.home.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;

import java.util.List;

/**
 * 从贴子投诉列表页进入，负责展示投诉的类型
 */
public class TGReportListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<String> datas;//用于展示投诉的类型
    private Context context;


    public static final int ItemType1 = 0;


    public static final int ItemType2 = 1;

    public static final int ItemType3 = 2;

    public TGReportListAdapter(List<String> datas, Context context) {
        this.datas = datas;
        this.context = context;
    }


    @Override
    public int getItemViewType(int position) {
        // Always 0, so only the ItemType1 branch runs; all three branches inflate the same layout
        // anyway.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case ItemType1:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_style1, parent, false);
                ViewHolder viewHolder = new ViewHolder(v);
                return viewHolder;
            case ItemType2:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_style1, parent, false);
                ViewHolder viewHolder2 = new ViewHolder(v);
                return viewHolder2;
            default:
                 v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_style1, parent, false);
                ViewHolder vh = new ViewHolder(v);
                return vh;
        }

    }

    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        String item = datas.get(position);

        ViewHolder holder1 = (ViewHolder) holder;
        // Stored here because the click listener is set once in the constructor; it holds the
        // position from the last bind.
        holder1.position = position;
        holder1.setModel(item);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }




    class ViewHolder extends RecyclerView.ViewHolder{

        public int position = 0;
        public TextView item_title_textview;
        LinearLayout pitem_bg;

        private String model;

        public void setModel(String model) {
            this.model = model;
            // A null string leaves the previous text in place.
            if(model != null)
            {
                item_title_textview.setText(model);
            }
        }

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            item_title_textview = itemView.findViewById(R.id.item_title_textview);

            pitem_bg = itemView.findViewById(R.id.pitem_bg);
            pitem_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so it may be set after the holders are
                    // created.
                    if(mOnItemClickLitener != null)
                    {
                        mOnItemClickLitener.onItemClick(v,position);
                    }
                }
            });

        }
    }


    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
}
