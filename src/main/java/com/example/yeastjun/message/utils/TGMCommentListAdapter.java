/*
 * Shows comment notifications in a RecyclerView, with one row for each TGNotificationModel in the
 * supplied list. onCreateViewHolder inflates item_pmessage_comment for every row. onBindViewHolder
 * saves the row index on the holder and passes the model to ViewHolder.setModel, which fills the
 * avatar, user name, time line, comment text and post thumbnail from the model's comment data.
 * Tapping a row's background calls the listener registered through setOnItemClickLitener with that
 * saved index.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.yeastjun.R;
import com.example.yeastjun.message.utils.model.TGNotificationModel;
import com.example.yeastjun.utils.DateUtil;

import java.util.Date;
import java.util.List;

public class TGMCommentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the only view type; getItemViewType returns it for every position, so
     * onBindViewHolder always takes the first case.
     */
    public static final int ItemType1=0;

    private Context context;
    /**
     * The list is held by reference, not copied, and getItemCount and onBindViewHolder read it
     * directly, so changes the caller makes show up once the adapter is notified.
     */
    private List<TGNotificationModel> datas;

    public TGMCommentListAdapter(List<TGNotificationModel> datas, Context context){
        this.datas=datas;
        this.context=context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // The default branch handles every viewType the same way. attachToRoot is false so
        // RecyclerView attaches the view itself, while the parent still supplies the layout
        // params.
        switch(viewType){
            default:
                View v1= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pmessage_comment, parent, false);
                holder=new ViewHolder(v1);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        TGNotificationModel postModel= datas.get(position);

        int type = getItemViewType(position);
        switch (type){
            case TGMCommentListAdapter.ItemType1:
                ViewHolder itemHolder= (ViewHolder) holder;
                // The index is saved before binding so the click listener, set once in the
                // constructor, reports the row now shown rather than the row the holder was
                // created for.
                itemHolder.position= position;
                itemHolder.setModel(postModel);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {

        return TGMCommentListAdapter.ItemType1;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Holds the last bound adapter position; it is 0 until onBindViewHolder runs.
         */
        public int position=0;

        private TGNotificationModel model;
        public ImageView pmc_user_head;
        LinearLayout pitem_bg;
        TextView pmc_username_textview;
        TextView pmc_decrbtime_textview;
        TextView pmc_content_textview;
        ImageView pmc_post_img;

        public ViewHolder(View view) {
            super(view);
            pmc_user_head = (ImageView)view.findViewById(R.id.pmc_user_head);
            pitem_bg = (LinearLayout)view.findViewById(R.id.pitem_bg);
            pmc_username_textview = (TextView)view.findViewById(R.id.pmc_username_textview);
            pmc_decrbtime_textview = (TextView)view.findViewById(R.id.pmc_decrbtime_textview);
            pmc_content_textview = (TextView)view.findViewById(R.id.pmc_content_textview);
            pmc_post_img = (ImageView)view.findViewById(R.id.pmc_post_img);
            // The listener field is read at click time, so a listener set after rows exist still
            // receives taps; with none set, a tap does nothing.
            pitem_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnItemClickLitener!=null){
                        mOnItemClickLitener.onItemClick(v,position);
                    }
                }
            });
        }

        public void setModel(TGNotificationModel model) {
            this.model = model;

            // Holders are recycled, so both branches are needed: a read row (status 1) is dimmed
            // to 80% opacity, and any other status restores full opacity left over from an earlier
            // row.
            if(model.getReadStatus()==1){
                pitem_bg.setAlpha(0.8f);
            }else {
                pitem_bg.setAlpha(1.0f);
            }

            // getCommentVo() is dereferenced with no check, so a model without comment data throws
            // a NullPointerException here.
            String userHeadPath = model.getCommentVo().getUserHeadUrl();
            if(userHeadPath!=null){
                // Glide's timeout is in milliseconds, so a load slower than one second fails; the
                // placeholder drawable shows until the load finishes.
                RequestOptions requestOptions = new RequestOptions().timeout(1000);
                Glide.with(context)
                        .load(userHeadPath)
                        .apply(requestOptions)
                        .placeholder(R.drawable.default_no_net)
                        .into(pmc_user_head);
            }else {
                // Clearing cancels any pending load and removes the avatar a recycled holder may
                // still show from a previous row.
                Glide.with(context).clear(pmc_user_head);
            }
            // The empty-string branches here and below overwrite stale text left in a recycled
            // row.
            String username = model.getCommentVo().getUserName();
            if(username!=null){
                pmc_username_textview.setText(username);
            }else {
                pmc_username_textview.setText("");
            }
            // createTime is parsed as milliseconds since the epoch: "60000" becomes 60000 and a
            // Date one minute after the epoch. A non-numeric string makes Long.valueOf throw
            // NumberFormatException.
            String msgCreateTimeString = model.getCommentVo().getCreateTime();
            if(msgCreateTimeString!=null){
                long mCreateTime = Long.valueOf(msgCreateTimeString);
                // A fixed prefix is joined with the time formatted by DateUtil into a single line
                // of text.
                CharSequence msgTime = "评论了你的笔记在"+ DateUtil.getSimpleTimeFormatBy(new Date(mCreateTime));
                pmc_decrbtime_textview.setText(msgTime);
            }else {
                pmc_decrbtime_textview.setText("");
            }
            String msgConString = model.getCommentVo().getContent();
            if(msgConString!=null){
                pmc_content_textview.setText(msgConString);
            }else {
                pmc_content_textview.setText("");
            }
            // The thumbnail path comes from the notification itself, not from its comment data.
            String postCoverImgPath = model.getThumPicPath();
            if(postCoverImgPath!=null){
                RequestOptions requestOptions = new RequestOptions().timeout(1000);
                Glide.with(context)
                        .load(postCoverImgPath)
                        .apply(requestOptions)
                        .placeholder(R.drawable.default_no_net)
                        .into(pmc_post_img);
            }else {
                // Clearing here keeps a recycled row from showing another post's cover when this
                // notification has none.
                Glide.with(context).clear(pmc_post_img);
            }
        }
    }

    private TGMCommentListAdapter.OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(TGMCommentListAdapter.OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public interface OnItemClickLitener{
        void onItemClick(View view, int position);
    }
}
