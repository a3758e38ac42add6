/*
 * Runs a full-screen music screen. It builds a play queue from a folder's audio files, gives it to
 * the shared TGMusicManager, and then follows that manager's status callbacks to update the title,
 * seek bar, lyric scroll and background. The background is a cover picture, a muted looping video,
 * or a timed slideshow of an album folder's images. A Visualizer on the music player's audio
 * session sends waveform bytes through an FFT into two spectrum views. onCreate must create the
 * slideshow timer before it registers listeners and loads data. onDestroy removes this screen's
 * listeners before it releases the visualizer, the video player and the timer.
 */
package com.example.yeastjun.filesystem.viewer;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.base.OnOperateBlock;
import com.example.yeastjun.base.TGBaseActivity;
import com.example.yeastjun.filesystem.viewer.utils.TGMusicalLrcAdapter;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.Utils;
import com.example.yeastjun.utils.file.TGFileBaseModel;
import com.example.yeastjun.utils.file.TGFileModel;
import com.example.yeastjun.utils.file.TGFilePictureProfile;
import com.example.yeastjun.utils.file.TGFileUtil;
import com.example.yeastjun.utils.file.TGFolderModel;
import com.example.yeastjun.utils.musical.LrcRow;
import com.example.yeastjun.utils.musical.TGMusicManager;
import com.example.yeastjun.utils.musical.TGMusicService;
import com.example.yeastjun.utils.musical.TGParserLrcFileUtil;
import com.example.yeastjun.utils.musical.fft.Complex;
import com.example.yeastjun.utils.musical.fft.FFT;
import com.example.yeastjun.utils.musical.spectrogram.AudioRightView;
import com.example.yeastjun.utils.musical.spectrogram.AudioView;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Listens to its own background ExoPlayer through Player.Listener, and sends the clicks of the
 * back button, play image, control area and song-sheet button through one onClick.
 */
public class TGMusicalHallActivity extends TGBaseActivity implements Player.Listener , View.OnClickListener {

    private static final String TAG = "TGMusicalHallActivity- ";
    /**
     * Values for enterModel, read from the "enterModel" intent extra; with EnterModelFloatView,
     * reloadData keeps any song that is already playing instead of rebuilding the queue.
     */
    public static int EnterModelNormal = 0;
    public static int EnterModelFloatView = 1;


    ImageView toolbar_back;
    StyledPlayerView exoplayer_view;
    LinearLayout song_sheet;
    ImageView play_img;
    SeekBar seek_bar;
    TextView current_time;
    TextView duration_time;
    TextView song_name;
    RelativeLayout play_control_view;
    private RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    private TGMusicalLrcAdapter mAdapter;
    ImageView video_placehoder_img;
    TGFileSongSheetFragment mFragment;
    public int enterModel = EnterModelNormal;
    /**
     * Decides which background reacts to status changes: in PlacehoderTypeVideoOrPicture mode
     * PlayStatusStart resumes the video, and in PlacehoderTypeAlbum mode stop and failure halt the
     * slideshow timer. Only jugementShowCoverOfMusical sets it.
     */
    public int currentPlacehoderType = PlacehoderTypeVideoOrPicture;
    //视频部分
    ExoPlayer videoPlayer;
    private Visualizer visualizer;
    /**
     * Parsed lyric rows of the current song, given to the lyric adapter; they are refilled with
     * clear and addAll, and the adapter is notified afterwards.
     */
    List<LrcRow> datas = new ArrayList<>();

    //跳转过来的时候传进来的对象
    TGFileModel needPlayModel;
    TGFolderModel folder;

    //音乐信号柱状图
    private AudioView audioView2;
    private AudioRightView audioViewRight;

    //相册定时器
    private Handler mTimerHandler;
    /**
     * Slideshow step built by createAlbumTimer that reposts itself on mTimerHandler; that handler
     * must exist before shutDownAlbumTimer or restartAlbumTimer is called, which is why
     * createAlbumTimer runs early in onCreate.
     */
    private Runnable mTimerRunable;
    /**
     * Counts timer ticks; it is only logged.
     */
    private Integer mTimerCurrentSeconds = 0;
    public static int PlacehoderTypeVideoOrPicture = 0;
    public static int PlacehoderTypeAlbum = 1;
    /**
     * Index into albumDatas of the picture on screen; both fetch methods wrap it back to 0 when it
     * leaves the list.
     */
    public int currentIndexOfAlbum = 0;
    List<TGFileBaseModel> albumDatas = new ArrayList<>();

    //滑动手势的坐标
    float x1 = 0 , x2 = 0 , y1 = 0 , y2 = 0;
    //是否存在于前台
    public boolean isForeground = false;

    //监听器的key
    private String mkey = "TGMusicalHallActivity_" + new Date().getTime();

    /**
     * Moves to the next picture and wraps to the start: with three images and index 2 the index
     * becomes 3, which is above size - 1, so it resets to 0. Returns null for an empty list, and
     * entries are cast to TGFileModel.
     */
    TGFileModel fetchNextPictureOfAlbum(){
        if (albumDatas.size() == 0){
            Log.i(TAG, "fetchNextPictureOfAlbum: albumDatas is empty.!!");
            return null;
        }
        currentIndexOfAlbum ++;
        if (currentIndexOfAlbum < 0){
            currentIndexOfAlbum = 0;
        }
        if (currentIndexOfAlbum > albumDatas.size() - 1){
            currentIndexOfAlbum = 0;
        }
        TGFileModel model = (TGFileModel) albumDatas.get(currentIndexOfAlbum);
        return model;
    }
    /**
     * Same bounds check as fetchNextPictureOfAlbum without advancing, so an index that is out of
     * range after albumDatas shrinks falls back to 0.
     */
    TGFileModel fetchCurrentPictureOfAlbum(){
        if (albumDatas.size() == 0){
            Log.i(TAG, "fetchNextPictureOfAlbum: albumDatas is empty.!!");
            return null;
        }
        if (currentIndexOfAlbum < 0){
            currentIndexOfAlbum = 0;
        }
        if (currentIndexOfAlbum > albumDatas.size() - 1){
            currentIndexOfAlbum = 0;
        }
        TGFileModel model = (TGFileModel) albumDatas.get(currentIndexOfAlbum);
        return model;
    }
    /**
     * Shows the current album picture in the placeholder and hides the video view. Tile modes 0, 1
     * and 2 select FIT_CENTER, CENTER_CROP and FIT_XY; other values keep the previous scale type.
     * A missing file shows the default audio icon. The current model is dereferenced before any
     * check, so it must exist.
     */
    void showCurrentPictureOfAlbum(TGFilePictureProfile profile){
        TGFileModel currentModel = fetchCurrentPictureOfAlbum();
        if (profile == null){
            //没有传入配置时，使用图片文件本身的配置
            profile = currentModel.fetchPictureProfile(true);
        }
        video_placehoder_img.setVisibility(View.VISIBLE);
        exoplayer_view.setVisibility(View.INVISIBLE);
        File coverFile = currentModel.fetchFile();
        if (coverFile != null && coverFile.exists()){
            int tileMode = profile.getTileMode();
            if (tileMode == 0){
                video_placehoder_img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }else if (tileMode == 1){
                video_placehoder_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }else if (tileMode == 2){
                video_placehoder_img.setScaleType(ImageView.ScaleType.FIT_XY);
            }

            // decodeFile without options decodes the whole image at full resolution on the calling
            // thread.
            Bitmap bitmap = BitmapFactory.decodeFile(coverFile.getAbsolutePath());
            video_placehoder_img.setImageBitmap(bitmap);
            Log.i(TAG, "showImgCoverOfMusicalUI: 设置背景了");
        }else{
            //默认音乐符号
            video_placehoder_img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            video_placehoder_img.setImageResource(R.drawable.tools_default_file_audio3);
        }
    }

    //频响数据监听器
    private Visualizer.OnDataCaptureListener dataCaptureListener = new Visualizer.OnDataCaptureListener() {
        @Override
        public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
            // 处理波形数据
            //左声道
            float[] normalizedData = new float[waveform.length / 2];
            //右声道
            float[] rightnormalizedData = new float[waveform.length / 2];
            //waveform表示的是波形数据，samplingRate 表示的是采样速率。
            int index = 0 , temp = 0;
            // Bytes are taken in groups of four: the first two go to normalizedData and the next
            // two to rightnormalizedData. With 8 bytes, bytes 0, 1, 4 and 5 fill the left array
            // and bytes 2, 3, 6 and 7 the right, so each array ends with 4 values.
            while (index<waveform.length){
                // Samples are unsigned 8-bit centred on 128, so shifting by 128 and dividing by
                // 128 maps each sample into -1.0 to about 0.992.
                normalizedData[temp] = ((waveform[index] & 0xFF) - 128) / 128.0f;
                normalizedData[temp + 1] = ((waveform[index + 1] & 0xFF) - 128) / 128.0f;
                //记录右声道
                rightnormalizedData[temp] = ((waveform[index + 2] & 0xFF) - 128) / 128.0f;
                rightnormalizedData[temp + 1] = ((waveform[index + 3] & 0xFF) - 128) / 128.0f;

                index = index + 4;
                temp = temp + 2;
            }
            // Each channel is transformed separately; performFFT pads to a power of two and
            // returns magnitudes.
            float[] fftData = performFFT(normalizedData);
            // 将 fftData 传递给自定义视图以绘制频谱图
            float[] rightfftData = performFFT(rightnormalizedData);

            //自定义显示方式
            audioView2.post(new Runnable() {
                @Override
                public void run() {
                    audioView2.setWaveData(fftData);//左边小
                }
            });

            audioViewRight.post(new Runnable() {
                @Override
                public void run() {
                    audioViewRight.setWaveData(rightfftData); //右边大
                }
            });
        }

        @Override
        public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {

        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_musical_hall);

        //设置不锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        toolbar_back = findViewById(R.id.toolbar_back);
        UIHelper.expendTouchArea(toolbar_back,20);
        song_sheet = findViewById(R.id.song_sheet);
        play_img = findViewById(R.id.play_img);
        seek_bar = findViewById(R.id.seek_bar);
        video_placehoder_img = findViewById(R.id.video_placehoder_img);
        exoplayer_view = findViewById(R.id.exoplayer_view);
        current_time = findViewById(R.id.current_time);
        duration_time = findViewById(R.id.duration_time);
        song_name = findViewById(R.id.song_name);
        play_control_view = findViewById(R.id.play_control_view);
        recyclerView = findViewById(R.id.recyclerview);
        audioView2 = findViewById(R.id.audioView2);
        audioViewRight = findViewById(R.id.audioViewRight);

        //添加动画显示 { hollowLump , wave }
        audioViewRight.setStyle(AudioRightView.ShowStyle.STYLE_HOLLOW_LUMP , AudioRightView.ShowStyle.STYLE_WAVE);
        audioView2.setStyle(AudioView.ShowStyle.STYLE_HOLLOW_LUMP , AudioView.ShowStyle.STYLE_WAVE);

        // The extras are read before setupUI, which copies folder into the song-sheet fragment.
        Intent intent = getIntent();
        //是哪个乐库点进来的
        folder = (TGFolderModel) intent.getSerializableExtra("model");
        //得知你需要指定的播放歌曲是哪一首的
        needPlayModel = (TGFileModel) intent.getSerializableExtra("needPlayModel");
        // 依靠模式的页面
        enterModel = intent.getIntExtra("enterModel" , EnterModelNormal);

        // Fragment declared in the layout; setupUI and the show/hide helpers use its view, so the
        // layout must contain it.
        mFragment = (TGFileSongSheetFragment) getSupportFragmentManager().findFragmentById(R.id.song_sheet_fragment);
        // setupUI needs the recycler and the fragment found above. The timer and listeners are
        // created before loadDatas, so status callbacks caused by restarting playback find the
        // timer handler and views ready.
        setupUI();
        //监听事件
        toolbar_back.setOnClickListener(this);
        play_control_view.setOnClickListener(this);
        play_img.setOnClickListener(this);
        song_sheet.setOnClickListener(this);

        //创建定时器
        createAlbumTimer();

        //创建监听器
        monitorEvent();

        seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //百分之几
                double progress = seekBar.getProgress();
                // Progress is read as a percentage and passed on as a fraction: progress 25
                // becomes 0.25. Only releasing the thumb seeks; changes while dragging do nothing.
                float fp = (float)(progress / 100.0);
                TGMusicManager.share().seekToSeconds(fp);
            }
        });

        // Detects a vertical swipe over the control area: more than 50 pixels upward plays the
        // next song and more than 50 downward the previous one, each after releasing the
        // background video. Returning true consumes ACTION_UP so no click follows; shorter moves
        // return false and the tap reaches onClick, which pauses.
        play_control_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //- 当手指按下的时候
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    x1 = event.getX();
                    y1 = event.getY();
                }
                //- 当手指离开的时候
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    x2 = event.getX();
                    y2 = event.getY();

                    if (y1 - y2 > 50) {
                        Log.i(TAG, "onTouch: 向上滑");
                        shutDownVideo();
                        TGMusicManager.share().playNext();
                        return true;
                    } else if (y2 - y1 > 50) {
                        Log.i(TAG, "onTouch: 向下滑");
                        shutDownVideo();
                        TGMusicManager.share().playPrevious();
                        return true;
                    }
                }
                return false;
            }
        });

        //加载数据
        loadDatas();

        //判断开启服务
        jugmentStartService();

    }


    @Override
    protected void onResume() {
        super.onResume();
        //隐藏状态栏和导航栏
        hideNavigationBarStatusBar();
        MobclickAgent.onPageStart(TAG);

        // Runs on the first resume and after the app returns from the background; a pause while
        // another screen of this app was in front leaves isForeground true, so the video is not
        // touched here.
        if (!isForeground){
            isForeground = true;
            if (TGMusicManager.share().currentPlayStatus == TGMusicManager.PlayStatusPlaying){
                //才能开始播放
                startVideoPlay();
            }
        }

    }
    @Override
    protected void onStart() {
        super.onStart();

    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);

        // Pausing only when the whole app is in the background keeps the video running while
        // another activity of this app covers this one.
        if (!isAppOnForeground()) {
            //- App已经后台挂起，不再进行渲染
            isForeground = false;
            //暂停视频播放
            pauseVideoPlay();
        }
    }
    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy: 销毁音乐界面了");
        super.onDestroy();

        // Listeners are removed first, so no status callback from the shared manager reaches this
        // destroyed screen; the visualizer, video player and slideshow timer are released after
        // that.
        removeMonitor();
        shutdownVisulizer();
        shutDownVideo();
        shutDownAlbumTimer();

    }
    /**
     * Hides both system bars with sticky immersive flags; onResume applies them again each time.
     */
    private void hideNavigationBarStatusBar() {
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(uiOptions);
    }

    //本地文件服务
    // 开启服务
    public void jugmentStartService(){
        // The service is started only when it is not already running, and, on Android 14 and
        // later, only if the media playback foreground service permission is granted. Otherwise
        // nothing is started.
        boolean isLoacalServiceStart = Utils.isServiceRunning(TGMusicalHallActivity.this,
                "utils.musical.TGMusicService");
        if (!isLoacalServiceStart){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                    && checkSelfPermission(Manifest.permission.FOREGROUND_SERVICE_MEDIA_PLAYBACK)
                    != PackageManager.PERMISSION_GRANTED) {
                Log.e("TGMusicService", "FOREGROUND_SERVICE_MEDIA_PLAYBACK permission not granted");
                Log.i(TAG, "jugmentStartService: Not find permission.!!");
                return;
            }
            Log.i(TAG, "Service- 启动");
            Intent intent = new Intent(this , TGMusicService.class);
            startForegroundService(intent);
        }else{
            Log.i(TAG, "Service- 服务已经启动过了");
        }
    }



    /**
     * True only if some running process has this package's name and foreground importance; a null
     * process list counts as background.
     */
    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance
                    == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets up the vertical lyric list, where tapping any row pauses playback if it is playing. It
     * also gives the folder to the fragment and hides the song sheet until song_sheet is tapped.
     */
    private void setupUI() {

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new TGMusicalLrcAdapter(this.datas, this);
        mAdapter.setOnItemClickLitener(new TGMusicalLrcAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                if (TGMusicManager.share().currentPlayStatus == TGMusicManager.PlayStatusPlaying){
                    TGMusicManager.share().pause();
                }
            }
        });

        recyclerView.setAdapter(mAdapter);
        mFragment.folder = this.folder;
        hideSongSheetFragment();
    }
    /**
     * Reloads lyrics for the manager's current model, which must be non-null. The list is cleared
     * first, so a song with no lyric file, or an empty one, shows no rows. The
     * PlayStatusReadyFinished handler repeats the same steps inline.
     */
    public void updateBindLrcUI(){
        TGFileModel currentModel = TGMusicManager.share().getCurrentModel();
        TGFileModel lrcFile = currentModel.fetchLrcFile();
        datas.clear();
        if (lrcFile != null){
            File file = lrcFile.fetchFile();
            String lrcDataStr = TGFileUtil.readStringOfFile2(file);
            if (!TextUtils.isEmpty(lrcDataStr)){
                List<LrcRow> lrcRows = TGParserLrcFileUtil.parseLrcFileText(lrcDataStr);
                Log.i(TAG, "updateBindLrcUI: lrcRows=" + lrcRows.size());
                datas.addAll(lrcRows);
            }else{
                Log.i(TAG, "updateBindLrcUI: lrcDataStr is null.!!");
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Both helpers need the fragment's view to have been created already.
     */
    public void showSongSheetFragment(){
        View view = mFragment.getView();
        view.setVisibility(View.VISIBLE);

    }
    public void hideSongSheetFragment(){
        View view = mFragment.getView();
        view.setVisibility(View.INVISIBLE);
    }

    public void monitorEvent(){
            TGMusicManager.OnPlayStatusListener listener = new TGMusicManager.OnPlayStatusListener() {
                @Override
                public void onStatus(int status, int current) {
                    switch (status){
                        // A new song is ready: the title, lyrics, background and song list are
                        // refreshed, and then the spectrum views follow the song's flag.
                        case TGMusicManager.PlayStatusReadyFinished: {
                            //更新界面
                            TGFileModel currentModel = TGMusicManager.share().getCurrentModel();
                            song_name.setText(currentModel.fetchName());

                            //更新歌词
                            TGFileModel lrcFile = currentModel.fetchLrcFile();
                            datas.clear();
                            if (lrcFile != null){
                                File file = lrcFile.fetchFile();
                                String lrcDataStr = TGFileUtil.readStringOfFile2(file);
                                if (!TextUtils.isEmpty(lrcDataStr)){
                                    List<LrcRow> lrcRows = TGParserLrcFileUtil.parseLrcFileText(lrcDataStr);
                                    Log.i(TAG, "onStatus: lrcRows=" + lrcRows.size());
                                    datas.addAll(lrcRows);
                                }else{
                                    Log.i(TAG, "onStatus: lrcDataStr is null.!!");
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                            // Read before the cover check, whose loader thread rewrites the song package's profile.
                            boolean isIshowSpectrum = currentModel.fetchIshowSpectrum();

                            //判断设置封面
                            jugementShowCoverOfMusical();//内嵌了判断是否显示视频

                            //更新右边歌曲表
                            mFragment.updateSongListUI();

                            if (isIshowSpectrum) restartSpectrogramVisualizer(); else shutdownVisulizer();

                        }break;
                        // Playback started or resumed: the times are refreshed, the play image is
                        // hidden, the video resumes in video/picture mode, and the lyrics scroll
                        // to the current row.
                        case TGMusicManager.PlayStatusStart: {
                            //继续播放
                            current_time.setText(TGMusicManager.share().fetchCurrentTimeStr());
                            duration_time.setText(TGMusicManager.share().fetchDurationTimeSecond());
                            play_img.setVisibility(View.INVISIBLE);
                            if (currentPlacehoderType == PlacehoderTypeVideoOrPicture){
                                startVideoPlay();
                            }
                            scrollToIndexByCurrentPlayTime();
                        }break;
                        // Progress tick: current goes straight into the seek bar, the value that
                        // onStopTrackingTouch later divides by 100.
                        case TGMusicManager.PlayStatusPlaying: {
                            //更新进度条
                            current_time.setText(TGMusicManager.share().fetchCurrentTimeStr());
                            seek_bar.setProgress(current);
                            scrollToIndexByCurrentPlayTime();

                        }break;
                        // Shows the play image again and pauses the background video; the
                        // slideshow timer checks the pause status itself and waits.
                        case TGMusicManager.PlayStatusPause: {
                            play_img.setVisibility(View.VISIBLE);
                            pauseVideoPlay();
                        }break;
                        case TGMusicManager.PlayStatusStop: {
                            if (currentPlacehoderType == PlacehoderTypeAlbum){
                                //本地图片
                                shutDownAlbumTimer();
                            }

                        }break;
                        case TGMusicManager.PlayStatusFailture: {
                            if (currentPlacehoderType == PlacehoderTypeAlbum){
                                //本地图片
                                shutDownAlbumTimer();
                            }
                        }break;
                        default:{

                        }
                    }
                }
            };
            // The entry under mkey stays until removeMonitor runs in onDestroy.
            TGMusicManager.share().playStatusListenerMap.put(mkey, listener);
            // When songs are added or removed, the folder reloads asynchronously and the song
            // sheet is redrawn on the UI thread from the manager's list, whatever load status
            // comes back. removeMonitor clears this listener by passing null.
            TGMusicManager.share().setmOnSongesListener(new TGMusicManager.OnSongesListener() {
                @Override
                public void onSongesChange(boolean isAdd, TGFileModel model) {
                    folder.requestAsyncLoadFiles(new TGFolderModel.OnLoadBlock() {
                        @Override
                        public void onLoad(int status, TGFileBaseModel loadedModel) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i(TAG, "run: 当前歌曲数目=" + TGMusicManager.share().datas.size());
                                    mFragment.updateSongListBy(TGMusicManager.share().datas);
                                }
                            });

                        }
                    });

                }
            });
    }
    public void removeMonitor(){
        TGMusicManager.share().playStatusListenerMap.remove(mkey);
        TGMusicManager.share().setmOnSongesListener(null);
    }

    /**
     * Highlights and scrolls to the lyric row being sung. With row times 0, 5000 and 9000 and a
     * position of 6000, the first row at or after the position is index 2, and stepping back gives
     * row 1. A position of 0 finds row 0, which stays 0.
     */
    public void scrollToIndexByCurrentPlayTime(){
        if (datas.size() == 0){
            return;
        }

        int toPosition = -1;
        int perTime = TGMusicManager.share().player.getCurrentPosition();
        for (int i=0;i<datas.size();i++){
            LrcRow lrcRow = datas.get(i);
            if (lrcRow.CurrentRowTime >= perTime){
                //找到大于或者等于当前播放进度的第一个行号
                toPosition = i;
                break;
            }
        }
        if (toPosition<0){
            toPosition = datas.size(); // past the last row's time: the last row is being sung
        }
        if (toPosition > 0){
            toPosition -= 1;//退回到正在播放的那一行歌词
        }
        // currentPlayIndex marks the highlighted row, and the full refresh redraws both the old
        // and the new row.
        mAdapter.currentPlayIndex = toPosition;
        layoutManager.scrollToPositionWithOffset(toPosition,0);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Album mode: loads the album folder asynchronously, keeps only image files in albumDatas, and
     * starts the slideshow on the UI thread. Any status other than finished leaves albumDatas as
     * it was and starts nothing.
     */
    public void showAlbumOfMusicalUI(TGFolderModel album){
        TGFileModel currentModel = TGMusicManager.share().getCurrentModel();
        if (currentModel == null){
            Log.i(TAG, "setCurrentVideoResource: Not find muscial file.!!");
            return;
        }
        album.requestAsyncLoadFiles(new TGFolderModel.OnLoadBlock() {
            @Override
            public void onLoad(int status, TGFileBaseModel loadedModel) {
                if (status == TGFolderModel.OnLoadBlockStatusFinished){
                    albumDatas.clear();
                    for (TGFileBaseModel model : album.getFiles()){
                        //只保留图片文件
                        if (model.getFileType() == TGFileBaseModel.FileTypeImage){
                            albumDatas.add(model);
                        }
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //开始浏览自己的图片
                            restartAlbumTimer();
                        }
                    });
                }
            }
        });
    }
    /**
     * Stops any background video first, then shows the song's cover picture or the default icon.
     */
    public void showImgCoverOfMusicalUI(){
        shutDownVideo();
        TGFileModel currentModel = TGMusicManager.share().getCurrentModel();

        if (currentModel == null){
            Log.i(TAG, "showImgCoverOfMusicalUI: Not find muscial file.!!");
            return;
        }

        video_placehoder_img.setVisibility(View.VISIBLE);
        exoplayer_view.setVisibility(View.INVISIBLE);
        File coverFile = currentModel.fetchMucscialCoverPictureFile();
        if (coverFile != null && coverFile.exists()){
            Bitmap bitmap = BitmapFactory.decodeFile(coverFile.getAbsolutePath());
            //判断大小
            float scaleX = 1, scaleY = 1;
            float scale = 1;
            {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                if (height > 0 && width > 0){
                    scaleY = (float) height / width;
                    scaleX = 1;
                }

                //比例高的更宽----拉高视图高高
                if (scaleY > scaleX){
                    scale = scaleY;
                }else{
                    scale = scaleX;
                }
            }
            //设置视口
            if (scale > 1.0){
                video_placehoder_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }else{
                video_placehoder_img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            Log.i(TAG, "showImgCoverOfMusicalUI: 设置背景了");
            video_placehoder_img.setImageBitmap(bitmap);
        }else{
            video_placehoder_img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            video_placehoder_img.setImageResource(R.drawable.tools_default_file_audio3);
        }
    }
    /**
     * Picks the background for the current song, which must exist. A music album package switches
     * to the slideshow; otherwise the cover picture is shown at once and a cover video is looked
     * up. The slideshow timer is stopped first so pictures from the previous song stop changing.
     */
    public void jugementShowCoverOfMusical(){
        shutDownAlbumTimer();
        //判断是否在显示相册
        TGFolderModel album = TGMusicManager.share().getCurrentModel().fetchMuscialAlbumPackage(false);
        if (album != null){
            currentPlacehoderType = PlacehoderTypeAlbum;
            showAlbumOfMusicalUI(album);
        }else{
            currentPlacehoderType = PlacehoderTypeVideoOrPicture;
            showImgCoverOfMusicalUI();
            jugementShowCoverOfVideo();
        }
    }
    public void jugementShowCoverOfVideo(){
        TGFileModel currentModel = TGMusicManager.share().getCurrentModel();

        if (currentModel == null){
            Log.i(TAG, "setCurrentVideoResource: Not find muscial file.!!");
            return;
        }
        // The lookup reports back through a callback, and the switch runs on the UI thread. When a
        // video is found, the cover is shown again, which also releases any earlier player, and
        // only then is a new player built; the cover stays visible until startVideoPlay hides it.
        // On failure only the cover is shown.
        currentModel.fetchMusicalCoverVideoFile(new TGFolderModel.OnLoadBlock() {
            @Override
            public void onLoad(int status, TGFileBaseModel model) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (status){
                            case TGFolderModel.OnLoadBlockStatusFinished: {
                                //视频准备好了，我们得知道显示封面图，同步等待加载
                                showImgCoverOfMusicalUI();
                                resetVideoResoursePlayer(model.fetchFile());
                            }break;
                            case TGFolderModel.OnLoadBlockStatusFailture: {
                                showImgCoverOfMusicalUI();
                            }break;
                        }
                    }
                });

            }
        });

    }
    /**
     * Builds a new muted player for a background video that repeats forever. A null file shows a
     * message and a missing file only logs; in either case no player is made and the earlier one
     * is kept.
     */
    public void resetVideoResoursePlayer(File file) {

        //- 创建一个播放器，并且追加Listener
        if (file == null){
            showMessageUI("Not find resource model.!");
            return;
        }
        if (!file.exists()){
            Log.i(TAG, "initPlayer: Not find file.!");
            return;
        }

        shutDownVideo();
        Pair<Integer , Integer> videoSize = TGFileUtil.fetchVideoWidthHeight(file.getAbsolutePath());
        Log.i(TAG, "resetVideoResoursePlayer: video- width=" + videoSize.first +"height=" + videoSize.second);
        videoPlayer = new ExoPlayer.Builder(this).build();
        videoPlayer.setRepeatMode(ExoPlayer.REPEAT_MODE_ALL);
        videoPlayer.addListener(this); //- 设置播放器的Listener

        exoplayer_view.setVisibility(View.VISIBLE);
        exoplayer_view.setPlayer(videoPlayer);
        exoplayer_view.setUseController(false);
        //- 根据视频的宽高，计算出适当的裁剪比例
        if (videoSize.first == 0 || videoSize.second == 0){
            exoplayer_view.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
        }else {
            float scalex = (float)videoSize.second / (float)videoSize.first;
            if (scalex >= 1.0){
                Log.i(TAG, "resetVideoResoursePlayer: video-设置全屏幕播放");
                exoplayer_view.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
            }
        }

        //- 添加播放资源
        MediaItem mediaItem = MediaItem.fromUri(file.getAbsolutePath());
        videoPlayer.setMediaItem(mediaItem);
        // Volume 0 keeps the video silent, so it adds no sound of its own to the music.
        videoPlayer.setVolume(0);
        //- 准备播放...
        videoPlayer.prepare();

        Log.i(TAG, "video- 准备完毕: ");
    }
    /**
     * Does nothing if there is no player or it is already playing; otherwise it plays and hides
     * the placeholder so the video shows through.
     */
    public void startVideoPlay(){
        if (videoPlayer == null){
            Log.i(TAG, "video-: videoPlayer is null.!");
            return;
        }
        if (videoPlayer.isPlaying() == true){
            Log.i(TAG, "video-: videoPlayer is playing.!");
            return;
        }
        Log.i(TAG, "video- startVideoPlay: ");
        videoPlayer.play();
        video_placehoder_img.setVisibility(View.INVISIBLE);
    }
    public void pauseVideoPlay(){
        if (videoPlayer == null){
            return;
        }
        if (videoPlayer.isPlaying()) {
            videoPlayer.pause();
        }
    }
    /**
     * Unlike the other video helpers, it expects videoPlayer to be non-null.
     */
    public void finishedVideoPlay(){
        videoPlayer.pause();
        videoPlayer.seekTo(0);
    }
    /**
     * position is passed straight to ExoPlayer's seekTo, which takes milliseconds.
     */
    public void seekVideoToPosition(long position) {
        if (videoPlayer == null) {
            Log.d(TAG, "seekToPosition: player is null.");
            return;
        }
        //- 设置播放起点
        videoPlayer.seekTo(position);
    }
    /**
     * Stop, release and null, in that order; after this the other helpers see null and do nothing,
     * and only resetVideoResoursePlayer creates a new player.
     */
    public void shutDownVideo(){
        if (videoPlayer != null){
            videoPlayer.stop();
            videoPlayer.release();
            videoPlayer = null;
            Log.i(TAG, "video- : shutdown播放器");
        }
    }

    //图片轮播
    public void createAlbumTimer(){
        // The no-argument Handler binds to the looper of the calling thread, here the main thread
        // from onCreate, so each slide is shown on the UI thread.
        mTimerHandler = new Handler();
        mTimerRunable = new Runnable() {
            @Override
            public void run() {
                //设置时间
                mTimerCurrentSeconds += 1;
                Log.d(TAG, "run: mTimerCurrentSeconds" + mTimerCurrentSeconds);

                //条件暂停播放
                if (TGMusicManager.share().currentPlayStatus == TGMusicManager.PlayStatusPause){
                    mTimerHandler.postDelayed(this, 1000);//1000ms后再检查
                    return;
                }

                // albumDatas is non-empty here because restartAlbumTimer schedules this runnable
                // only after finding a current picture. A duration of 2.5 seconds becomes a 2500
                // ms delay, and the int cast drops any fraction of a millisecond.
                TGFileModel nextModel = fetchNextPictureOfAlbum();
                TGFilePictureProfile profile = nextModel.fetchPictureProfile(true);
                showCurrentPictureOfAlbum(profile);

                //挂起该函数，按图片设定的时长切换下一张
                int intSeconds = (int)(1000 * profile.getDuration());
                mTimerHandler.postDelayed(this, intSeconds);
            }
        };

    }
    /**
     * Removes any pending step, resets the counter, shows the current picture at once, and
     * schedules the first advance after that picture's duration. With no pictures it shows nothing
     * and schedules nothing.
     */
    public void restartAlbumTimer(){
        shutDownAlbumTimer();

        mTimerCurrentSeconds = 0;
        TGFileModel picFile = fetchCurrentPictureOfAlbum();
        if (picFile == null){
            Log.i(TAG, "restartAlbumTimer: picFile is null.!!");
            return;
        }
        TGFilePictureProfile profile = picFile.fetchPictureProfile(true);
        showCurrentPictureOfAlbum(profile);

        //挂起该函数
        int intSeconds = (int)(1000 * profile.getDuration());
        mTimerHandler.postDelayed(mTimerRunable, intSeconds);
    }
    /**
     * removeCallbacks drops every pending post of the runnable; it needs the mTimerHandler made by
     * createAlbumTimer.
     */
    public void shutDownAlbumTimer(){
        Log.d(TAG, "shutDownTimer: ");
        mTimerHandler.removeCallbacks(mTimerRunable);
    }

    /**
     * Does nothing without a folder. Otherwise it syncs the folder's profile and then rebuilds the
     * folder; only status 1 leads to reloadData, which runs on the UI thread.
     */
    private void loadDatas(){

        if (folder == null){
            Log.i(TAG, "loadDatas: folder is null.!");
            return;
        }

        //同步文件
        folder.syncProfileFile();

        //重载一次页面
        folder.restartCreateMusicalHall(new OnOperateBlock() {
            @Override
            public void onOperate(int status, Object temp, String msg, int tag) {
                if (status == 1){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            reloadData();
                        }
                    });
                }
            }
        });

    }
    /**
     * Decides whether to keep the current playback or start a new queue from this folder's audio
     * files; a folder with no audio files changes nothing.
     */
    public void reloadData(){
        //重新赋值:需要播放的
        List<TGFileModel> models = new ArrayList<>();

        for (TGFileBaseModel baseModel : folder.getFiles()){
            //只保留音乐文件
            if (baseModel.getFileType() == TGFileBaseModel.FileTypeAudio){
                models.add((TGFileModel) baseModel);
            }
        }

        if (models.size() == 0){
            Log.i(TAG, "size is zero.!");
            return;
        }

        // While music plays, the floating-view entry always keeps the current song. A normal entry
        // keeps it only when the song's parent folder has the same relative path and base address
        // type as this folder. In both cases the screen is refreshed from the manager instead of
        // restarting playback.
        if (TGMusicManager.share().currentPlayStatus == TGMusicManager.PlayStatusPlaying){
            if (enterModel == EnterModelFloatView){
                updateByCurrentPlayingSongUI();
                return;
            }else{
                TGFileModel currentModel = TGMusicManager.share().getCurrentModel();
                if (currentModel != null){
                    TGFolderModel currentFolder = currentModel.fetchFatherFolder();
                    if (currentFolder != null && currentFolder.getRelativePath().equals(folder.getRelativePath())
                            && currentFolder.getBaseAdressType() == folder.getBaseAdressType()
                    ){
                        updateByCurrentPlayingSongUI();
                        return;
                    }
                }
            }
        }

        //第0首或者需要指定播放的
        int musicalPlayModel = folder.getMusicalPlayModel();

        // The start index is 0, or a random value over the song count when the folder's play model
        // is 1. A needPlayModel whose relative path matches overrides both: with five songs, a
        // random pick of 3 and a match at 1, playback starts at 1. Without a match the earlier
        // choice stands.
        int index = 0;
        if (musicalPlayModel == 1){
            //随机模式：随机选择起始歌曲
            Random random = new Random();
            index = random.nextInt(models.size());

        }
        if (needPlayModel != null){
            for (int i=0;i<models.size();i++){
                TGFileModel model = models.get(i);
                if ( model.getRelativePath().equals(needPlayModel.getRelativePath()) ){
                    index = i;
                    break;
                }
            }
        }

        // The manager's play model, song list and index are all replaced before restartCurrentPlay
        // is called.
        TGMusicManager manager = TGMusicManager.share();
        manager.currentPlayModel = folder.getMusicalPlayModel();
        manager.datas.clear();
        manager.datas.addAll(models);
        manager.currentIndex = index;
        manager.restartCurrentPlay();

        //显示页面
        mFragment.updateSongListBy(models);

    }
    /**
     * Refreshes the screen for a song that is already playing, without restarting it. The spectrum
     * views are turned on when the song's flag asks for them, but nothing here turns them off.
     */
    public void updateByCurrentPlayingSongUI(){
        //显示当前播放界面
        //更新界面
        TGFileModel currentModel = TGMusicManager.share().getCurrentModel();
        if (currentModel != null){
            song_name.setText(currentModel.fetchName());
            if (currentModel.fetchIshowSpectrum()) restartSpectrogramVisualizer();
        }

        //更新歌词
        updateBindLrcUI();

        //唱片封面
        jugementShowCoverOfMusical();

        //歌单表更新
        mFragment.updateSongListBy(TGMusicManager.share().datas);
    }

    //视频播放监听器
    @Override
    public void onPlayerError(@NonNull PlaybackException error) {
        Player.Listener.super.onPlayerError(error);

        // An error from the background video brings the placeholder back over it.
        video_placehoder_img.setVisibility(View.VISIBLE);
    }
    @Override
    public void onPlaybackStateChanged(@Player.State int playbackState) {
        Player.Listener.super.onPlaybackStateChanged(playbackState);

        Log.i(TAG, "video- onPlaybackStateChanged: " + playbackState);
        switch (playbackState) {
            case Player.STATE_IDLE:
                // 空闲状态
                Log.i(TAG, "STATE_IDLE");
                break;
            case Player.STATE_BUFFERING:
                // 缓冲中
                Log.i(TAG, "STATE_BUFFERING...");
                break;
            case Player.STATE_READY:
                // 准备就绪
                Log.d(TAG, "video-  STATE_READY musicalState=" + TGMusicManager.share().currentPlayStatus);
                // The video starts only while music is playing or starting, so a video that
                // becomes ready during a pause waits for PlayStatusStart.
                if (TGMusicManager.share().currentPlayStatus == TGMusicManager.PlayStatusPlaying
                        || TGMusicManager.share().currentPlayStatus == TGMusicManager.PlayStatusStart) {
                    Log.i(TAG, "video- 开始播放");
                    startVideoPlay();
                }
                break;
            case Player.STATE_ENDED:
                // 播放结束
                Log.i(TAG, "STATE_ENDED");
            default:
                break;
        }

    }

    //视频频谱调谐器
    void restartSpectrogramVisualizer(){

            //首先检查是否同意了权限
        int recordPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        // RECORD_AUDIO and MODIFY_AUDIO_SETTINGS must both be granted, and the music player must
        // report a non-zero audio session; if any of these fails, the method returns without
        // touching an existing visualizer or the views.
        if (recordPermission != PackageManager.PERMISSION_GRANTED){
            //文件显示权限未同意，不显示频谱图
            Log.i(TAG, "user isn't agree permission.!!");
            return;
        }
        int audioPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        if (audioPermission != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        int mediaPlayerId = TGMusicManager.share().getMediaPlayerId();
        if (mediaPlayerId == 0) {
            Log.i(TAG, "mediaPlayerId is error.!!");
            return;
        }
        // The old visualizer is released first, so the screen never holds more than one.
        if (visualizer != null) {
            visualizer.release();
        }
        Log.i(TAG, "mediaPlayerId:" + mediaPlayerId);
        // Attaching to the music player's session limits capture to that player's output.
        visualizer = new Visualizer(mediaPlayerId);
        // 获取Visualizer所支持的最大捕获大小和最大捕获率
        int[] captureSizeRange = Visualizer.getCaptureSizeRange();
        int max = captureSizeRange[1];
        int maxCaptureRate = Visualizer.getMaxCaptureRate();
        // Uses half of the maximum capture rate, which Visualizer reports in millihertz; the
        // largest capture size gives the most samples per callback and so the finest FFT.
        maxCaptureRate = maxCaptureRate / 2;

        //对于该频谱计算器而言可以设置的最大精度（也就信号采样个数）
        Log.d(TAG, "精度:" + max);
        //最大刷新率
        Log.d(TAG, "刷新频率:" + maxCaptureRate);
        visualizer.setCaptureSize(max);
        //监听器设置,第三个参数为true表示捕获音频波形数据；第四个参数为true表示捕获FFT数据
        visualizer.setDataCaptureListener(dataCaptureListener, maxCaptureRate, true, true);
        //ScalingMode:指定在频谱时将波形数据缩放到数据显示单位
        visualizer.setScalingMode(Visualizer.SCALING_MODE_NORMALIZED);
        //开启音柱效果捕获
        visualizer.setEnabled(true);
        audioView2.setVisibility(View.VISIBLE);
        audioViewRight.setVisibility(View.VISIBLE);
        }
        /**
         * Releases the visualizer if there is one, clears the field and hides both spectrum views;
         * with no visualizer it only hides the views.
         */
        private void shutdownVisulizer(){
            if (visualizer != null){
                visualizer.release();
            }
            visualizer = null;
            audioView2.setVisibility(View.INVISIBLE);
            audioViewRight.setVisibility(View.INVISIBLE);
        }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.toolbar_back: {
                // Leaving while paused stops the slideshow and releases the manager; while
                // playing, only finish runs and the manager is left as it is.
                if (TGMusicManager.share().currentPlayStatus == TGMusicManager.PlayStatusPause){
                    Log.i(TAG, "onClick: 关闭音乐服务");
                    shutDownAlbumTimer();
                    TGMusicManager.share().releaseAndNoti();
                }
                finish();
            }
            break;
            // The play image resumes playback, while a tap on play_control_view pauses it.
            case R.id.play_img: {
                TGMusicManager.share().play();
            }break;
            case R.id.play_control_view: {
                Log.i(TAG, "onClick: 点击暂停。。。。");
                if (TGMusicManager.share().currentPlayStatus == TGMusicManager.PlayStatusPlaying){
                    TGMusicManager.share().pause();
                }
            }break;
            case R.id.song_sheet: {
                showSongSheetFragment();
            }break;
            default:{

            }
        }

    }
//辅助方法：FFT
    private float[] performFFT(float[] normalizedData){
          //进行快速傅里叶变换（FFT）
            // 长度补齐到2的幂，否则 FFT 运算会出错
        int fftN = 1;
        // Zero-pads the samples up to the next power of two and returns the magnitude of every FFT
        // bin. 300 samples become 512 inputs, the last 212 of them zero, and 512 magnitudes come
        // back; an input that is already a power of two, such as 512, is used as it is.
        while (fftN < normalizedData.length) {
            fftN <<=1;
        }
            Complex[] fftInput = new Complex[fftN];
            for (int i = 0; i < fftN; i++) {
                if (i < normalizedData.length) {
                    fftInput[i] = new Complex(normalizedData[i], 0);
                } else {
                    fftInput[i] = new Complex(0, 0);
                }
            }
            Complex[] fftOutput = FFT.fft(fftInput);

           // The output has one magnitude per complex value that FFT.fft returns.
           float[] fftData = new float[fftOutput.length ];
            for (int i=0;i<fftOutput.length;i++){
                // 取复数的模作为幅值
                fftData[i] = (float) fftOutput[i].abs();
            }
            return fftData;

    }

}
