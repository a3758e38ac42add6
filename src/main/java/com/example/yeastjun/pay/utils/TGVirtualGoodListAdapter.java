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

/**
 * Shows the coin goods with name, price, description and a selection marker, in the goods row
 * layout of the membership list. It holds the caller's list by reference.
 */
public class TGVirtualGoodListAdapter extends RecyclerView.Adapter<TGVirtualGoodListAdapter.ViewHolder> {
    private List<TGGoodsModel> datas;
    private Context context;

    public TGVirtualGoodListAdapter(List<TGGoodsModel> datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pay_membership_goods, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout item_layout;
        /**
         * Written by onBindViewHolder before setModel; the click reports it.
         */
        Integer position;
        TextView name_text, price_text, des_text;
        ImageView selected_img;
        public TGGoodsModel model;

        public void setModel(TGGoodsModel model) {
            this.model = model;
            this.name_text.setText(model.getName());
            String str = "￥" + model.getPrice();
            this.price_text.setText(str);
            this.des_text.setText(model.getDecriptStr());
            if (model.getmIsSelecte() == true) {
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
            this.price_text = v.findViewById(R.id.price_text);
            this.des_text = v.findViewById(R.id.des_text);
            this.item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickLitener != null) {
                        mOnItemClickLitener.onItemClick(v, position);
                    }
                }
            });
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    private TGVirtualGoodListAdapter.OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(TGVirtualGoodListAdapter.OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.position = position;
        holder.setModel(datas.get(position));
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
}
