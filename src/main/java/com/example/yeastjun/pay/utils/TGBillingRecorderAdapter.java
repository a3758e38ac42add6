/*
 * RecyclerView adapter that renders billing records, one row per TGBillModel, each showing title,
 * creation time and a signed, coloured amount. getItemViewType returns ItemType1 for every
 * position, so onCreateViewHolder inflates the billing row and onBindViewHolder binds it through
 * ViewHolder.setModel. The adapter keeps the caller's list reference; the caller changes that list
 * and calls notifyDataSetChanged to refresh. Row taps go to an optional OnItemClickLitener along
 * with the row's bound position.
 */
package com.example.yeastjun.pay.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;

import java.util.List;

public class TGBillingRecorderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<TGBillModel> datas;
    private Context context;
    public static final int ItemType1 = 0;
    public static final int ItemType2 = 1;
    /**
     * View type for the empty-state layout; its value only has to differ from the other item
     * types.
     */
    public static final int ItemTypeDefaultEmpty = 99;

    public TGBillingRecorderAdapter(List<TGBillModel> datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    @NonNull
    @Override
    //创建一个view去替代RecyclerView推出消失的滚动条目
    //返回一个RecyclerView.ViewHolder，然后在onBindViewHolder对具体UI数据进行绑定
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view ;
        switch (viewType) {
            case ItemType1 :
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pay_billing_recorder, parent,false);
                return new ViewHolder(view);
            case ItemTypeDefaultEmpty:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_default_empty, parent,false);
                return new DefaultEmptyViewHolder(view);
            default:
                // Unknown view types fall back to the normal billing row.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pay_billing_recorder, parent,false);
                return new ViewHolder(view);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        // each item view
        RelativeLayout item_layout;
        /**
         * Position last bound into this holder; onBindViewHolder sets it and the click listener
         * reads it at tap time, so a recycled holder reports its current row.
         */
        Integer position;
        TextView name_text,time_text,value_text;
        public TGBillModel model;

        //触发adapter.notifyDataSetChanged() 更新model
        public void setModel(TGBillModel model) {
            this.model = model;
            name_text.setText(model.getTitle());
            time_text.setText(model.getCreateTime());
            // calculateType 1 counts as income: a price of 30 shows as "+30" in a fixed opaque
            // ARGB colour, and any other value, including 0, shows "-30" in black. Both branches
            // set the colour as well as the text because holders are reused and must not keep a
            // previous row's colour.
            if (model.getCalculateType() == 1){
                String str = "+" +model.getPrice();
                value_text.setTextColor(0xfff7f40f);
                value_text.setText(str);
            } else {
                //消费
                String str = "-" +model.getPrice();
                value_text.setText(str);
                value_text.setTextColor(context.getColor(R.color.black));
            }
        }

        public ViewHolder(View v) {
            super(v);
            this.item_layout = v.findViewById(R.id.item_layout);
            this.name_text = v.findViewById(R.id.name_text);
            this.time_text = v.findViewById(R.id.time_text);
            this.value_text = v.findViewById(R.id.value_text);
            // Attached once per holder rather than per bind; it does nothing until
            // setOnItemClickLitener supplies a callback.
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

        public DefaultEmptyViewHolder(View v) {
            super(v);
            this.empty_imageview = v.findViewById(R.id.empty_imageview);
            this.empty_title_textview = v.findViewById(R.id.empty_title_textview);
        }
    }


    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
    /**
     * Optional tap callback shared by all row holders; it is read at click time, so replacing it
     * takes effect on the next tap.
     */
    private TGBillingRecorderAdapter.OnItemClickLitener mOnItemClickLitener;
    public void setOnItemClickLitener(TGBillingRecorderAdapter.OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The model is fetched before the type check, so every position passed in must exist in
        // datas.
        TGBillModel model = datas.get(position);
        int itemType = holder.getItemViewType();
        switch (itemType) {
            case ItemType1 : {
                ViewHolder v = (ViewHolder)holder;
                // Stored before setModel so the click listener reports this row.
                v.position = position;
                v.setModel(model);
                break;
            }

            case ItemTypeDefaultEmpty :{
                // The empty-state holder binds nothing here.
                DefaultEmptyViewHolder v = (DefaultEmptyViewHolder)holder;
            }
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows the list directly; an empty list yields no rows at all, not an
        // empty-state row, because the view type is never 99.
        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TGBillingRecorderAdapter.ItemType1;
    }

}
