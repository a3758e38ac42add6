/*
 * Adapter for membership purchase options, showing each TGGoodsModel's name, price prefixed with
 * ￥, description and a check image when the item is selected. Selection is read from the model's
 * flag in setModel, so a caller changes that flag on the shared list and calls
 * notifyDataSetChanged to move the check mark. getItemViewType returns ItemType1 for every
 * position, so rows bind through ViewHolder. Taps go to an optional OnItemClickLitener with the
 * row's bound position.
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
import com.example.yeastjun.base.TGBaseItem;

import java.util.List;

public class TGMembershipGoodListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<TGGoodsModel> datas;
    private Context context;
    public static final int ItemType1 = 0;
    public static final int ItemType2 = 1;
    /**
     * View type for the empty-state layout; its value only has to differ from the other item
     * types.
     */
    public static final int ItemTypeDefaultEmpty = 99;

    public TGMembershipGoodListAdapter(List<TGGoodsModel> datas, Context context) {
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
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pay_membership_goods, parent,false);
                return new ViewHolder(view);
            case ItemTypeDefaultEmpty:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_default_empty, parent,false);
                return new DefaultEmptyViewHolder(view);
            default:
                // Any other view type inflates item_post_detail but still binds through
                // ViewHolder, which looks up the same view ids.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_detail, parent,false);
                return new ViewHolder(view);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        // each item view
        RelativeLayout item_layout;
        /**
         * Position last bound into this holder; onBindViewHolder sets it and the click listener
         * reads it at tap time.
         */
        Integer position;
        TextView name_text,price_text,des_text;
        ImageView selected_img;
        public TGGoodsModel model;

        //触发adapter.notifyDataSetChanged() 更新model
        public void setModel(TGGoodsModel model) {
            this.model = model;
            this.name_text.setText(model.getName());
            // The price is appended after the ￥ sign, so a price of 68 shows "￥68"; the price
            // value's own string form decides whether decimals appear.
            String str = "￥" + model.getPrice();
            this.price_text.setText(str);
            this.des_text.setText(model.getDecriptStr());
            // INVISIBLE rather than GONE keeps the image's space, so the row layout does not shift
            // when the selection changes. Both branches set visibility because holders are reused.
            if (model.getmIsSelecte() == true){
                selected_img.setVisibility(View.VISIBLE);
            } else {
                selected_img.setVisibility(View.INVISIBLE);
            }
        }

        public ViewHolder(View v) {
            super(v);
            this.item_layout = v.findViewById(R.id.item_layout);
            this.selected_img = v.findViewById(R.id.selected_img);
            this.name_text = v.findViewById(R.id.name_text);
            this.price_text =  v.findViewById(R.id.price_text);
            this.des_text = v.findViewById(R.id.des_text);
            // Attached once per holder; it does nothing until a callback is set, and it reports
            // the current bound position so the caller can update selection flags.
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

    /**
     * Holder for the empty-state layout; its setModel only stores the item and updates no views.
     */
    class DefaultEmptyViewHolder extends RecyclerView.ViewHolder {
        private TGBaseItem model;
        ImageView empty_imageview;
        TextView empty_title_textview;

        //触发adapter.notifyDataSetChanged() 更新model
        public void setModel(TGBaseItem model) {
            this.model = model;
        }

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
     * Optional tap callback shared by all row holders and read at click time.
     */
    private TGMembershipGoodListAdapter.OnItemClickLitener mOnItemClickLitener;
    public void setOnItemClickLitener(TGMembershipGoodListAdapter.OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The model is fetched before the type check, so every position passed in must exist in
        // datas.
        TGGoodsModel model = datas.get(position);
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
                DefaultEmptyViewHolder v = (DefaultEmptyViewHolder)holder;
            }
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows the list directly; an empty list shows no rows, not an empty-state
        // row.
        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TGMembershipGoodListAdapter.ItemType1;
    }

}
