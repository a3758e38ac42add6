/*
 * Feeds a post-detail RecyclerView with a list of TGResource media entries, showing each one
 * either as a Glide-loaded picture or as an ExoPlayer video according to its file type.
 * getItemViewType and onBindViewHolder apply the same rule (file type 1 is video, anything else is
 * picture), so the holder cast during binding matches the layout inflated in onCreateViewHolder.
 * Each video holder owns its own ExoPlayer, which is built and started on bind and released when
 * the holder is recycled or rebound. A per-holder Handler polls the player once a second to drive
 * a custom time bar, while taps on the overlay pause playback and taps on the play icon resume it.
 */
package com.example.yeastjun.post.home.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.example.yeastjun.R;
import com.example.yeastjun.utils.sql.TGResource;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.TracksInfo;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.ui.TimeBar;

import java.util.List;

/**
 * 帖子详情-媒体资源适配器
 */
public class TGPDetailMedialListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "TGPDetailMedialListAdapter- ";
    /**
     * The list is held by reference, not copied; every position lookup in the callbacks reads it
     * directly, so changes to it must be followed by an adapter notify call.
     */
    private List<TGResource> datas;
    /**
     * Context passed to Glide.with and to ExoPlayer.Builder for every item this adapter binds.
     */
    private Context context;
    /**
     * ItemTypeVideo equals the file type value 1 that getItemViewType checks, which is what lets
     * onBindViewHolder switch on the file type directly.
     */
    public static final int ItemTypePic = 0;
    public static final int ItemTypeVideo = 1;

    public TGPDetailMedialListAdapter(List<TGResource> input, Context context) {
        this.datas = input;
        this.context = context;
    }

    /**
     * 确定item布局类型
     */
    @Override
    public int getItemViewType(int position) {
        // Only file type 1 maps to video; every other value, including 0 and any unknown type,
        // gets the picture layout.
        if (datas.get(position).getFileType() == 1) {
            return ItemTypeVideo;
        } else {
            return ItemTypePic;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Any view type other than ItemTypePic gets the ExoPlayer layout, which covers both values
        // getItemViewType can return.
        switch (viewType) {
            case ItemTypePic: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_postdetail_medial_picture, parent, false);
                holder = new PicViewHolder(view);
                break;
            }
            default: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_postdetail_medial_video_exo, parent, false);
                holder = new ExoVideoViewHolder(view);
                // Only the most recently created video holder is kept; it is overwritten by each
                // new video holder and is not cleared when that holder is recycled.
                exoVideoViewHolder = (ExoVideoViewHolder) holder;
            }
        }
        return holder;
    }

    /**
     * Null until the first video item has been created.
     */
    public ExoVideoViewHolder exoVideoViewHolder; //最近创建的视频holder

    //图片item点击事件用户自己决定
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    /**
     * Optional; picture clicks are ignored while it is null.
     */
    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final TGResource model = datas.get(position);
        // Switches on the model's file type rather than holder.getItemViewType(); the casts hold
        // because both follow the same file-type rule, and the position is stored before setModel
        // so later clicks and logs see it.
        switch (model.getFileType()){
            case ItemTypeVideo:{
                ((ExoVideoViewHolder)holder).position = position;
                ((ExoVideoViewHolder)holder).setModel(model);
                break;
            }
            default:{
                ((PicViewHolder)holder).postion = position;
                ((PicViewHolder)holder).setModel(model);
                break;
            }
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Recycling releases the video holder's player and stops its timer, so an offscreen video
        // stops playing and stops polling.
        if (holder instanceof ExoVideoViewHolder) {
            ((ExoVideoViewHolder) holder).shutDown();
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }


    class PicViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        private ProgressBar progressBar;
        /**
         * Updated on every bind and read only when the click fires, so a recycled holder reports
         * its current position.
         */
        public int postion = 0;

        private TGResource model;

        public PicViewHolder(View itemview) {
            super(itemview);
            imageView = itemview.findViewById(R.id.pdm_picture);
            progressBar = itemview.findViewById(R.id.progressBar);
        }

        public void setModel(TGResource model) {
            this.model = model;


            // The listener is replaced on each bind; it reads postion and the adapter's listener
            // at click time, so both may change after binding.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickLitener != null) {
                        mOnItemClickLitener.onItemClick(v, postion);
                    }
                }
            });
            // The path string goes straight to Glide, which accepts both local paths and URLs in
            // string form.
            String filepath = model.getFilepath();
            //利用Glide加载图片
            Glide.with(context)
                    .load(filepath)
                    .placeholder(R.drawable.default_no_net) //设置本地占位图
                    .listener(new RequestListener<Drawable>() {
                        /**
                         * 网络访问失败
                         */
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Log.d(TAG, "网络访问失败，请检查是否开始网络或者增加http的访问许可");
                            // Returning false lets Glide go on to call the target's onLoadFailed
                            // below, which hides the progress bar.
                            return false;
                        }

                        /**
                         * 资源准备完毕
                         */
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            Log.d(TAG, "网络访问成功，可以显示图片");
                            // Returning false lets Glide deliver the drawable to the target's
                            // onResourceReady below.
                            return false;
                        }
                    })
                    //利用Target实现图片加载进度监听
                    .into(new ImageViewTarget<Drawable>(imageView) {
                        @Override
                        protected void setResource(Drawable resource) {
                            //ImageViewTarget要求实现此方法，图片在onResourceReady中设置
                            Log.d(TAG, "setResource: ");
                        }

                        /**
                         * 图片开始加载
                         */
                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            super.onLoadStarted(placeholder);
                            Log.d(TAG, "图片开始加载");
                            // The spinner stays visible from load start until the failure, clear
                            // or ready callback hides it.
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        /**
                         * 图片加载失败
                         */
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            Log.d(TAG, "图片加载失败");
                            progressBar.setVisibility(View.GONE);
                        }

                        /**
                         * 图片加载被清除
                         */
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            super.onLoadCleared(placeholder);
                            Log.d(TAG, "图片加载超负荷");
                            // Glide clears this target when the same ImageView gets a new request,
                            // as on a rebind; hiding the spinner here keeps a stale one from
                            // staying on screen.
                            progressBar.setVisibility(View.GONE);
                        }

                        /**
                         * 资源就绪
                         */
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            super.onResourceReady(resource, transition);
                            // super.onResourceReady routes into setResource, which only logs, so
                            // the drawable is set explicitly here.
                            imageView.setImageDrawable(resource);
                            progressBar.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * 使用VideoView播放视频
     */
    class VideoHolder extends RecyclerView.ViewHolder {
        public VideoView mVideoView;
        Context mContentxt;

        /**
         * Plays a file through the framework VideoView with a stock MediaController.
         */
        public VideoHolder(View itemView, Context content) {
            super(itemView);
            mVideoView = itemView.findViewById(R.id.pdm_videoview);
            mContentxt = content;
        }


        private String lastVideoPath;

        public void restartPlayVideo(TGResource model) {
            String videoPath = model.getFilepath();
            mVideoView.stopPlayback(); //重新载入前，先停止
            Log.d(TAG, "restartPlayVideo: ");
            lastVideoPath = videoPath;
            Uri.parse(videoPath);
            // A new MediaController bound to the holder's context is attached on each call.
            mVideoView.setMediaController(new MediaController(mContentxt));
            mVideoView.setVideoPath(videoPath);
            // Both listeners only log; start is called right away and VideoView holds it until
            // preparation finishes.
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    Log.d(TAG, "onPrepared: video prepared.");
                }
            });
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    Log.d(TAG, "onCompletion: video play finished");
                }
            });
            mVideoView.start();

        }
    }

    /**
     * 使用ExoPlayer播放视频
     */
    public class ExoVideoViewHolder extends RecyclerView.ViewHolder {
        public StyledPlayerView exoplayer_view;


        RelativeLayout pd_videocontrol_bg;
        /**
         * Visible while paused, ended or failed, and hidden while playing.
         */
        ImageView pd_video_play;

        /**
         * Fed by the polling timer, because the built-in controller is disabled in initPlayer.
         */
        DefaultTimeBar pd_exo_timebar;

        //ExoPlayer
        ExoPlayer player;

        private TGResource model;
        Handler mHandler; //时间进度更新handler
        Runnable mRunable;
        int position = 0; //组件在recyclerview中的位置
        /**
         * Starts at 0 and nothing in this file changes it, so the buffered mark equals the
         * player's own buffered position.
         */
        int currentWindowOffset = 0; //缓冲位置偏移


        public ExoVideoViewHolder(View itemView) {
            super(itemView);
            exoplayer_view = itemView.findViewById(R.id.exoplayer_view);
            pd_videocontrol_bg = itemView.findViewById(R.id.pd_videocontrol_bg);
            pd_video_play = itemView.findViewById(R.id.pd_video_play);
            pd_exo_timebar = itemView.findViewById(R.id.pd_exo_timebar);

            // Background taps pause and play-icon taps resume; neither path rebuilds the player.
            pd_videocontrol_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pausePlay();
                }
            });
            pd_video_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startPlay();
                }
            });


            // Seeks only when a drag ends uncancelled; moves during the drag do not seek, so the
            // player keeps its position until release.
            pd_exo_timebar.addListener(new TimeBar.OnScrubListener() {
                //拖动进度条回调
                @Override
                public void onScrubStart(TimeBar timeBar, long position) {
                    Log.d(TAG, "onScrubStart: ");
                }

                @Override
                public void onScrubMove(TimeBar timeBar, long position) {

                }

                @Override
                public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
                    //拖动结束的监听，在这里获取到拖动进度
                    Log.d(TAG, "onScrubStop: canceled:" + canceled);
                    if (!canceled) {
                        seekToPosition(position);
                    }

                }
            });
        }


        public void setModel(TGResource model) {
            this.model = model;
            // With a null path the model is stored but no player is built or started.
            if (model.getFilepath() == null) {
                Log.i(TAG, "video path is null.!");
                return;
            }
            // A later bind releases the earlier player, so the new model gets a fresh player and
            // media item.
            if (player != null) {
                Log.i(TAG, "setModel: exoplayer is inited.!");
                shutDown();
            }
            initPlayer();
        }

        /**
         * 初始化播放器并开始播放
         */
        public void initPlayer() {
            //player
            player = new ExoPlayer.Builder(context).build();
            exoplayer_view.setPlayer(player);
            // The built-in controller is off because playback is driven by the overlay, play icon
            // and time bar wired in the constructor.
            exoplayer_view.setUseController(false);
            // Fixed-width mode keeps the view's width and derives its height from the video's
            // aspect ratio.
            exoplayer_view.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);

            //设置媒体源
            MediaItem mediaItem = MediaItem.fromUri(Uri.parse(model.getFilepath()));
            player.setMediaItem(mediaItem);
            // prepare loads asynchronously, so the duration may still be unknown when startPlay
            // reads it; the timer refreshes it each second.
            player.prepare();

            //播放器监听
            player.addListener(new Player.Listener() {
                @Override
                public void onEvents(@NonNull Player player, @NonNull Player.Events events) {
                    // Fires on any of the three changes, so this log also appears on pauses and
                    // stops, not only on starts.
                    if (events.containsAny(Player.EVENT_PLAYBACK_STATE_CHANGED, Player.EVENT_PLAY_WHEN_READY_CHANGED, Player.EVENT_IS_PLAYING_CHANGED)) {
                        Log.d(TAG, "onEvents: 开始播放了..");
                    }
                }

                @Override
                public void onTimelineChanged(@NonNull Timeline timeline, int reason) {
                    Log.d(TAG, "onTimelineChanged: " + timeline);
                }

                @Override
                public void onTracksInfoChanged(@NonNull TracksInfo tracksInfo) {
                    Log.d(TAG, "onTracksInfoChanged: " + tracksInfo);
                }

                @Override
                public void onPlayerError(@NonNull PlaybackException error) {
                    Log.d(TAG, "onPlayerError: " + error);
                    // On error the play icon returns and polling stops, but the player is kept, so
                    // a tap on the icon calls play on it again.
                    pd_video_play.setVisibility(View.VISIBLE);
                    shutDownTimer();
                }

                @Override
                public void onRenderedFirstFrame() {
                    Log.d(TAG, "onRenderedFirstFrame: ");
                }

                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    Log.i(TAG, "onPlaybackStateChanged: " + playbackState);
                    switch (playbackState) {
                        case Player.STATE_IDLE: {
                            Log.i(TAG, "STATE_IDLE");
                            break;
                        }
                        case Player.STATE_BUFFERING: {
                            Log.i(TAG, "STATE_BUFFERING...");
                            break;
                        }
                        case Player.STATE_READY: {
                            Log.d(TAG, "onPlaybackStateChanged: STATE_READY");
                            break;
                        }
                        case Player.STATE_ENDED: {
                            Log.i(TAG, "STATE_ENDED");
                            // At the end the player is rewound and paused, so the next tap replays
                            // from the start.
                            finishedPlay();
                            break;
                        }
                    }
                }


                @Override
                public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {

                }

                @Override
                public void onIsLoadingChanged(boolean isLoading) {

                }
            });

            // Every bind of a video item starts playback as soon as the player is built.
            startPlay();
        }

        public void startPlay() {
            //暂停时点击开始播放
            if (player == null) {
                Log.d(TAG, "startPlay: player is null.");
                return;
            }
            player.play();
            pd_video_play.setVisibility(View.GONE);
            //开始定时器
            pd_exo_timebar.setDuration(player.getContentDuration());
            // restartTimer returns early while a timer is running, so repeated taps never stack
            // polling loops.
            restartTimer();
        }

        public void pausePlay() {
            if (player != null) {
                player.pause();
            }
            // The icon and timer are reset even when there is no player.
            pd_video_play.setVisibility(View.VISIBLE); //显示播放按钮
            //关闭定时器
            shutDownTimer();
        }

        public void finishedPlay() {
            // Reached from the player's STATE_ENDED callback, so the player is non-null here.
            player.pause();
            //回到最开始
            player.seekTo(0);
            pd_video_play.setVisibility(View.VISIBLE); //显示播放按钮
            //关闭定时器
            shutDownTimer();
            // The bar is zeroed directly because the timer that would refresh it has just been
            // stopped.
            pd_exo_timebar.setPosition(0);
        }

        public void seekToPosition(long position) {
            if (player == null) {
                Log.d(TAG, "seekToPosition: player is null.");
                return;
            }
            // The time bar reports milliseconds, the same unit seekTo takes.
            player.seekTo(position);
        }

        public void shutDown() {
            if (player != null) {
                // Release frees the player's resources; nulling the field turns later start and
                // seek calls into no-ops and lets setModel build a fresh player.
                player.stop();
                player.release();
                player = null;
            }
            // The timer is stopped even when no player exists; a second shutDown call does nothing
            // further.
            shutDownTimer();
        }

        /**
         * 定时器监听视频播放时间变化，每秒更新进度条
         */
        public void restartTimer() {
            // A non-null handler means a loop is already scheduled; shutDownTimer must clear it
            // before a new one can start.
            if (mHandler != null) {
                Log.d(TAG, "restartTimer: tiemr is started.!");
                return;
            }
            // Handler() binds to the calling thread's looper; binds and click callbacks run on the
            // UI thread, so each tick can update views.
            mHandler = new Handler();
            mRunable = new Runnable() {
                @Override
                public void run() {
                    long position = player.getContentPosition();
                    // Example: a content position of 12000 ms and a buffered position of 30000 ms
                    // with offset 0 put the thumb at 12 s and the buffer mark at 30 s.
                    long buffposition = currentWindowOffset + player.getContentBufferedPosition();
                    Log.d(TAG, "onEvents: position=" + position + " currentPosition=" + player.getCurrentPosition() + " buffPosition=" + buffposition + " duration=" + player.getDuration());
                    // Progress is current over total as a float, so 30000 / 120000 gives 0.25; the
                    // value is only logged.
                    Log.d(TAG, "onEvents: progress=" + ((float) Float.valueOf(String.valueOf(player.getCurrentPosition())) / Float.valueOf(String.valueOf(player.getDuration()))));
                    // Duration is refreshed on every tick because it may have been unknown when
                    // startPlay set it.
                    pd_exo_timebar.setDuration(player.getContentDuration());
                    pd_exo_timebar.setPosition(position);
                    pd_exo_timebar.setBufferedPosition(buffposition);
                    // The runnable reposts itself each second until shutDownTimer removes it.
                    mHandler.postDelayed(this, 1000);
                }
            };
            mHandler.postDelayed(mRunable, 1000);
        }

        public void shutDownTimer() {
            if (null != mHandler) {
                // Each tick reposts only when it runs, so removing the pending tick ends the loop.
                mHandler.removeCallbacks(mRunable);
                //置空后定时器才能重新启动
                mHandler = null;
                mRunable = null;
            }
        }

    }


}
