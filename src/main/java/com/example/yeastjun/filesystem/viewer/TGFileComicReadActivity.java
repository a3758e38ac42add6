/*
 * Shows the images of a comic chapter folder as one vertical, zoomable list, and keeps the reading
 * position, title and controls in step with scrolling. The folder comes in through the static
 * Constant.modelForFile. The first resume with an empty list starts a refresh, which lists that
 * folder. Reaching the last image loads the following chapter and appends it. When scrolling
 * settles, the seek bar moves, the title switches to the chapter of the first visible image, and
 * progress is saved on a background thread. Dragging the seek bar scrolls back to a point in the
 * list. A main-thread timer, switched on and off through the shared comic manager, auto-scrolls by
 * an amount set by the play speed and pauses while the list is touched.
 */
package com.example.yeastjun.filesystem.viewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseActivity;
import com.example.yeastjun.filesystem.viewer.fragment.TGFComicSettingFragment;
import com.example.yeastjun.filesystem.viewer.fragment.TGFileComicCatalogueFragment;
import com.example.yeastjun.filesystem.viewer.utils.TGComicManager;
import com.example.yeastjun.filesystem.viewer.utils.TGFileComicReadAdapter;
import com.example.yeastjun.utils.Constant;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.Utils;
import com.example.yeastjun.utils.file.TGFileBaseModel;
import com.example.yeastjun.utils.file.TGFileModel;
import com.example.yeastjun.utils.file.TGFolderModel;
import com.example.yeastjun.utils.view.zoomrecyclerview.ZoomRecyclerView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TGFileComicReadActivity extends TGBaseActivity implements View.OnClickListener{

    ZoomRecyclerView recyclerView;
    RefreshLayout mRefreshLayout;
    LinearLayoutManager layoutManager;
    TGFileComicReadAdapter mAdapter;

    Button previous_btn,next_btn;
    RelativeLayout controller_bg;
    LinearLayout night_bg_view;
    ImageView menu_img,
            night_img,
            setting_img;
    SeekBar seek_bar;

    View root_view;
    ImageView toolbar_back;
    TextView toolbar_title_textview;

    TGFileComicCatalogueFragment mCatalogueFragment;
    TGFComicSettingFragment mSettingFragment;

    TGFolderModel currentDisplayFolder;

    /**
     * isUserTracing is true from a touch-down until one second after the matching touch-up; while
     * it is true the timer does not scroll. lastTouchStep counts touch-downs so that a delayed
     * reset from an older touch is ignored once a newer touch has begun.
     */
    Boolean isUserTracing = false;
    int lastTouchStep = 0;

    /**
     * Holds only image files, possibly from several consecutive chapters after appends; the
     * adapter is built on this same list, so it is changed on the UI thread and followed by
     * notifyDataSetChanged in updateUI.
     */
    List<TGFileModel> datas =  new ArrayList<>();
    public Boolean mIsNoMoreData = false;

    /**
     * Counts timer ticks, which run every 200 ms, rather than seconds; ticks skipped for an empty
     * list or an active touch are not counted, and restartTimer resets it to zero.
     */
    private Integer mTimerCurrentSeconds = 0;
    private Handler mTimerHandler;
    private Runnable mTimerRunable;

    private static final String TAG = "TGFileComicReadActivity- ";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_comic_read);

        root_view = findViewById(R.id.root_view);

        toolbar_back = (ImageView) findViewById(R.id.toolbar_back);
        toolbar_title_textview = (TextView) findViewById(R.id.toolbar_title_textview);
        recyclerView = (ZoomRecyclerView) findViewById(R.id.recyclerview);
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        controller_bg = (RelativeLayout) findViewById(R.id.controller_bg);
        previous_btn = (Button) findViewById(R.id.previous_btn);
        next_btn = (Button) findViewById(R.id.next_btn);

        seek_bar = (SeekBar) findViewById(R.id.seek_bar);
        menu_img = (ImageView) findViewById(R.id.menu_img);
        night_img = (ImageView) findViewById(R.id.night_img);
        setting_img = (ImageView) findViewById(R.id.setting_img);
        night_bg_view = (LinearLayout) findViewById(R.id.night_bg_view);
        night_bg_view.setBackgroundColor(Utils.getColor(0x1E));

        // Reads the process-wide Constant.isNightMode, so the mode carries over to each new
        // instance of this screen.
        this.updateNightModelUI(Constant.isNightMode);

        UIHelper.expendTouchArea(toolbar_back,20);
        // The folder to show is handed over through a static field and cast to TGFolderModel;
        // setupUI dereferences it at once, so it must be set before this activity starts.
        this.currentDisplayFolder = (TGFolderModel) Constant.modelForFile;
        // Must exist before the touch listener below forwards events to it.
        this.gestureDetector = new GestureDetector(this,new GestureListener());

        this.setupUI();

        this.toolbar_back.setOnClickListener(this);
        this.previous_btn.setOnClickListener(this);
        this.next_btn.setOnClickListener(this);
        this.menu_img.setOnClickListener(this);
        this.night_img.setOnClickListener(this);
        this.setting_img.setOnClickListener(this);

        this.recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Each new touch gets its own step number, so any pending reset from an
                        // earlier touch is ignored.
                        lastTouchStep ++ ;
                        isUserTracing = true;
                        Log.i(TAG, "onTouch: 开始触摸");
                        break;
                    case MotionEvent.ACTION_UP:
                        // Captures the step of this touch; one second later the flag is cleared
                        // only if no touch-down has happened since. For example, lifting and
                        // touching again within the second leaves tracing on.
                        int tempStep = lastTouchStep;
                        asyDelay(new Runnable() {
                            @Override
                            public void run() {
                                if  (tempStep != lastTouchStep) return;
                                isUserTracing = false;
                                Log.i(TAG, "onTouch: 结束触摸");
                            }
                        });
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        isUserTracing = false;
                        Log.i(TAG, "onTouch: 结束触摸3");
                        break;
                }

                // When the detector returns true, for example on a double tap, the event is
                // consumed and the list's own touch handling does not get it.
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });

        this.seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.i(TAG, "onStartTrackingTouch: 我seekbar开始滑动了");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.i(TAG, "onStopTrackingTouch: 我seekbar结束滑动了");
                // With no images there is no position to scroll to.
                if ( datas.size() == 0 ) {
                    Log.i(TAG, "onStopTrackingTouch: not need handle. size of datas is zero.!");
                    return;
                }
                int progress = seekBar.getProgress();
                // The bar's progress is treated as a percentage of the loaded list.
                scrollToProgressUI(progress); // 滑动到指定位置
            }
        });

        // A true value restarts the auto-scroll timer from tick zero and false stops it; the what
        // and progress arguments are not read here.
        TGComicManager.share().setmOnOpreationListener(new TGComicManager.OnOpreationListener() {
            @Override
            public void onOperation(int what, Boolean value, int progress) {
                // 开启计时器\关闭计时器
                if ( value ) {
                    // 开启计时器
                    restartTimer();
                }
                else {
                    // 关闭计时器
                    shutDownTimer();
                }
            }
        });

        // Only builds the timer runnable; nothing is posted, so auto-scroll starts only when the
        // manager reports true.
        this.createTimer();


    }


    /**
     * new Handler() binds to the calling thread's looper, and Message.obtain with a runnable makes
     * that runnable the message callback, so it runs there after 1000 ms.
     */
    public void asyDelay(Runnable runnable) {
        Handler handler = new Handler();
        handler.sendMessageDelayed(Message.obtain(handler,runnable),1000);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(TAG);

        // Loads only while the list is empty, so returning to this screen keeps the images and
        // position; autoRefresh leads to onRefresh and then loadDatas.
        if ( this.datas.size() == 0 ) {
            this.mRefreshLayout.autoRefresh();

        }


    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(TAG);

    }

    @Override
    protected void onDestroy() {
        // Removes the pending tick so the timer does not scroll the list after the screen is gone.
        this.shutDownTimer();
        super.onDestroy();
    }

    private void setupUI() {

        toolbar_title_textview.setText(this.currentDisplayFolder.getFileNameAndSuffix());

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setEnableScale(true);

        this.mAdapter = new TGFileComicReadAdapter(this.datas,this);
        mAdapter.setOnItemClickLitener(new TGFileComicReadAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {

                // Tapping any image toggles the controls overlay.
                if ( controller_bg.getVisibility() != View.VISIBLE ) {
                    controller_bg.setVisibility(View.VISIBLE);
                }
                else{
                    controller_bg.setVisibility(View.INVISIBLE);
                }


            }
        });
        recyclerView.setAdapter(mAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);


            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 监听滑动到底部的时候，也就是最后一个可见的item是为总数据的最后一个
                if ( newState == RecyclerView.SCROLL_STATE_IDLE ) {
                    // For example, with 30 images and index 29 visible, the next chapter is
                    // requested.
                    if (layoutManager.findLastVisibleItemPosition() == datas.size() - 1  ) {
                        mRefreshLayout.autoLoadMore();

                    }
                    int position = layoutManager.findFirstVisibleItemPosition();

                    // The first image resets the bar and returns early, so no title sync or
                    // progress save happens there.
                    if ( position == 0 ) {
                        seek_bar.setProgress(0);
                        return;
                    }

                    // Progress over the whole loaded list, which may span chapters: first visible
                    // index 15 of 60 images gives 15/60*100 = 25.
                    int progress = (int) ((float)position/ datas.size()*100);
                    seek_bar.setProgress(progress);

                    if (position >= datas.size()) {
                        Log.i(TAG, "onScrollStateChanged: position is over the bounds.!!");
                        return;
                    }

                    TGFileModel model = datas.get(position);

                    TGFolderModel fatherFolder = model.fetchFatherFolder();

                    if ( fatherFolder == null ) {
                        Log.i(TAG, "onScrollStateChanged: Not find father Folder.!!");
                        return;
                    }

                    // Folders are compared by name. When the first visible image belongs to
                    // another chapter, that chapter becomes the current one and no progress is
                    // saved on this pass.
                    if ( !fatherFolder.fetchName().equals(currentDisplayFolder.fetchName())) {

                        Log.i(TAG, "onScrollStateChanged: 同步更新当前显示的话");
                        updateUIByDisplayFolder(fatherFolder);
                        return;

                    }

                    // 找出他是当前文件夹下所有文件的位置比例
                    int index = currentDisplayFolder.getFiles().indexOf(model);
                    if ( index >= 0 ) {

                        final float tempProgress =  index/  (float)currentDisplayFolder.getFiles().size();
                        Log.i(TAG, "onScrollStateChanged: 当前观看进度="+tempProgress);

                        // A new thread for each settled scroll; saveHistoryProgressToLocal skips
                        // the write when the whole percent has not changed.
                        Thread savehistoryDataThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                    saveHistoryProgressToLocal(tempProgress,currentDisplayFolder);
                            }
                        }, "ComichistoryProgress");
                        savehistoryDataThread.start();
                    }



                }

            }

        });

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

                pageNumber = 1;
                // A refresh rebuilds the list from the current folder only, dropping any appended
                // chapters.
                loadDatas();
            }
        });

        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                Log.i(TAG, "onLoadMore: 上拉 开始加载下一画");

                // Appends the chapter that follows the last loaded image.
                loadMoreData();
            }
        });
        // The catalogue gets the parent folder, whose children are the chapters, with the current
        // chapter selected. Both overlays start hidden.
        TGFileComicCatalogueFragment fragment = (TGFileComicCatalogueFragment)getSupportFragmentManager().findFragmentById(R.id.comic_catalogueFragment);
        fragment.folder = currentDisplayFolder.fetchFatherFolder();
        fragment.setCurrentSelectFolder(currentDisplayFolder);
        this.hideCatalogueFragment();

        this.hideSettingFragment();
    }

    private void loadDatas() {

        // With no backing file, the refresh ends unsuccessfully and further loading is marked as
        // finished.
        if ( this.currentDisplayFolder.fetchFile() == null ) {
            Log.i(TAG, "loadDatas: Noft find repository.!!");
            this.updateUI(false,false);
            return;

        }

        this.currentDisplayFolder.syncProfileFile();


        Log.i(TAG, "repository path: "+this.currentDisplayFolder.fetchFile().getAbsolutePath());

        Context tempcotext = this;


        // The callback may arrive off the UI thread, which is why the methods it calls post their
        // work through runOnUiThread. States other than finished are ignored.
        this.currentDisplayFolder.requestAsyncLoadFiles(new TGFolderModel.OnLoadBlock() {
            @Override
            public void onLoad(int state, TGFileBaseModel model) {
                if (state == TGFolderModel.OnLoadBlockStatusFinished) {
                    // 文件列表加载完成：重置数据，更新上一话/下一话按钮，并跳转到上次观看的进度

                    resetAllData((Activity)tempcotext,currentDisplayFolder);
                    updatePreviousAndNextBtnUI();

                    // Resumes only past 1%: a stored 0.37 becomes 37. resetAllData posted its work
                    // first, so the list is already filled when this scroll runs.
                    if ( currentDisplayFolder.getWatchProgressOfComic() > 0.01 ) {
                        int progress = (int)(currentDisplayFolder.getWatchProgressOfComic() * 100);

                        scrollToProgressUI(progress);

                    }

                }
            }
        });
    }

    /**
     * Works from the folder of the last loaded image rather than currentDisplayFolder, so chapters
     * keep chaining even while the title still shows an earlier one. An empty list, or a missing
     * parent or next folder, ends loading with no more data.
     */
    private void loadMoreData() {

        if ( this.datas.size() == 0 ) {
            Log.i(TAG, "loadMoreData: Not find more data.!!");
            this.updateUI(true, false);
            return;
        }

        TGFileModel lastImg = this.datas.get(this.datas.size()-1);
        TGFolderModel  fatherFolder = lastImg.fetchFatherFolder();

        if ( fatherFolder == null ){

            Log.i(TAG, "loadMoreData: Not find father folder.!!");
            this.updateUI(true, false);
            return;
        }

        TGFolderModel  forwarkFolder = fatherFolder.fetchComicUpperLevelForwarkFolder();

        if ( forwarkFolder == null ){

            Log.i(TAG, "loadMoreData: Not find forwarkFolder .!!");

            this.updateUI(true, false);
            return;
        }

        forwarkFolder.syncProfileFile();


        Log.i(TAG, "repository path: "+forwarkFolder.fetchFile().getAbsolutePath());

        Context tempcotext = this;

        forwarkFolder.requestAsyncLoadFiles(new TGFolderModel.OnLoadBlock() {
            @Override
            public void onLoad(int state, TGFileBaseModel model) {
                if (state == TGFolderModel.OnLoadBlockStatusFinished) {
                    // 下一话文件列表加载完成：追加到列表末尾，并更新上一话/下一话按钮

                    Log.i(TAG, "onLoad: 本文件夹加载完成");
                    updateUIAppendDatas((Activity)tempcotext,forwarkFolder);
                    updatePreviousAndNextBtnUI();

                }

            }
        });
    }

    /**
     * Adds only entries whose fileType is FileTypeImage, cast to TGFileModel. An empty folder ends
     * loading with no more data; a null folder fails but leaves loading available.
     */
    public void updateUIAppendDatas( Context context, TGFolderModel tempFolder ) {

        ((Activity)context).runOnUiThread (new Runnable() {

            @Override
            public void run() {
                if ( tempFolder == null ) {
                    Log.i(TAG, "run: repository is null.!!");
                    updateUI(false,false);
                    return;
                }

                if ( tempFolder.getFiles().size() == 0 ) {
                    Log.i(TAG, "run: folder is empty.!");
                    updateUI(true,false);
                    return;
                }

                for (TGFileBaseModel file : tempFolder.getFiles()) {
                    // 只保留图片文件
                    if ( file.fileType == TGFileBaseModel.FileTypeImage ) {
                        datas.add((TGFileModel) file);
                    }
                }
                updateUI(false,true);



            }
        });
    }

    /**
     * Both neighbours are looked up on the calling thread and only the visibility change is
     * posted. INVISIBLE keeps each button's space in the layout.
     */
    public void updatePreviousAndNextBtnUI() {

        final

        TGFolderModel previousFolder = this.currentDisplayFolder.fetchComicUpperLevelBackwarkFolder();
        final
        TGFolderModel nextFolder = this.currentDisplayFolder.fetchComicUpperLevelForwarkFolder();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if ( previousFolder == null ) {
                    previous_btn.setVisibility(View.INVISIBLE);
                }
                else {
                    previous_btn.setVisibility(View.VISIBLE);
                }

                if ( nextFolder == null ) {
                    next_btn.setVisibility(View.INVISIBLE);
                }
                else {
                    next_btn.setVisibility(View.VISIBLE);
                }

            }
        });

    }

    /**
     * Clears and refills datas with tempFolder's image files on the UI thread, then reports
     * success so the adapter redraws.
     */
    public void resetAllData(Context context, TGFolderModel tempFolder) {

        ((Activity)context).runOnUiThread (new Runnable() {

            @Override
            public void run() {
                if ( currentDisplayFolder == null ) {
                    Log.i(TAG, "run: repository is null.!!");
                    updateUI(false,false);
                    return;
                }

                datas.clear();

                for (TGFileBaseModel file : tempFolder.getFiles()) {
                    // 只保留图片文件
                    if ( file.fileType == TGFileBaseModel.FileTypeImage ) {
                        datas.add((TGFileModel) file);
                    }
                }
                updateUI(false,true);

            }
        });
    }

    /**
     * Replaces the current chapter and its title only; the previous and next buttons are not
     * updated here.
     */
    public void updateUIByDisplayFolder(TGFolderModel currentDisplayFolder) {

        this.currentDisplayFolder = currentDisplayFolder;
        this.toolbar_title_textview.setText(this.currentDisplayFolder.getFileNameAndSuffix());
    }

    /**
     * Ends both the refresh and load-more indicators with the same result. On failure the adapter
     * is not notified, and the no-more footer appears only if isNoMoreData is set; on success the
     * list redraws first. For example, (true, false) from an empty chapter stops further loads.
     */
    public void updateUI(Boolean isNoMoreData,Boolean isSuccess) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mIsNoMoreData = isNoMoreData;

                mRefreshLayout.finishRefresh(isSuccess);

                mRefreshLayout.finishLoadMore(isSuccess);


                if ( !isSuccess ) {
                    if ( isNoMoreData ) {
                        mRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    return;
                }

                mAdapter.notifyDataSetChanged();

                if ( isNoMoreData ) {
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                }

            }
        });
    }

    /**
     * The selection is reset to the current chapter, which scrolling may have changed, and the
     * view is rebuilt before it is shown. The fragment stays attached and only its view visibility
     * changes.
     */
    public void showCatalogueFragment() {

        TGFileComicCatalogueFragment fragment = (TGFileComicCatalogueFragment)getSupportFragmentManager().findFragmentById(R.id.comic_catalogueFragment);
        fragment.setCurrentSelectFolder(this.currentDisplayFolder);
        fragment.updateUI(this);
        fragment.getView().setVisibility(View.VISIBLE);

    }

    public void hideCatalogueFragment() {

        TGFileComicCatalogueFragment fragment = (TGFileComicCatalogueFragment)getSupportFragmentManager().findFragmentById(R.id.comic_catalogueFragment);

        fragment.getView().setVisibility(View.INVISIBLE);

    }

    public void  showSettingFragment() {

        TGFComicSettingFragment fragment = (TGFComicSettingFragment) getSupportFragmentManager().findFragmentById(R.id.comic_settingFragment);

        fragment.getView().setVisibility(View.VISIBLE);

    }
    /**
     * Hides the settings overlay by its view's visibility.
     */
    public void  hideSettingFragment() {

        TGFComicSettingFragment fragment = (TGFComicSettingFragment) getSupportFragmentManager().findFragmentById(R.id.comic_settingFragment);

        fragment.getView().setVisibility(View.INVISIBLE);

    }


    @Override
    public void onClick(View view) {

        switch ( view.getId()) {
            case R.id.toolbar_back:
                this.finish();
                break;
            case R.id.menu_img:
                /**
                 * 显示漫画目录
                 */
                this.showCatalogueFragment();
                break;
            case R.id.previous_btn:
            {
                /**
                 * 跳转前一个阅读器开始阅读
                 */
                TGFolderModel backwarkFolder = this.currentDisplayFolder.fetchComicUpperLevelBackwarkFolder();
                if ( backwarkFolder == null ) {
                    Toast.makeText(this,"Not find !",Toast.LENGTH_SHORT).show();
                    return;
                }

                // The new instance reads this static field in onCreate, so it is set before
                // startActivity; this instance then finishes so only one reader remains.
                Constant.modelForFile = backwarkFolder;

                Intent intent = new Intent(this,TGFileComicReadActivity.class);
                startActivity(intent);
                this.finish();

            }
                break;
            case R.id.next_btn:
            {
                /**
                 * 跳转下一个阅读器开始阅读
                 */
                TGFolderModel   forwarkFolder = this.currentDisplayFolder.fetchComicUpperLevelForwarkFolder();
                if ( forwarkFolder == null ) {
                    Toast.makeText(this,"Not find !",Toast.LENGTH_SHORT).show();
                    return;
                }

                // Same hand-over as the previous button, for the following chapter.
                Constant.modelForFile = forwarkFolder;

                Intent intent = new Intent(this,TGFileComicReadActivity.class);
                startActivity(intent);
                this.finish();
                break;
            }
            case R.id.night_img:
                // 切换当前的背景颜色
                Constant.isNightMode = !Constant.isNightMode;
                this.updateNightModelUI(Constant.isNightMode);
                break;
            case R.id.setting_img:

                // Hides the controls so the settings overlay is shown alone.
                this.controller_bg.setVisibility(View.INVISIBLE);
                this.showSettingFragment();
                break;

        }

    }

    public void updateNightModelUI(Boolean isNightMode) {
        // In night mode the overlay is visible and the icon shows the day option for switching
        // back.
        if ( Constant.isNightMode ) {
            this.night_img.setImageResource(R.drawable.tools_day);
            this.night_bg_view.setVisibility(View.VISIBLE);
        }
        else  {
            this.night_img.setImageResource(R.drawable.tools_night);
            this.night_bg_view.setVisibility(View.INVISIBLE);

        }
    }

    // 滑动手势识别
    private GestureDetector gestureDetector;
    /**
     * A double tap on the list turns auto-play off in the shared manager.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            TGComicManager.share().setAutoPlaying(false);
            return true;
        }
    }
// 计时器

    public void createTimer() {
        // Created during onCreate on the main thread, so each tick runs on the UI thread and can
        // scroll the list directly.
        this.mTimerHandler = new Handler();
        mTimerRunable = new Runnable() {
            @Override
            public void run() {

                // An empty list is polled every 200 ms and an active touch every 500 ms, without
                // counting ticks.
                if (datas.size() == 0) {
                    mTimerHandler.postDelayed(this, 200);
                    return;
                }
                if ( isUserTracing ) {
                    mTimerHandler.postDelayed(this, 500);
                    return;
                }

                // 当前计时器计算
                mTimerCurrentSeconds++;

                // Ticks between scrolls: speed 50 gives (100-50)/10 = 5, so one scroll per 5
                // ticks, about once a second; speed 95 gives 0.5, which truncates to 0.
                int interval = (int)((100 - TGComicManager.share()
                        .getPlaySpeed()) / 10.0f);

                // An interval of 0 would make the modulo below divide by zero, so at high speeds
                // it scrolls on every tick.
                if ( interval == 0 ) {
                    handleScrollRecleview();
                    mTimerHandler.postDelayed(this, 200);
                    return;
                }


                if ( mTimerCurrentSeconds % interval == 0 ) {

                    handleScrollRecleview();
                }

                mTimerHandler.postDelayed(this, 200);
            }
        };
    }

    public void handleScrollRecleview() {
        // Pixels per step: speed 50 gives 50*60/100*5 = 150.
        int distance = (int) ((TGComicManager.share().getPlaySpeed()*60/100.0f)*5);
        recyclerView.smoothScrollBy(0, distance);
    }

    /* use the handler to start runnable with delay */
    public void restartTimer() {
        // Removing the pending tick first keeps a single chain of timer callbacks.
        this.shutDownTimer();
        this.mTimerCurrentSeconds = 0;
        mTimerHandler.postDelayed(mTimerRunable, 200);
    }

    /* use if you want to cancel the timer */
    public void shutDownTimer() {
        Log.d(TAG, "shutDownTimer: ");
        mTimerHandler.removeCallbacks(mTimerRunable);
    }

    // 子线程中保存当前阅读进度到本地历史记录里
    private void saveHistoryProgressToLocal(float progress, TGFolderModel model) {


        // 判断2个进度间的大小，只有当大于0.01时才执行同步操作
        if ( ((int)(progress*100)) == ((int)(model.getWatchProgressOfComic()*100))) {
            return;
        }

        model.setWatchProgressOfComic(progress);
        model.syncProfileToLocal();

    }

    // 用户拖动进度条后 滑动屏幕到指定位置的Cell
    public void scrollToProgressUI(final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Maps the percentage onto the last index: 50 with 21 images gives 0.5*20 = 10,
                // and 100 gives the last image.
                int pos = (int)((progress/100.0f) * (datas.size()-1));

                layoutManager.scrollToPosition(pos);

            }
        });
    }
}
