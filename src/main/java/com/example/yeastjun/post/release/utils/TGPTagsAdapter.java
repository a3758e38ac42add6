/*
 * Shows a list of tags in a RecyclerView, one item_release_tag row per TGTagModel with the tag's
 * name as its text. getItemViewType returns ItemType1 for every position. As a result, every row
 * is created and bound as the one ViewHolder kind, even though ItemType2 and ItemType3 are
 * declared. Taps on a row pass the row's last bound position to a listener the caller sets.
 */
package com.example.yeastjun.post.release.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.post.release.utils.model.TGTagModel;

import java.util.List;

public class TGPTagsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType only ever returns ItemType1, so this adapter never produces the other two
     * constants.
     */
    public static final int ItemType1 = 0;
    public static final int ItemType2 = 1;
    public static final int ItemType3 = 2;

    /**
     * Held by reference, so getItemCount and binding read the caller's list as it currently is.
     */
    private List<TGTagModel> datas;
    private Context context;


    public TGPTagsAdapter(List<TGTagModel> datas, Context context) {
        this.datas = datas;
        this.context=context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType){
            case ItemType1:{
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_release_tag, parent, false);
                return new ViewHolder(view);
            }
            // Any other type inflates the same tag layout, so every view type yields an identical
            // row.
            default:{
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_release_tag, parent, false);
                return new ViewHolder(view);
            }
        }
    }

    //---------item-click------------------
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TGTagModel model = datas.get(position);
        //获得ViewHolder的layout布局类型
        int itemViewType = holder.getItemViewType();

        //只要layout布局类型为同一个样子，就进入同一个if中
        if(itemViewType == ItemType1 ){

            // Only ItemType1 is bound. Because getItemViewType always returns it, every row
            // reaches this branch.
            ViewHolder aholder=(ViewHolder) holder;
            // Stored before setModel so a later tap reports the position of the tag now shown.
            aholder.position = position;
            aholder.setModel(model);

        }

    }


    @Override
    public int getItemCount() {
        //根据传过来的集合的大小，生成item布局
        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A fixed type for every position, regardless of the tag's contents.
        return ItemType1;

    }

    //-定义条目类型1：---------------------------------------------ViewHolder
    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;
        LinearLayout pitem_bg;
        public int position = 0;


        private TGTagModel model;

        public ViewHolder(@NonNull View itemView) {

            /**
             * 绑定item子控件id ,这里必须使用itemView的findViewById
             */
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.textview);
            pitem_bg = (LinearLayout) itemView.findViewById(R.id.pitem_bg);
            // The listener is read at tap time, so it may be set after rows are created. While it
            // is null, taps do nothing.
            pitem_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickLitener != null) {
                        mOnItemClickLitener.onItemClick(view,position);
                    }
                }
            });

        }

        /**
         * 对应modle赋值
         * @param model
         */

        public void setModel(TGTagModel model) {
            this.model = model;
            // Only the tag's name is put on the row.
            textView.setText(model.getName());
        }
    }
}
