/*
 * Drives a RecyclerView of release resources that may still be downloading; each entry's getType()
 * picks a media tile or an add tile. Binding a media tile first hides its progress overlay and
 * subscribes to the entry's TGDownloadModel, so download status can drive the overlay and
 * thumbnail. It then loads an image chosen by file type and by whether the resource is local or
 * remote. Progress callbacks are posted to the UI thread through the context, which must therefore
 * be an Activity. Item and delete taps carry the position stored at the last bind to listeners
 * typed by TGPReleaseResourceListAdapter's interfaces.
 */
package com.example.yeastjun.post.release.utils;

import android.app.Activity;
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
import com.example.yeastjun.post.release.utils.model.TGPReleaseResourceItem2;
import com.example.yeastjun.utils.download.TGDownloadModel;
import com.example.yeastjun.utils.sql.TGResource;
import com.example.yeastjun.utils.view.CircleImgView.TGCircleProgressView;

import java.io.File;
import java.util.List;

public class TGPReleaseResourceListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "TGPReleaseResourceListAdapter- ";

    private List<TGPReleaseResourceItem2> datas;
    /**
     * Used for Glide and, cast to Activity, for runOnUiThread in progress callbacks. A Context
     * that is not an Activity makes that cast throw ClassCastException when a callback arrives.
     */
    private Context context;
    @Override
    public int getItemViewType(int position) {
        // Same rule as TGPReleaseResourceListAdapter: 0 is a media tile and any other value is an
        // add tile.
        return datas.get(position).getType();
    }

    public TGPReleaseResourceListAdapter2(List<TGPReleaseResourceItem2> datas, Context context) {
        this.datas = datas;
        this.context=context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        // Type 0 gets the layout that carries the progress views. Anything else gets the add
        // layout.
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
     * The field and its setter use TGPReleaseResourceListAdapter.OnItemClickLitener, so callers
     * pass that interface, not the one declared just above.
     */
    private TGPReleaseResourceListAdapter.OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(TGPReleaseResourceListAdapter.OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public interface OnDeleteListener {
        void onClick(View view, int position);
    }
    /**
     * Typed, like the item-click field, with TGPReleaseResourceListAdapter's OnDeleteListener
     * rather than the interface declared here.
     */
    private TGPReleaseResourceListAdapter.OnDeleteListener mOnDeleteListener;

    public void setmOnDeleteListener(TGPReleaseResourceListAdapter.OnDeleteListener mOnDeleteListener) {
        this.mOnDeleteListener = mOnDeleteListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TGPReleaseResourceItem2 item = datas.get(position);
        //获得ViewHolder的layout布局类型
        int itemViewType = holder.getItemViewType();

        //只要layout布局类型为同一个样子，就进入同一个分支中
        switch (itemViewType) {
            // Only types 0 and 1 are bound. Any other value produces an AddViewHolder that this
            // switch leaves untouched.
            case 0:
                ViewHolder aholder = (ViewHolder) holder;
                // Stored before setModel because both click listeners read it when a tap happens.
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
         * Overlay around the circular progress view, shown only while status 10 or 20 is being
         * reported.
         */
        RelativeLayout progress_bg_view;
        TGCircleProgressView progress_view;
        /**
         * Rewritten on each bind and read by the click listeners at tap time.
         */
        public int position = 0;


        /**
         * The entry currently shown. The progress callback compares against it to drop updates
         * meant for an entry this holder no longer displays.
         */
        private TGPReleaseResourceItem2 model;


        public ViewHolder(@NonNull View itemView) {

            /**
             * 绑定item子控件id ,这里必须使用itemView的findViewById
             */
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            imageView_delete = (ImageView) itemView.findViewById(R.id.imageView_delete);
            pitem_bg = (RelativeLayout) itemView.findViewById(R.id.pitem_bg);
            progress_bg_view = (RelativeLayout) itemView.findViewById(R.id.progress_bg_view);
            progress_view = (TGCircleProgressView) itemView.findViewById(R.id.progress_view);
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

        public void setModel(TGPReleaseResourceItem2 model) {
            this.model = model;
            imageView_delete.setVisibility(View.VISIBLE);
            // Hidden at the start of each bind, so a reused holder does not carry over the
            // previous entry's overlay. It reappears once this entry reports status 10 or 20.
            progress_bg_view.setVisibility(View.GONE);
            TGDownloadModel item = model.getDownloadModel();
            // Each bind registers a progress callback on the download model. The callback captures
            // this holder's views, so updates are drawn into the holder that bound the item while it
            // still shows that item.
            item.setmOnProgressListener(new TGDownloadModel.OnProgressListener() {
                @Override
                public void onProgress(int status, int total_length) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Identity check against the model captured by this bind. Example: the
                            // holder binds entry A, is reused for entry B, then A reports status
                            // 20; the holder's model is now B, so the update returns without
                            // touching B's views.
                            if (ViewHolder.this.model != model) {
                                return;
                            }
                            //10、20显示进度，40隐藏进度并加载缩略图，其余状态隐藏进度
                            switch (status){
                                case 10:
                                case 20:
                                    // For both 10 and 20, total_length is written as the circle's
                                    // current value.
                                    progress_view.SetCurrent(total_length);
                                    progress_bg_view.setVisibility(View.VISIBLE);
                                    break;
                                case 40:
                                    progress_bg_view.setVisibility(View.GONE);
                                    // Status 40 loads the thumbnail only when the download model
                                    // has one. Otherwise imageView keeps what setModel loaded.
                                    if (item.getVideoThumnalImg() != null){
                                        RequestOptions options = new RequestOptions()
                                                .timeout(1000);
                                        Glide.with(context).load(item.getVideoThumnalImg())
                                                .apply(options)
                                                .placeholder(R.drawable.default_no_net)
                                                .into(imageView);
                                    }
                                    break;
                                default:
                                    // Every other status just hides the overlay.
                                    progress_bg_view.setVisibility(View.GONE);
                                    break;

                            }

                        }
                    });

                }
            });
            // Glide timeout of 1000 ms for every load below. These loads run right after the
            // listener is registered, without waiting for any status.
            RequestOptions options = new RequestOptions()
                    .timeout(1000);

            // Video is decided by the download model's file type, not by the entry's view type.
            if (item.getFileType() == TGResource.FileTypeVideo){
                //视频
                if (item.getDownloadLocalFilePath() == null) {
                    Log.d(TAG, "setModel: 视频地址为空!!");
                    // With no local path, a request is still issued on imageView with the
                    // placeholder, which takes the place of any request the view held for an
                    // earlier entry.
                    Glide.with(context).load("")
                            .apply(options)
                            .placeholder(R.drawable.default_no_net)
                            .into(imageView);
                }else{
                    // The frame is read synchronously while binding. If setDataSource or
                    // getFrameAtTime throws, setModel is left before release runs.
                    MediaMetadataRetriever media = new MediaMetadataRetriever();
                    media.setDataSource(item.getDownloadLocalFilePath());// videoPath 本地视频的路径
                    Bitmap bitmap = media.getFrameAtTime();
                    try {
                        // A failing release is logged and ignored, so the thumbnail load below
                        // still runs.
                        media.release();
                    } catch (Exception e) {
                        Log.d(TAG, "setModel: release retriever failed");
                    }
                    // A null frame is only logged. The null bitmap still goes to Glide with the
                    // placeholder.
                    if (bitmap==null){
                        Log.d(TAG, "setModel: 获取视频缩略图失败!!");
                    }

                    Glide.with(context).load(bitmap)
                            .apply(options)
                            .placeholder(R.drawable.default_no_net)
                            .into(imageView);
                }

            }else{
                // Non-video resources split on getNetResource. False loads the local download path
                // as a File, and true loads getFilepath as a URL.
                if (!item.getNetResource()){
                    //本地资源
                    if (item.getDownloadLocalFilePath() == null){
                        Log.d(TAG, "setModel: not find local file.!!");
                        // Same handling as a video with no path: a request carrying the
                        // placeholder still goes to imageView.
                        Glide.with(context).load("")
                                .apply(options)
                                .placeholder(R.drawable.default_no_net)
                                .into(imageView);
                        return;
                    }
                    File file = new File(item.getDownloadLocalFilePath());
                    // The path is wrapped as a File without checking that it exists. A missing
                    // file is left to Glide's load.
                    Glide.with(context).load(file)
                            .apply(options)
                            .placeholder(R.drawable.default_no_net)
                            .into(imageView);

                }else{
                    //照片
                    String url = item.getFilepath();
                    // A null remote path logs and still issues a placeholder request on imageView.
                    if (url != null) {
                        Glide.with(context).load(url)
                                .apply(options)
                                .placeholder(R.drawable.default_no_net)
                                .into(imageView);
                    }else{
                        Log.d(TAG, "setModel: 获取到的图片地址为空!!");
                        Glide.with(context).load("")
                                .apply(options)
                                .placeholder(R.drawable.default_no_net)
                                .into(imageView);
                        return;
                    }
                }

            }

        }
    }

    //-定义条目类型2：----------------------------------------AddViewHolder
    class AddViewHolder extends RecyclerView.ViewHolder{

        public ImageView imageView;
        RelativeLayout pitem_bg;
        public int position = 0;


        private TGPReleaseResourceItem2 model;

        public AddViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);

            pitem_bg = (RelativeLayout) itemView.findViewById(R.id.pitem_bg);
            // Taps on the add tile reach the same item-click listener as media tiles, with the
            // position stored at bind.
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
         * Only stores the entry. The add tile's image comes from its layout.
         */
        public void setModel(TGPReleaseResourceItem2 model) {
            this.model = model;
        }
    }
}
