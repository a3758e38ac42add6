/*
 * Adapter for a numbered list of membership benefits; each row shows a name, a description and a
 * one-based index. onBindViewHolder stores the position in the holder, and setModel then reads it
 * to build the index, so those two steps must stay in that order. getItemViewType returns
 * ItemType1 for every position, so the empty-state and fallback layouts in onCreateViewHolder are
 * reached only if that changes. Taps go to an optional OnItemClickLitener along with the stored
 * position.
 */
package com.example.yeastjun.pay.utils;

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

import java.util.List;

public class TGMemberBenefitListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<TGMemberBenefitModel> datas;
    private Context context;
    public static final int ItemType1 = 0;
    public static final int ItemType2 = 1;
    /**
     * View type for the empty-state layout; its value only has to differ from the other item
     * types.
     */
    public static final int ItemTypeDefaultEmpty = 99;

    public TGMemberBenefitListAdapter(List<TGMemberBenefitModel> datas, Context context) {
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
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pay_membership_benefit, parent,false);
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
        LinearLayout item_layout;
        /**
         * Set by onBindViewHolder before setModel runs; setModel and the click listener both read
         * it.
         */
        Integer position;
        TextView name_text,des_text,index_text;
        public TGMemberBenefitModel model;

        //触发adapter.notifyDataSetChanged() 更新model
        public void setModel(TGMemberBenefitModel model) {
            this.model = model;
            this.name_text.setText(model.getName());
            this.des_text.setText(model.getDes());
            // The zero-based position becomes the displayed index: position 0 shows "1" and
            // position 4 shows "5". setModel therefore requires position to be set first.
            this.index_text.setText(String.valueOf(this.position + 1));
        }

        public ViewHolder(View v) {
            super(v);
            this.item_layout = v.findViewById(R.id.item_layout);
            this.name_text = v.findViewById(R.id.name_text);
            this.des_text = v.findViewById(R.id.des_text);
            this.index_text = v.findViewById(R.id.index_text);
            // Attached once per holder; it does nothing until a callback is set, and it reports
            // the position bound most recently.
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
    private TGMemberBenefitListAdapter.OnItemClickLitener mOnItemClickLitener;
    public void setOnItemClickLitener(TGMemberBenefitListAdapter.OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The model is fetched before the type check, so every position passed in must exist in
        // datas.
        TGMemberBenefitModel model = datas.get(position);
        int itemType = holder.getItemViewType();
        switch (itemType) {
            case ItemType1 : {
                ViewHolder v = (ViewHolder)holder;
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
        return TGMemberBenefitListAdapter.ItemType1;
    }

}
