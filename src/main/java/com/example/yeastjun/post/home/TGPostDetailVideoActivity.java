/*
 * Shows one shared post that carries a video. The post arrives as a TGPostModel extra; its first
 * resource becomes the video source, and onCreate builds an ExoPlayer for it and starts playing.
 * Each onResume rebuilds the bottom-sheet menu, fetches the post again from the server, rewrites
 * the author, title, body and counters, and refreshes the comment list. Like and collect taps flip
 * the button state at once, then call the server; the model changes only on a non-null response
 * and the buttons are then repainted from it. While playing, a main-thread Handler ticks each
 * second to feed position, buffer and duration into the custom time bar, and a broadcast receiver
 * keeps the comment count in step.
 */
package com.example.yeastjun.post.home;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseActivity;
import com.example.yeastjun.post.home.fragment.model.TGPaginationVo;
import com.example.yeastjun.post.home.fragment.model.TGPostModel;
import com.example.yeastjun.post.home.fragment.model.TGPostTagVo;
import com.example.yeastjun.post.home.util.views.TGCommentListView;
import com.example.yeastjun.post.release.TGPostUpdateActivity;
import com.example.yeastjun.user.my.TGPostUserOtherActivity;
import com.example.yeastjun.utils.Http;
import com.example.yeastjun.utils.HttpCallBack;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.broadcast.CommentBroadcastReceiver;
import com.example.yeastjun.utils.sql.TGResource;
import com.example.yeastjun.utils.usermanager.TGUserManager;
import com.example.yeastjun.utils.view.CircleImgView.TGNiceImageView;
import com.example.yeastjun.utils.view.sheet.TGSheetBottomCommon;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Implements View.OnClickListener so the back, menu, comment, collect, like and avatar views all
 * share the one onClick switch, while the play overlay, time bar, comment panel and bottom sheet
 * get their own anonymous listeners set in onCreate.
 */
public class TGPostDetailVideoActivity extends TGBaseActivity implements View.OnClickListener {

    private static final String TAG = "TGPostDetailActivity- ";

    /**
     * Current post: first the Intent extra, then replaced by each non-null detail response. Every
     * request method reads its id and its user from here, so it has to be set before loadData or
     * any click handler runs.
     */
    public TGPostModel detailModel;

    private ImageView backBtn,toolbar_right;
    private ImageButton commentImgBtn,collectedImgBtn,likeImgBtn;

    private TextView commentValueTextView,collectedValueTextView,likeValueTextView;

    private TGCommentListView commentListView;
    StyledPlayerView exoplayer_view;
    RelativeLayout pd_videocontrol_bg;
    ImageView pd_video_play;
    DefaultTimeBar pd_exo_timebar;
    TGSheetBottomCommon bottom_sheet;

    TGNiceImageView pdv_user_head_imgview;
    TextView pdv_user_name_textview,pdv_title_textview,pdv_body_textview;

    private CommentBroadcastReceiver mReceiver;

    /**
     * Titles shown in the bottom sheet, cleared and rebuilt on every resume so that the 编辑 entry
     * follows the current owner check.
     */
    List<String> rightMenusDatas=new ArrayList<>();

    /**
     * Storing the model also hands it to the comment list, so comments stay tied to the same post,
     * and takes the first resource as the video. With null or empty resources, mResource keeps
     * whatever value it had before.
     */
    public void setDetailModel(TGPostModel detailModel) {
        this.detailModel = detailModel;
        if(commentListView!=null){
            commentListView.postModel = detailModel;
        }
        List<TGResource> resources = detailModel.getResources();
        if(resources != null && resources.size()>0){
            this.setmResource(resources.get(0));
        }
    }

    /**
     * Read only by initPlayer, which runs once in onCreate, so a resource changed by a later
     * detail refresh does not swap the media already loaded.
     */
    TGResource mResource;
    public void setmResource(TGResource resource) {
        mResource = resource;
    }

    /**
     * mHandler and mRunable are non-null only while the progress loop is scheduled; restartTimer
     * and shutDownTimer use mHandler as the running flag. currentWindowOffset stays 0 here, so the
     * buffered position shown equals the player's content buffered position.
     */
    ExoPlayer player;
    Handler mHandler;
    Runnable mRunable;
    int currentWindowOffset = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tg_post_post_detail_video);
        // The layout-fullscreen and layout-stable flags let the content draw under the status bar
        // while keeping the insets stable.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        backBtn = findViewById(R.id.toolbar_back);
        UIHelper.expendTouchArea(backBtn,20);
        toolbar_right = findViewById(R.id.toolbar_right);
        commentImgBtn = findViewById(R.id.pd_comment_imgview);
        collectedImgBtn = findViewById(R.id.pd_collect_imgview);
        likeImgBtn = findViewById(R.id.pd_like_imgview);
        commentValueTextView = findViewById(R.id.pd_commentValue_textview);
        collectedValueTextView = findViewById(R.id.pd_collectValue_textview);
        likeValueTextView = findViewById(R.id.pd_likeValue_textview);
        commentListView = findViewById(R.id.comment_big_bg);
        exoplayer_view = findViewById(R.id.exoplayer_view);
        pd_videocontrol_bg = findViewById(R.id.pd_videocontrol_bg);
        pd_video_play = findViewById(R.id.pd_video_play);
        pd_exo_timebar = findViewById(R.id.pd_exo_timebar);
        pdv_user_head_imgview= findViewById(R.id.pdv_user_head_imgview);
        pdv_user_name_textview= findViewById(R.id.pdv_user_name_textview);
        pdv_title_textview= findViewById(R.id.pdv_title_textview);
        pdv_body_textview= findViewById(R.id.pdv_body_textview);

        bottom_sheet = findViewById(R.id.bottom_sheet);

        backBtn.setOnClickListener(this);
        toolbar_right.setOnClickListener(this);
        commentImgBtn.setOnClickListener(this);
        collectedImgBtn.setOnClickListener(this);
        likeImgBtn.setOnClickListener(this);
        pdv_user_head_imgview.setOnClickListener(this);

        // Order matters: the model must be set before setupUI because initPlayer reads the
        // mResource chosen by setDetailModel. If the extra carries no resources, initPlayer only
        // shows a message and player stays null.
        TGPostModel model = (TGPostModel) getIntent().getSerializableExtra("TGPostModel");
        this.setDetailModel(model);
        setupUI();

        // The comment-count receiver is registered once per activity instance; onDestroy
        // unregisters it.
        monitorEvent();

        // Tapping the overlay pauses and shows the play icon; tapping the icon calls startPlay,
        // which hides it again and restarts the progress loop.
        pd_videocontrol_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pausePlay();
            }
        });
        pd_video_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPlay();
            }
        });

        // The bar is moved by the timer ticks and by the user's thumb, but a seek is sent only
        // when a drag ends without being cancelled, so dragging itself does not seek.
        pd_exo_timebar.addListener(new TimeBar.OnScrubListener() {
            @Override
            public void onScrubStart(TimeBar timeBar, long position) {
                //拖动滑块开始滚动
                Log.d(TAG, "onScrubStart: ");
            }

            @Override
            public void onScrubMove(TimeBar timeBar, long position) {
                //拖动滑块时
            }

            @Override
            public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
                //拖动滑块完成时
                Log.d(TAG, "onScrubStop: canceled:"+canceled);
                if(canceled==false){
                    seekToPosition(position);
                }
            }
        });

        // Tapping the comment panel closes it and clears currentClickModel, so the next opening
        // starts with no comment picked.
        commentListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentListView.setVisibility(View.GONE);
                commentListView.currentClickModel = null;
            }
        });
        bottom_sheet.setmOnBgClickListener(new TGSheetBottomCommon.OnBgClickListener() {
            @Override
            public void onClick() {
                bottom_sheet.setVisibility(View.GONE);
            }
        });
        // 举报 opens the report screen with the post id and the author's service id; 编辑 passes the
        // whole model to the update screen. Both use request code 0, so an OK from either finishes
        // this screen in onActivityResult. 屏蔽用户 asks for confirmation first, and 取消 only hides the
        // sheet.
        bottom_sheet.setmOnItemClickListener(new TGSheetBottomCommon.OnItemClickListener() {
            @Override
            public void onItemClick(String title, int position) {
                if(title=="举报"){
                    Intent intent = new Intent(TGPostDetailVideoActivity.this, TGReportListActivity.class);
                    intent.putExtra("postId", detailModel.getId());
                    intent.putExtra("authorId", detailModel.getUserVo().getServiceId());
                    startActivityForResult(intent, 0);
                }else if (title=="编辑"){
                    Intent intent = new Intent(TGPostDetailVideoActivity.this, TGPostUpdateActivity.class);
                    intent.putExtra("model", detailModel);
                    startActivityForResult(intent, 0);
                    bottom_sheet.setVisibility(View.GONE);
                }else if (title=="屏蔽用户"){
                    showAlertUI();
                }else if(title=="取消"){
                    bottom_sheet.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * 请求编辑笔记成功
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is shared by the report and edit screens, so RESULT_OK from either closes
        // this detail screen; every other result goes to the superclass.
        Log.d(TAG, "onActivityResult: requestCode="+requestCode+" resultCode="+resultCode);
        //请求编辑笔记成功
        if (requestCode==0 && resultCode == Activity.RESULT_OK){
            finish();
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, including the first one after onCreate, so the menu, the post data
        // and the comments reload whenever the screen returns to the foreground.
        loadData();
        commentListView.startRefresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here also shows the play icon and stops the timer; onResume does not restart
        // playback, so the user taps play to continue.
        pausePlay();
    }

    /**
     * Only the player is built here; the text fields are filled later by updateUI once the detail
     * request returns.
     */
    private void setupUI() {
        initPlayer();
    }

    /**
     * Called from the detail response inside runOnUiThread. Author, title and counter views keep
     * their old text when the value is null, but the body is always set. Example: body "Hello"
     * with tags A and B shows "Hello#A #B "; a null body shows empty text and the tags are dropped
     * too.
     */
    public void updateUI(){
        String headUrl = detailModel.getUserVo().getHeadUrl();
        if(headUrl!=null){
            // Avatar loading gives up after 1000 ms; the placeholder image shows in the meantime.
            RequestOptions options = new RequestOptions().timeout(1000);
            Glide.with(this)
                    .load(headUrl)
                    .apply(options)
                    .placeholder(R.drawable.default_no_net)
                    .into(pdv_user_head_imgview);
        }
        if(detailModel.getUserVo().getUsername()!=null){
            pdv_user_name_textview.setText(detailModel.getUserVo().getUsername());
        }
        if(detailModel.getTitle()!=null){
            pdv_title_textview.setText(detailModel.getTitle());
        }
        // Each tag adds "#name " and the whole run is appended straight after the body with no
        // separator.
        String tagsText = "";
        String body = "";
        if(detailModel.getBody()!=null){
            body = detailModel.getBody();
            List<TGPostTagVo> postTagVos = detailModel.getPostTagVos();
            if(postTagVos!=null){
                for (int i=0;i<postTagVos.size();i++){
                    TGPostTagVo vo = postTagVos.get(i);
                    tagsText = tagsText+"#"+vo.getName()+" ";
                }
            }
            body = body+tagsText;
        }
        pdv_body_textview.setText(body);

        if(detailModel.getCommentCount()!=null){
            commentValueTextView.setText(String.valueOf(detailModel.getCommentCount()));
        }
        if(detailModel.getCollectedCount()!=null){
            collectedValueTextView.setText(String.valueOf(detailModel.getCollectedCount()));
        }
        if(detailModel.getLikeCount()!=null){
            likeValueTextView.setText(String.valueOf(detailModel.getLikeCount()));
        }
    }

    // MARK: 业务请求
    private void loadData() {
        // The menu is built before the request, from the model held now: the Intent model on the
        // first resume, the last fetched one afterwards.
        createRightMenuesDatas();

        requestPostDetailData();

    }

    private void requestPostDetailData(){
        Map<String,Object>pramas=new HashMap<>();
        pramas.put("sharePostId",detailModel.getId());
        pramas.put("sessionkey", TGUserManager.share().getSessionkey());
        // The response is parsed as TGPostModel. setDetailModel runs in the callback itself, and
        // only the view updates are posted to the UI thread.
        Http.post2("sharePost/detail.do", null, pramas, TGPostModel.class,false,new HttpCallBack() {
            @Override
            public void onFailure(Call call, IOException e, String des, Integer errorCode) {
                // On failure the server's description is shown and the current model and views are
                // kept as they were.
                showFailtureUI(des);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response, Object obj, TGPaginationVo paginationVo,String des,Integer code) throws IOException {
                // A null payload is only logged; the screen keeps the previous model.
                if(obj==null){
                    Log.d(TAG, "obj is null!! ");
                    return;
                }
                TGPostModel model = (TGPostModel) obj;
                // Replacing the model also updates the comment list's post, but not the player,
                // because initPlayer ran only once.
                setDetailModel(model);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUI();
                        updateUIByModel();
                    }
                });
            }
        });
    }

    /**
     * Sends the given id as blackUserId. On success it shows a message and closes the screen; on
     * failure or a null payload it shows the server's description and stays open.
     */
    public void requestBlockUser(Integer blockUserId){
        Map<String,Object>pramas=new HashMap<>();
        pramas.put("blackUserId",blockUserId);
        pramas.put("sessionkey", TGUserManager.share().getSessionkey());
        Http.post2("user/v1/addBlackUser.do", null, pramas, null,false,new HttpCallBack() {
            @Override
            public void onFailure(Call call, IOException e, String des, Integer errorCode) {
                showFailtureUI(des);
            }

            @Override
            public void onResponse(Call call, Response response, Object obj, TGPaginationVo paginationVo,String des,Integer code) throws IOException {
                if(obj==null){
                    Log.d(TAG, "obj is null!! ");
                    showFailtureUI(des);
                    return;
                }
                showMessageUI("屏蔽成功、请从新刷新数据、将不再收到他的信息。");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        });
    }

    /**
     * The owner check compares the int values of the author's and the logged-in user's service
     * ids, so equal numbers match even when they are different Integer objects. Author 42 with
     * user 42 gives [举报, 编辑, 取消]; user 7 gives [举报, 取消].
     */
    public void createRightMenuesDatas(){
        rightMenusDatas.clear();
        rightMenusDatas.add("举报");
        if(detailModel.getUserVo().getServiceId().intValue()==TGUserManager.share().getUserModel().getServiceId().intValue()){
            //是主人
            rightMenusDatas.add("编辑");
        }
        rightMenusDatas.add("取消");
        bottom_sheet.updateUIBy(rightMenusDatas);
    }


    // MARK: 请求 点赞
    public void requestChangeLikeState(Boolean isLike){
        Map<String,Object>pramas=new HashMap<>();
        pramas.put("sharePostId",detailModel.getId());
        pramas.put("sessionkey", TGUserManager.share().getSessionkey());
        /**
         * 请求
         */
        String urlString = isLike?"like/add.do":"like/delete.do";
        Http.post2(urlString, null, pramas, null,false,new HttpCallBack() {
            @Override
            public void onFailure(Call call, IOException e, String des, Integer errorCode) {
                // A failure leaves the model unchanged, so repainting from it undoes the button
                // state flipped in onClick.
                updateUIByModel();
            }

            @Override
            public void onResponse(Call call, Response response, Object obj, TGPaginationVo paginationVo,String des,Integer code) throws IOException {
                if(obj==null){
                    Log.d(TAG, "obj is null!! ");
                    updateUIByModel();
                    return;
                }

                // Counts are changed locally, not fetched again: a like adds one and an unlike
                // subtracts one, clamped at zero. 5 becomes 6 on like and 4 on unlike, while 0
                // stays 0 on unlike.
                if(isLike){
                    detailModel.setLiked(true);
                    Integer likeConnt = detailModel.getLikeCount();
                    likeConnt++;
                    detailModel.setLikeCount(likeConnt);
                }else{
                    detailModel.setLiked(false);
                    Integer likeConnt = detailModel.getLikeCount();
                    likeConnt--;
                    if(likeConnt<0){
                        likeConnt=0;
                    }
                    detailModel.setLikeCount(likeConnt);
                }
                updateUIByModel();
            }
        });
    }


    /**
     * Can be called from any thread because it posts its work to the UI thread. It sets the like
     * and collect selected states and the three counters from detailModel, and leaves a counter's
     * text as it is when the value is null.
     */
    public void updateUIByModel(){
        TGPostDetailVideoActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(detailModel==null){
                    Log.d(TAG, "run: detailModel is null.!!");
                    return;
                }
                if(detailModel.getLiked()){
                    likeImgBtn.setSelected(true);
                }else{
                    likeImgBtn.setSelected(false);
                }
                if(detailModel.getColleted()){
                    collectedImgBtn.setSelected(true);
                }else{
                    collectedImgBtn.setSelected(false);
                }
                if(detailModel.getLikeCount()!=null){
                    likeValueTextView.setText(String.valueOf(detailModel.getLikeCount()));
                }
                if(detailModel.getCollectedCount()!=null){
                    collectedValueTextView.setText(String.valueOf(detailModel.getCollectedCount()));
                }
                if(detailModel.getCommentCount()!=null){
                    commentValueTextView.setText(String.valueOf(detailModel.getCommentCount()));
                }
            }
        });
    }

    // MARK: 请求 收藏
    public void requestChangeCollectState(Boolean isCollect){
        Map<String,Object>pramas=new HashMap<>();
        pramas.put("sharePostId",detailModel.getId());
        pramas.put("sessionkey", TGUserManager.share().getSessionkey());
        // Collect uses its own pair of endpoints but follows the like flow: the model changes only
        // on a non-null payload, and every outcome repaints from the model.
        String urlString = isCollect?"collection/add2.do":"collection/sharepostDelete.do";
        Http.post2(urlString, null, pramas, null,false,new HttpCallBack() {
            @Override
            public void onFailure(Call call, IOException e, String des, Integer errorCode) {
                updateUIByModel();
            }

            @Override
            public void onResponse(Call call, Response response, Object obj, TGPaginationVo paginationVo,String des,Integer code) throws IOException {
                if(obj==null){
                    Log.d(TAG, "obj is null!! ");
                    updateUIByModel();
                    return;
                }

                // A collect adds one and an uncollect subtracts one, clamped at zero, so 3 becomes
                // 4 or 2 and 0 stays 0.
                if(isCollect){
                    detailModel.setColleted(true);
                    Integer collectConnt = detailModel.getCollectedCount();
                    collectConnt++;
                    detailModel.setCollectedCount(collectConnt);
                }else{
                    detailModel.setColleted(false);
                    Integer collectConnt = detailModel.getCollectedCount();
                    collectConnt--;
                    if(collectConnt<0){
                        collectConnt = 0;
                    }
                    detailModel.setCollectedCount(collectConnt);
                }
                updateUIByModel();
            }
        });
    }

    /**
     * 监听评论广播数据变化
     */
    public void monitorEvent(){
        // Listens for the "CommentBroadcastReceiver" action. The count comes from the
        // "comentCount" extra and defaults to 0, so a broadcast without it sets the shown count to
        // 0. The receiver is registered with RECEIVER_EXPORTED.
        mReceiver = new CommentBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("CommentBroadcastReceiver");
        mReceiver.setmOnMessageListener(new CommentBroadcastReceiver.OnMessageListener() {
            @Override
            public void onReceiverMessage(Context context, Intent intent) {
                int count = intent.getIntExtra("comentCount",0);
                if(detailModel!=null){
                    detailModel.setCommentCount(count);
                    //刷新UI
                    updateUIByModel();
                }
                Log.d(TAG, "onReceive: "+count);
            }
        });
        registerReceiver(mReceiver, filter,RECEIVER_EXPORTED);
    }

    /**
     * 初始化 播放器
     */
    public void initPlayer() {
        // Without a resource no player is created. startPlay, pausePlay and seekToPosition check
        // for null, and the timer starts only when a player exists.
        if (mResource == null) {
            showMessageUI("Not find resource model.!");
            return;
        }
        // The player is attached to the view with the built-in controls turned off, since the
        // overlay and the custom time bar replace them. Width stays fixed and height follows the
        // video, and the file path is loaded and prepared before the listener is added.
        player = new ExoPlayer.Builder(this).build();

        exoplayer_view.setPlayer(player);
        exoplayer_view.setUseController(false);
        exoplayer_view.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);

        MediaItem mediaItem = MediaItem.fromUri(mResource.getFilepath());
        player.setMediaItem(mediaItem);
        player.prepare();

        //监听播放过程中的状态
        player.addListener(new Player.Listener() {
            @Override
            public void onEvents(Player player, Player.Events events) {
                if (events.containsAny(Player.EVENT_PLAYBACK_STATE_CHANGED,
                        Player.EVENT_PLAY_WHEN_READY_CHANGED, Player.EVENT_IS_PLAYING_CHANGED)) {
                    Log.d(TAG, "onEvents: 开始播放了..");
                }
            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
                Log.d(TAG, "onTimelineChanged: " + timeline);
            }

            @Override
            public void onTracksInfoChanged(TracksInfo tracksInfo) {
                Log.d(TAG, "onTracksInfoChanged: " + tracksInfo);
            }

            // On a playback error the play icon comes back and the timer stops; the player itself
            // is not released here.
            @Override
            public void onPlayerError(PlaybackException error) {
                Log.d(TAG, "onPlayerError: " + error);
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
                if (playbackState == Player.STATE_BUFFERING) {
                    // 缓冲中
                    Log.i(TAG, "STATE_BUFFERING...");
                } else if (playbackState == Player.STATE_READY) {
                    // 准备完毕
                    Log.d(TAG, "onPlaybackStateChanged: STATE_READY");
                } else if (playbackState == Player.STATE_ENDED) {
                    // Reaching the end rewinds to zero and shows the play icon instead of looping.
                    Log.i(TAG, "STATE_ENDED");
                    finishedPlay();
                } else if (playbackState == Player.STATE_IDLE) {
                    // 空闲
                    Log.i(TAG, "STATE_IDLE");
                }
            }
        });
        // Playback starts as soon as the player is prepared, and startPlay also starts the
        // progress timer.
        startPlay();
    }

    /**
     * 开始播放
     */
    public void startPlay() {
        // Playback is requested before the icon is hidden. The duration set here may still be
        // unknown before the player is ready, but each timer tick sets it again, so the bar gets
        // the real length once it is known.
        if (player != null) {
            player.play();
        }
        // 按键隐藏
        pd_video_play.setVisibility(View.GONE);

        if (player != null) {
            pd_exo_timebar.setDuration(this.player.getContentDuration());
            restartTimer();
        }
    }

    // 暂停播放
    public void pausePlay(){
        if(player!=null){
            player.pause();
        }
        //按键显示
        pd_video_play.setVisibility(View.VISIBLE);

        shutDownTimer();
    }

    /**
     * 播放完成，将进度置为0
     */
    public void finishedPlay() {
        // Called only from the STATE_ENDED callback, so player is non-null here. Pausing before
        // seekTo(0) keeps the rewound video from starting again on its own. The timer is removed
        // before the bar is reset to 0, so a late tick cannot move it back.
        player.pause();
        player.seekTo(0);

        // 按键显示
        pd_video_play.setVisibility(View.VISIBLE);
        shutDownTimer();
        pd_exo_timebar.setPosition(0);
    }

    /**
     * The position comes from the time bar, whose duration is set from the player's content
     * duration, so both use the same milliseconds.
     */
    public void seekToPosition(long moveMS){
        if(player==null){
            Log.d(TAG, "seekToPosition: player is null.");
            return;
        }
        player.seekTo(moveMS);
    }

    /**
     * Releases the player and clears the field so later guarded calls do nothing. It runs on the
     * main thread, like the timer, so no tick runs between clearing player and removing the loop.
     */
    public void shutDown(){
        if(player!=null){
            player.stop();
            player.release();
            player = null;
        }
        shutDownTimer();
    }

    /**
     * 更新播放的进度
     */
    public void restartTimer(){
        // mHandler works as the running flag: calling startPlay while already playing does not
        // start a second loop.
        if(mHandler!=null){
            Log.d(TAG, "restartTimer: tiemr is started.!");
            return;
        }
        // The Handler is created with no arguments on the main thread, so ticks run there and may
        // touch the views.
        mHandler = new Handler();
        mRunable = new Runnable() {
            @Override
            public void run() {
                // Each tick reads content position and buffered position and logs progress as
                // current over total, for example 15000 / 60000 = 0.25. It then pushes duration,
                // position and buffer into the bar. player is read without a null check, so the
                // loop must be stopped before the player is cleared.
                long currentPosition = player.getContentPosition();
                long buffPosition = player.getContentBufferedPosition()+currentWindowOffset;

                Log.d(TAG, "onEvents: position="+currentPosition+" currentPosition="+player.getCurrentPosition()+" buffPosition="+buffPosition+" duration="+player.getDuration());
                float pro = Float.valueOf(String.valueOf(player.getCurrentPosition())).floatValue()/Float.valueOf(String.valueOf(player.getDuration())).floatValue();
                Log.d(TAG, "onEvents: progress="+pro);

                pd_exo_timebar.setDuration(player.getContentDuration());
                pd_exo_timebar.setPosition(currentPosition);
                pd_exo_timebar.setBufferedPosition(buffPosition);

                // The runnable posts itself again every 1000 ms until shutDownTimer removes it.
                mHandler.postDelayed(this,1000);
            }
        };
        mHandler.postDelayed(mRunable,1000);
    }

    public void shutDownTimer(){
        if(mHandler!=null){
            // Removing the pending posts and clearing both fields lets the next restartTimer build
            // a fresh loop.
            mHandler.removeCallbacks(mRunable);
            mHandler = null;
            mRunable = null;
        }
    }

    // 处理点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.toolbar_right:
                bottom_sheet.setVisibility(View.VISIBLE);
                break;
            case R.id.pd_comment_imgview:
                Log.d(TAG, "onClick: comment");
                commentListView.setVisibility(View.VISIBLE);
                break;
            case R.id.pd_collect_imgview:
                // The button is flipped first; the request callback then repaints from the model,
                // which either confirms the new state or reverts it.
                Boolean willCollect = !collectedImgBtn.isSelected();
                collectedImgBtn.setSelected(willCollect);
                requestChangeCollectState(willCollect);
                break;
            case R.id.pd_like_imgview:
                Boolean willLike = !likeImgBtn.isSelected();
                likeImgBtn.setSelected(willLike);
                requestChangeLikeState(willLike);
                break;
            case R.id.pdv_user_head_imgview:
                //跳转用户详情页
                if(detailModel==null){
                    showFailtureUI("model is nil.!");
                    return;
                }

                // Opens the author's profile with the user object from the current model and
                // closes this screen behind it.
                Intent intent = new Intent(this, TGPostUserOtherActivity.class);
                intent.putExtra("model", detailModel.getUserVo());
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player and stops the timer, then unregisters the receiver registered in
        // monitorEvent.
        shutDown();
        unregisterReceiver(mReceiver);
    }

    public void showAlertUI(){
        // Only the positive button sends the block request, using the author's service id; closing
        // the dialog any other way does nothing.
        new AlertDialog.Builder(TGPostDetailVideoActivity.this)
                .setTitle("屏蔽此用户")
                .setMessage("你将不知收到此用户信息、包括他发送的帖子、评论或收藏你的笔记等.")
                .setIcon(R.mipmap.yeast_jun_logo)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        requestBlockUser(detailModel.getUserVo().getServiceId());
                    }
                }).create().show();

    }
}
