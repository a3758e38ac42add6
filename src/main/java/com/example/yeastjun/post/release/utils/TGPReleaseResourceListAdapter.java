/*
 * Feeds a RecyclerView with a list of release resources, where each entry's getType() picks
 * between a media tile and an "add" tile. onCreateViewHolder inflates item_release_resource for
 * type 0 and item_release_resource_add for any other type. onBindViewHolder stores the position in
 * the holder, then hands the entry to that holder's setModel. Media tiles show a photo through
 * Glide, or for a video a frame read from the local file with MediaMetadataRetriever. Taps on a
 * tile and on its delete icon go to listeners the caller sets, together with the position stored
 * at the last bind.
 */
package com.example.yeastjun.post.release.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.yeastjun.R;
import com.example.yeastjun.post.release.utils.model.TGPReleaseResourceItem;
import com.ypx.imagepicker.bean.ImageItem;

import java.util.List;

public class TGPReleaseResourceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "TGPReleaseResourceListAdapter- ";

    /**
     * Held by reference, not copied, so getItemCount, getItemViewType and binding all read the
     * caller's list as it currently is.
     */
    private List<TGPReleaseResourceItem> datas;
    /**
     * Used as the Glide context for every image load in setModel.
     */
    private Context context;
    @Override
    public int getItemViewType(int position) {
        // The entry's own type drives which holder is built: 0 gives a media tile, any other value
        // gives the add tile.
        return datas.get(position).getType();
    }

    public TGPReleaseResourceListAdapter(List<TGPReleaseResourceItem> datas,Context context) {
        this.datas = datas;
        this.context=context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        // Only 0 gets the media layout. A type of 1, or any other value such as 2, falls through
        // to an AddViewHolder.
        if (viewType == 0){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_release_resource, parent, false);
            return new ViewHolder(view);
        }else{
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_release_resource_add, parent, false);
            return new AddViewHolder(view );
        }
    }

    //---------item-click------------------
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
    /**
     * Shared by both holder kinds and read at tap time, so it may be set after rows exist. While
     * it is null, taps are ignored.
     */
    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public interface OnDeleteListener {
        void onClick(View view, int position);
    }
    /**
     * Only media tiles wire a delete icon, so this listener fires only for type-0 entries.
     */
    private OnDeleteListener mOnDeleteListener;

    public void setmOnDeleteListener(OnDeleteListener mOnDeleteListener) {
        this.mOnDeleteListener = mOnDeleteListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TGPReleaseResourceItem item = datas.get(position);
        //获得ViewHolder的layout布局类型
        int itemViewType = holder.getItemViewType();

        //只要layout布局类型为同一个样子，就进入同一个分支中
        switch (itemViewType) {
            // Type 0 binds a media tile and type 1 an add tile. A holder of any other type was
            // created as an AddViewHolder but gets no bind here, so it keeps its earlier position
            // and model.
            case 0:
                ViewHolder aholder = (ViewHolder) holder;
                // The position is stored before setModel because the click listeners made in the
                // constructor read this field later. A tap therefore reports the index of the
                // entry last bound, not the one the holder was created for.
                aholder.position = position;
                aholder.setModel(item);
                break;
            case 1:
                AddViewHolder b = (AddViewHolder) holder;
                b.position = position;
                b.setModel(item);
                break;
        }
    }


    @Override
    public int getItemCount() {
        //根据传过来的集合的大小，生成item布局
        return datas.size();
    }

    //-定义条目类型1：---------------------------------------------ViewHolder
    class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public ImageView imageView_delete;
        RelativeLayout pitem_bg;
        /**
         * Rewritten on every bind and read by both click listeners when a tap happens.
         */
        public int position = 0;


        private TGPReleaseResourceItem model;


        public ViewHolder(@NonNull View itemView) {

            /**
             * 绑定item子控件id ,这里必须使用itemView的findViewById
             */
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            imageView_delete = (ImageView) itemView.findViewById(R.id.imageView_delete);
            pitem_bg = (RelativeLayout) itemView.findViewById(R.id.pitem_bg);
            // A tap on the tile background passes this holder's current position to the item-click
            // listener.
            pitem_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickLitener != null) {
                        mOnItemClickLitener.onItemClick(view,position);
                    }
                }
            });
            imageView_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnDeleteListener != null) {
                        mOnDeleteListener.onClick(view, position);
                    }
                }
            });

        }

        /**
         * 对应modle赋值
         * @param model
         */

        public void setModel(TGPReleaseResourceItem model) {
            this.model = model;
            // Forced visible on every bind of a media tile.
            imageView_delete.setVisibility(View.VISIBLE);
            ImageItem imageItem = model.getImageItem();
            // Glide request timeout of 1000 ms, shared by the video and photo branches below.
            RequestOptions options = new RequestOptions()
                        .timeout(1000);

            // The picker item decides video versus photo. A video with a null path only logs, so
            // imageView keeps whatever it showed before.
            if (imageItem.isVideo()){
                //视频
                if (imageItem.getPath() == null) {
                    Log.d(TAG, "setModel: 视频地址为空!!");
                }else{
                    // The frame is read synchronously while binding, on the thread that runs
                    // onBindViewHolder.
                    MediaMetadataRetriever media = new MediaMetadataRetriever();
                    Bitmap bitmap;
                    try {
                        media.setDataSource(imageItem.getPath());// videoPath 本地视频的路径
                        // With no time argument, the retriever chooses the frame itself, and the
                        // result may be null.
                        bitmap = media.getFrameAtTime();
                    } finally {
                        try {
                            // A failing release is logged and swallowed, so it cannot replace an
                            // exception already in flight or stop the thumbnail load.
                            media.release();
                        } catch (Exception e) {
                            Log.d(TAG, "setModel: release failed", e);
                        }
                    }
                    // A null frame is only logged. The null bitmap is still handed to Glide
                    // together with the placeholder.
                    if (bitmap==null){
                        Log.d(TAG, "setModel: 获取视频缩略图失败!!");
                    }

                    Glide.with(context).load(bitmap)
                            .apply(options)
                            .placeholder(R.drawable.default_no_net)
                            .into(imageView);
                }
            }else{
                //照片
                String url = (model.getImageItem().getCropUrl() == null ? model.getImageItem().getPath() : model.getImageItem().getCropUrl());
                // When both the crop URL and the path are null, only a log is written and
                // imageView keeps its previous content.
                if (url != null) {
                    Glide.with(context).load(url)
                            .apply(options)
                            .placeholder(R.drawable.default_no_net)
                            .into(imageView);
                }else{
                    Log.d(TAG, "setModel: 获取到的图片地址为空!!");
                }
            }

        }
    }

    //-定义条目类型2：----------------------------------------AddViewHolder
    class AddViewHolder extends RecyclerView.ViewHolder{

        public ImageView imageView;
        RelativeLayout pitem_bg;
        public int position = 0;


        private TGPReleaseResourceItem model;

        public AddViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);

            pitem_bg = (RelativeLayout) itemView.findViewById(R.id.pitem_bg);
            // The add tile has no delete icon. Its tap goes through the same item-click listener,
            // so the listener must tell it apart by position or entry type.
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
         * Only stores the entry. The add tile's image comes from its layout and nothing is drawn
         * here.
         */
        public void setModel(TGPReleaseResourceItem model) {
            this.model = model;
        }
    }
}
