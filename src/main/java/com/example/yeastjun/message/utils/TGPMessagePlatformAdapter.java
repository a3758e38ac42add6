/*
 * Lists platform messages in a RecyclerView, showing each message's title. getItemViewType returns
 * ItemType1 for every position, so each row is built from item_post_message_system and bound
 * through ViewHolder.setModel. onBindViewHolder saves the index on the holder first, and a tap on
 * item_layout passes that index to the listener set through setOnItemClickLitener.
 */
package com.example.yeastjun.message.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.message.utils.model.TGNotificationModel;

import java.util.List;

public class TGPMessagePlatformAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Each constant selects a layout and holder in onCreateViewHolder: 0 gives the system-message
     * row, 99 gives the empty placeholder, and any other value gives item_post_detail with the
     * ordinary ViewHolder.
     */
    public static final int ItemType1=0;
    public static final int ItemType2=1;
    public static final int ItemTypeDefaultEmpty=99;

    private Context context;
    /**
     * The list is kept by reference; its size is the item count and each bind reads the entry at
     * the bound position.
     */
    private List<TGNotificationModel> datas;

    public TGPMessagePlatformAdapter(List<TGNotificationModel> datas, Context context){
        this.datas=datas;
        this.context=context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch(viewType){
            case ItemType1:
                View v1= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_message_system, parent, false);
                holder=new ViewHolder(v1);
                break;
            case ItemTypeDefaultEmpty:
                View a1= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_default_empty, parent, false);
                holder=new DefaultEmptyViewHolder(a1);
                break;
            default:
                View v2= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_detail, parent, false);
                holder=new ViewHolder(v2);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The model is fetched before the type switch, so the position must be a valid index into
        // datas for every view type.
        TGNotificationModel postModel= datas.get(position);

        int type = getItemViewType(position);
        switch (type){
            case ItemType1:
                ViewHolder itemHolder= (ViewHolder) holder;
                // The index is stored before setModel so the click handler reports the row now
                // shown.
                itemHolder.position= position;
                itemHolder.setModel(postModel);
                break;
            case ItemTypeDefaultEmpty:
                DefaultEmptyViewHolder emptyviewholder= (DefaultEmptyViewHolder) holder;
                break;
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Every position returns ItemType1, whatever the data contains.
        return ItemType1;
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * This is a boxed Integer that stays null until onBindViewHolder assigns it.
         */
        Integer position;
        LinearLayout item_layout;
        TextView title_textview;
        public TGNotificationModel model;

        public void setModel(TGNotificationModel model){
            this.model=model;
            // Only the title is shown; each bind replaces the text left from a recycled row.
            title_textview.setText(model.getTitle());
        }

        public ViewHolder(View view) {
            super(view);
            item_layout = (LinearLayout)view.findViewById(R.id.item_layout);
            title_textview= (TextView) view.findViewById(R.id.title_textview);

            // The listener is read when the tap happens, so it can be registered after rows exist;
            // if none is set, taps do nothing.
            item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnItemClickLitener!=null){
                        mOnItemClickLitener.onItemClick(v,position);
                    }
                }
            });
        }
    }

    /**
     * This holder only looks up the placeholder's image and title views; the adapter sets nothing
     * on them.
     */
    class DefaultEmptyViewHolder extends RecyclerView.ViewHolder {
        ImageView empty_imageview;
        TextView empty_title_textview;

        public DefaultEmptyViewHolder(View v) {
            super(v);
            empty_imageview= (ImageView) v.findViewById(R.id.empty_imageview);
            empty_title_textview= (TextView) v.findViewById(R.id.empty_title_textview);
        }
    }

    private OnItemClickLitener mOnItemClickLitener;

    /**
     * Replaces any earlier listener; passing null stops click callbacks.
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public interface OnItemClickLitener{
        void onItemClick(View view, int position);
    }
}
