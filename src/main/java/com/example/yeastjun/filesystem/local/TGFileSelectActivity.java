/*
 * Shows one folder's entries in a three-column grid and lets the user pick a file, or open a
 * subfolder in a new instance of this same screen. The folder arrives as the serialized "model"
 * extra and the type filter as "chooseType". On resume, an empty list triggers a refresh. That
 * runs loadDatas, whose finished callback rebuilds datas through updateUI(Context) and then
 * redraws through updateUI(Boolean,Boolean). A pick is reported to TGFileManager's shared choose
 * listener and the screen finishes with RESULT_OK, which makes the screen that opened it finish
 * too. A broadcast with the action "TGFileUpdateBroadcastReceiver" starts the same refresh path.
 */
package com.example.yeastjun.filesystem.local;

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

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseActivity;
import com.example.yeastjun.filesystem.local.util.FileRepositoryListAdapter;
import com.example.yeastjun.post.home.util.PostSpacesItemDecoration;
import com.example.yeastjun.utils.Constant;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.file.TGFileBaseModel;
import com.example.yeastjun.utils.file.TGFileManager;
import com.example.yeastjun.utils.file.TGFileUpdateBroadcastReceiver;
import com.example.yeastjun.utils.file.TGFolderModel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class TGFileSelectActivity extends TGBaseActivity implements View.OnClickListener{
    private static final String TAG = "TGFileSelectActivity- ";
    /**
     * Values for the "chooseType" extra. updateUI(Context) compares against these to decide which
     * entries to keep, and a value matching none of its branches leaves the list empty after it is
     * cleared.
     */
    public static final int ChooseTypeImg = 0;//base图
    public static final int ChooseTypeVideoOrImgOrFolder = 1;////视频图片文件夹
    public static final int ChooseTypeLrc = 2;////歌词文件
    public static final int ChooseTypeMusical = 3;////音乐文件
    public static final int ChooseTypeFileButNotFolder = 10;////文件但不能是文件夹
    /**
     * Read from the intent in onCreate and passed unchanged to each nested folder screen, so the
     * same filter applies as the user walks down the folder tree.
     */
    public int currentChooseType = ChooseTypeImg;  //0 基图；1 视频
    private RecyclerView mRecyclerView;
    public RefreshLayout mRefreshLayout;
    ImageView toolbar_back;
    TextView toolbar_title_textview;
    private FileRepositoryListAdapter mAdapter;
    /**
     * Backing list handed to the adapter in setupUI. This class only clears and refills it in
     * place and never reassigns it, so the adapter keeps working on the same list.
     */
    List<TGFileBaseModel> datas  = new ArrayList<>();
    TGFolderModel folder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_list_of_folder);
        toolbar_back = findViewById(R.id.toolbar_back);
        toolbar_title_textview = findViewById(R.id.toolbar_title_textview);
        UIHelper.expendTouchArea(toolbar_back,20);

        Intent intent = getIntent();
        // Must hold a TGFolderModel, since setupUI and loadDatas dereference folder without a null
        // check.
        folder = (TGFolderModel) intent.getSerializableExtra("model");
        currentChooseType = intent.getIntExtra("chooseType",ChooseTypeImg);

        //适配器
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_recommod);

        //实现刷新
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        //开启/关闭 加载更多   默认开启的
        mRefreshLayout.setEnableLoadMore(false);

        // setupUI has to run before any refresh, because both refresh paths end in updateUI, which
        // uses the adapter and the refresh listener created there.
        setupUI();
        monitorEvent();
        toolbar_back.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only when nothing is listed yet, so coming back from a child screen that was
        // left with the back button keeps the entries already loaded.
        if(datas.size()==0){
            mRefreshLayout.autoRefresh();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in monitorEvent. shutDownBroadcast nulls the field, so a
        // second call does nothing.
        shutDownBroadcast();
    }

    private void setupUI(){
        //设置toolbar标题
        toolbar_title_textview.setText(folder.fetchSmartNameAndSuffix());

        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        mRecyclerView.setItemAnimator(null);

        //设置item之间的间隔
        PostSpacesItemDecoration decoration = new PostSpacesItemDecoration(14);
        mRecyclerView.addItemDecoration(decoration);
        mAdapter = new FileRepositoryListAdapter(datas, 14,this);
        // Only the video/image/folder mode shows the adapter's select button, whose callback below
        // can choose a folder itself; a plain click on a folder opens it instead.
        if(currentChooseType == TGFileSelectActivity.ChooseTypeVideoOrImgOrFolder){
            mAdapter.isShowSelecteBtn = true;
        }
        mAdapter.setOnItemSelectedLitener(new FileRepositoryListAdapter.OnItemSelectedLitener() {
            @Override
            public void onItemClick(View view, int position) {

                TGFileBaseModel fileBaseModel = datas.get(position);
                //选中
                if(TGFileManager.share().mOnChooseListener!=null){
                    TGFileManager.share().mOnChooseListener.onChoose(1,
                            fileBaseModel);
                }
                setResult(RESULT_OK);
                finish();
            }
        });
        mAdapter.setOnItemClickLitener(new FileRepositoryListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                TGFileBaseModel fileBaseModel = datas.get(position);
                handleFileClick(fileBaseModel);
            }
        });
        mAdapter.setmOnLongPressListener(new FileRepositoryListAdapter.OnLongPressListener() {
            @Override
            public void onItemLongPressAction(View view, int position) {

            }
        });
        mRecyclerView.setAdapter(mAdapter);

        // Pull-to-refresh and autoRefresh both land here, and loadDatas reloads the whole folder
        // rather than appending to the list.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pageNumber = 1;
                loadDatas();
            }
        });
        //加载更多
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadDatas();
            }
        });


    }

    private void loadDatas(){
        // Without a backing file the load is abandoned. The refresh spinner is stopped, but the
        // list is not redrawn.
        if(folder.fetchFile() == null){
            Log.i(TAG, "loadDatas: Noft find repository.!!");
            updateUI(false,false);
            return;
        }
        folder.syncProfileFile();

        Log.i(TAG, "repository path: "+folder.fetchFile().getAbsolutePath());

        // Captured so the anonymous callback can hand this activity to updateUI(Context), which
        // posts its work with runOnUiThread. That way the list and the adapter are only touched on
        // the main thread, even if the callback arrives on another thread.
        TGFileSelectActivity tempcotext = TGFileSelectActivity.this;
        folder.requestAsyncLoadFiles(new TGFolderModel.OnLoadBlock() {
            @Override
            public void onLoad(int loadStatus, TGFileBaseModel fileBaseModel) {
                // Only load status 2 refreshes the list. Other statuses are ignored here.
                if(loadStatus == TGFolderModel.OnLoadBlockStatusFinished){
                    //回调
                    updateUI(tempcotext);

                }
            }
        });

    }

    TGFileUpdateBroadcastReceiver mReceiver;
    public void monitorEvent(){
        mReceiver = new TGFileUpdateBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Only broadcasts with this exact action reach the receiver. Each one calls autoRefresh,
        // which reruns loadDatas through the refresh listener.
        intentFilter.addAction("TGFileUpdateBroadcastReceiver");
        mReceiver.setmOnMessageListener(new TGFileUpdateBroadcastReceiver.OnMessageListener() {
            @Override
            public void onReceiverMessage(Context context, Intent intent) {
                Log.d(TAG, "onReceive: ");
                mRefreshLayout.autoRefresh();
            }

        });

        registerReceiver(mReceiver,intentFilter,RECEIVER_EXPORTED);

    }
    public void shutDownBroadcast(){
        if(mReceiver!=null){
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /*
    执行任务：有新的模型需要展示到列表中
     */
    public void updateUI(Context context) {
        Activity mac = (Activity) context;
        mac.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(folder == null){
                    Log.i(TAG, "run: repository is null.!!");
                    updateUI(false,false);
                    return;
                }

                //返回主线程更新UI
                datas.clear();

                if(currentChooseType == ChooseTypeImg){
                    for (TGFileBaseModel model : folder.getFiles()){
                        if(model.getFileType() == TGFileBaseModel.FileTypeFolder){
                            //文件夹
                            datas.add(model);
                        }else if(model.getFileType()==TGFileBaseModel.FileTypeImage){
                            //图片
                            datas.add(model);
                        }
                    }
                }else if(currentChooseType == ChooseTypeVideoOrImgOrFolder){
                    for (TGFileBaseModel model : folder.getFiles()){
                        if(model.getFileType() == TGFileBaseModel.FileTypeFolder){
                            //文件夹
                            datas.add(model);
                        }else if(model.getFileType()==TGFileBaseModel.FileTypeVideo||
                                model.getFileType()==TGFileBaseModel.FileTypeImage){
                            //视频或图片
                            datas.add(model);
                        }
                    }
                }else if(currentChooseType == ChooseTypeMusical){
                    for (TGFileBaseModel model : folder.getFiles()){
                        if(model.getFileType() == TGFileBaseModel.FileTypeFolder){
                            //文件夹
                            datas.add(model);
                        }else if(model.getFileType()==TGFileBaseModel.FileTypeAudio){
                            //音乐文件
                            datas.add(model);
                        }
                    }
                }else if(currentChooseType == ChooseTypeLrc){
                    for (TGFileBaseModel model : folder.getFiles()){
                        if(model.getFileType() == TGFileBaseModel.FileTypeFolder){
                            //文件夹
                            datas.add(model);
                        }else if(model.getFileType()==TGFileBaseModel.FileTypeLyric
                        ||model.getFileType()==TGFileBaseModel.FileTypeArticles){
                            //歌词或文本文件
                            datas.add(model);
                        }
                    }
                }else if(currentChooseType == ChooseTypeFileButNotFolder){

                    // No type test here, so every entry returned by getFiles is listed.
                    for (TGFileBaseModel model : folder.getFiles()){
                        datas.add(model);
                    }
                }

                // isNoMoreData false leaves the load-more state alone, and isSuccess true makes
                // the adapter redraw the rebuilt list.
                updateUI(false,true);
            }
        });

    }

    /**
     * Always stops the refresh spinner, then redraws only on success, so a failed load keeps
     * showing the previous entries.
     */
    public void updateUI(Boolean isNoMoreData,Boolean isSuccess) {
        TGFileSelectActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //加载完成 移除加载视图
                mRefreshLayout.finishRefresh(true);
                if(isSuccess==false){
                    return;
                }
                mAdapter.notifyDataSetChanged();
                //没有更多数据
                if(isNoMoreData){
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.toolbar_back){
            finish();
        }
    }


    public void handleFileClick(TGFileBaseModel model) {
        if(model.getFileType()==TGFileBaseModel.FileTypeFolder){
            // Folders open a nested screen instead of being chosen; any other entry is chosen at
            // once, the same way the select button does it.
            handFolderClick((TGFolderModel) model);
        }else{
            if(TGFileManager.share().mOnChooseListener!=null){
                TGFileManager.share().mOnChooseListener.onChoose(1,
                        model);
            }
            setResult(RESULT_OK);
            finish();
        }

    }

    public void handFolderClick(TGFolderModel model) {
        Intent intent = new Intent(TGFileSelectActivity.this,TGFileSelectActivity.class);
        intent.putExtra("model",model);
        intent.putExtra("chooseType",currentChooseType);
        // The child reuses this class with the same filter. Constant.needBackToRootResult is the
        // request code that onActivityResult checks.
        startActivityForResult(intent, Constant.needBackToRootResult);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child that finished with RESULT_OK after a pick closes this screen as well. A child
        // left with the back button returns without RESULT_OK, so this screen stays open.
        if(requestCode == Constant.needBackToRootResult && resultCode == RESULT_OK){
            finish();
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
