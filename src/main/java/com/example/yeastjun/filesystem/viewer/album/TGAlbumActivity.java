/*
 * Shows the images of one folder in a three-column staggered grid. It opens a full-screen preview
 * either on its own at the first image after the first finished load, or at whichever tile is
 * tapped. Loading runs through the pull-to-refresh layout: a refresh calls loadDatas, which asks
 * the folder model to load its files asynchronously. The finished callback refills the shared
 * datas list on the UI thread before the adapter is told to redraw. A broadcast receiver
 * registered in onCreate and removed in onDestroy triggers the same refresh whenever a file update
 * is broadcast.
 */
package com.example.yeastjun.filesystem.viewer.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cc.shinichi.library.ImagePreview;
import cc.shinichi.library.bean.ImageInfo;
import cc.shinichi.library.bean.Type;

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseActivity;
import com.example.yeastjun.filesystem.local.util.FileRepositoryListAdapter;
import com.example.yeastjun.post.home.util.PostSpacesItemDecoration;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.file.TGFileBaseModel;
import com.example.yeastjun.utils.file.TGFileUpdateBroadcastReceiver;
import com.example.yeastjun.utils.file.TGFolderModel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class TGAlbumActivity extends TGBaseActivity implements View.OnClickListener {

    private static final String TAG = "TGAlbumActivity- ";
    ImageView toolbar_back;
    TextView toolbar_title_textview;

    /// 下拉刷新
    public RefreshLayout mRefreshLayout;
    /// 文件列表
    private RecyclerView mRecyclerView;
    /**
     * Grid adapter, built over the same datas list that updateUI refills.
     */
    private FileRepositoryListAdapter mAdapter;
    TGFileUpdateBroadcastReceiver mReceiver;
    /**
     * Cleared after the first finished load, so only that load opens the preview on its own.
     */
    Boolean isAutoEnterAlbum = true;
    TGFolderModel folder;
    /**
     * Only the folder's images, in the order the folder model returns them; read by the adapter
     * and by both preview builders.
     */
    List<TGFileBaseModel> datas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_list_of_folder);

        toolbar_back = findViewById(R.id.toolbar_back);
        toolbar_title_textview = findViewById(R.id.toolbar_title_textview);
        UIHelper.expendTouchArea(toolbar_back, 20);
        // Must not be null: setupUI reads the folder name straight away, and a missing model extra
        // would throw a NullPointerException there.
        folder = (TGFolderModel) getIntent().getSerializableExtra("model");
        mRecyclerView = findViewById(R.id.recyclerview_recommod);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        // Load more is turned off, so every refresh shows the whole folder in one pass.
        mRefreshLayout.setEnableLoadMore(false);
        setupUI();
        monitorEvent();
        toolbar_back.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty list triggers a refresh on each resume, which covers the first start and
        // folders that had no images last time; once images are shown, resuming does not reload.
        if (datas.size() == 0) {
            mRefreshLayout.autoRefresh();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver so it does not outlive the activity.
        this.shutDownBroadcast();
    }

    private void setupUI(){

        toolbar_title_textview.setText(folder.getFileNameAndSuffix());
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.addItemDecoration(new PostSpacesItemDecoration(14));
        mAdapter = new FileRepositoryListAdapter(datas, 14, this);

        mAdapter.setOnItemClickLitener(new FileRepositoryListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // The adapter position indexes into datas, the list the adapter was built with.
                TGFileBaseModel model = datas.get(position);
                handleFileClick(model);
            }
        });

        mAdapter.setmOnLongPressListener(new FileRepositoryListAdapter.OnLongPressListener() {
            @Override
            public void onItemLongPressAction(View view, int position) {

            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pageNumber = 1;
                loadDatas();
            }
        });

        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadDatas();
            }
        });
    }

    private void loadDatas() {

        // Without a backing file, the refresh spinner is stopped and the list is left as it was.
        if (folder.fetchFile() == null) {
            Log.i(TAG, "loadDatas: Noft find repository.!!");
            updateUI(false, false);
            return;
        }
        /// `同步`加载文件系统有关文件信息到内存
        folder.syncProfileFile();
        /// 将文件夹下的图片以及视频信息显示出来
        Log.i(TAG, "repository path: " + folder.fetchFile().getAbsolutePath());
        Activity tempcotext = this;
        // Only the finished state rebuilds the list; any other state passed to the callback is
        // ignored.
        folder.requestAsyncLoadFiles(new TGFolderModel.OnLoadBlock() {
            @Override
            public void onLoad(int state, TGFileBaseModel model) {
                if (state == TGFolderModel.OnLoadBlockStatusFinished) {   /// 全部加载完毕时更新视图
                    updateUI(tempcotext);
                }
            }
        });
    }

    public void monitorEvent() {
        mReceiver = new TGFileUpdateBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("TGFileUpdateBroadcastReceiver");
        mReceiver.setmOnMessageListener(new TGFileUpdateBroadcastReceiver.OnMessageListener() {
            @Override
            public void onReceiverMessage(Context context, Intent intent) {
                Log.d(TAG, "onReceive: ");
                // Any broadcast with this action starts a refresh, which then runs onRefresh and
                // loadDatas.
                mRefreshLayout.autoRefresh();
            }
        });
        this.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    public void shutDownBroadcast() {
        // The null check and reset stop a second call from unregistering again, which would throw.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    public void updateUI(Context context) {
        Activity activity = (Activity) context;
        // Posted to the UI thread because the folder callback can arrive on another thread, and
        // datas must only change on the thread the adapter reads it from.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (folder == null) {
                    Log.i(TAG, "run: repository is null.!!");
                    updateUI(false, false);
                    return;
                }
                // Rebuilt from scratch on each load: a folder of 5 images and 2 videos leaves
                // datas holding the 5 images.
                datas.clear();
                for (TGFileBaseModel tmp : folder.getFiles()) {
                    if (tmp.getFileType() == TGFileBaseModel.FileTypeImage   /// 图片
                    ) {
                        datas.add(tmp);
                    }
                }
                updateUI(false, true);
                // The first finished load flips the flag and opens the preview at index 0.
                if (isAutoEnterAlbum) {
                    isAutoEnterAlbum = false;
                    jumptoAlbum();
                }
            }
        });
    }

    public void jumptoAlbum() {

        // 待预览的数据列表
        final List<ImageInfo> mediaInfoList = new ArrayList<>();

        // One preview entry per item in datas, in list order, so preview index i matches grid
        // position i.
        for (TGFileBaseModel fileModel : this.datas) {
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.setType(Type.IMAGE);
            if (fileModel.getFileType() == TGFileBaseModel.FileTypeVideo) {   /// 视频
                imageInfo.setType(Type.VIDEO);
            }
            imageInfo.setOriginUrl(fileModel.fetchUrlPath());
            mediaInfoList.add(imageInfo);
        }

        ImagePreview.getInstance()
                .setContext(this)
                // 设置从第几张开始看（索引从0开始）
                .setIndex(0)
                // 大图的url地址list
                .setMediaInfoList(mediaInfoList)
                .setEnableClickClose(false)
                .setEnableDragClose(true)
                .setEnableUpDragClose(true)
                .setShowDownButton(false)
                .start();
    }

    public void updateUI(Boolean isNoMoreData, Boolean isSuccess) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The refresh indicator is stopped on every call, including failures, so a failed
                // attempt also ends the spinner.
                mRefreshLayout.finishRefresh(true);
                if (isSuccess == false) {
                    return;
                }
                // Only a successful load redraws the grid.
                mAdapter.notifyDataSetChanged();
                if (isNoMoreData) {
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbar_back) {
            finish();
        }
    }

    public void handleFileClick(TGFileBaseModel file) {
        // Only image tiles open the preview; the preview list is built from all of datas, so
        // swiping moves through the whole folder.
        if (file.getFileType() == TGFileBaseModel.FileTypeImage   /// 图片
        ) {
            /// enter ablum.!!

            // 待预览的数据列表
            final List<ImageInfo> mediaInfoList = new ArrayList<>();

            for (TGFileBaseModel fileModel : datas) {
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.setType(Type.IMAGE);
                if (fileModel.getFileType() == TGFileBaseModel.FileTypeVideo) {   /// 视频
                    imageInfo.setType(Type.VIDEO);
                }
                imageInfo.setOriginUrl(fileModel.fetchUrlPath());
                mediaInfoList.add(imageInfo);
            }

            // indexOf gives the tapped tile's place, for example 2 for the third image; a file
            // missing from datas yields -1, which Math.max turns into 0.
            ImagePreview.getInstance()
                    .setContext(this)
                    // 从被点击的那一张开始看
                    .setIndex(Math.max(datas.indexOf(file), 0))
                    // 大图的url地址list
                    .setMediaInfoList(mediaInfoList)
                    .setEnableClickClose(false)
                    .setEnableDragClose(true)
                    .setEnableUpDragClose(true)
                    .setShowDownButton(false)
                    .start();
        }
    }
}
