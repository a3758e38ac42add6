/*
 * Shows one folder's contents as a three-column grid and reloads it whenever the folder's update
 * map or a "TGFileUpdateBroadcastReceiver" broadcast reports a change. The toolbar menu can create
 * a sub-folder, release the folder, search it, or move files into it. The screen also drives
 * AI-assisted novel writing: it builds prompts from the folder's cards, streams the reply into an
 * overlay panel, and on adoption writes an outline folder or a chapter card to disk. Writing a
 * card sends a folder update, which refreshes the list. The list `datas` is shared with the
 * adapter and is rebuilt on the UI thread after each async load.
 */
package com.example.yeastjun.filesystem.local;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alibaba.dashscope.aigc.generation.Generation;
import com.alibaba.dashscope.common.Message;
import com.alibaba.dashscope.common.Role;
import com.example.yeastjun.R;
import com.example.yeastjun.base.TGFileBaseActivity;
import com.example.yeastjun.base.TGResultCommonModel;
import com.example.yeastjun.filesystem.TGFileSearchActivity;
import com.example.yeastjun.filesystem.TGFileSettingActivty;
import com.example.yeastjun.filesystem.TGNewFolderActivity;
import com.example.yeastjun.filesystem.local.util.FileRepositoryListAdapter;
import com.example.yeastjun.post.home.util.PostSpacesItemDecoration;
import com.example.yeastjun.post.release.TGPostReleaseActivity;
import com.example.yeastjun.user.TGEmailLoginActivity;
import com.example.yeastjun.utils.Constant;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.Utils;
import com.example.yeastjun.utils.file.TGCardManager;
import com.example.yeastjun.utils.file.TGFileBaseModel;
import com.example.yeastjun.utils.file.TGFileCard;
import com.example.yeastjun.utils.file.TGFileCardProfile;
import com.example.yeastjun.utils.file.TGFileFunction;
import com.example.yeastjun.utils.file.TGFileManager;
import com.example.yeastjun.utils.file.TGFileModel;
import com.example.yeastjun.utils.file.TGFileUpdateBroadcastReceiver;
import com.example.yeastjun.utils.file.TGFolderModel;
import com.example.yeastjun.utils.file.TGHtmlHelp;
import com.example.yeastjun.utils.qianwen.TGQianWenManager;
import com.example.yeastjun.utils.qianwen.TGRobotChatMessage;
import com.example.yeastjun.utils.qianwen.version2.TGQWChatSession;
import com.example.yeastjun.utils.usermanager.TGUserManager;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as both the popup menu's item listener and the toolbar click listener, so every toolbar
 * action is routed through onClick and onMenuItemClick below.
 */
public class TGFileListOfFolderActivity extends TGFileBaseActivity implements PopupMenu.OnMenuItemClickListener, View.OnClickListener{
    /**
     * Created and registered in monitorEvent; shutDownBroadcast unregisters it and sets it back to
     * null.
     */
    TGFileUpdateBroadcastReceiver mReceiver;
    ImageView toolbar_back;
    TextView toolbar_title_textview;
    ImageView toolbar_right;
    private RecyclerView mRecyclerView;

    private final static String TAG = "TGFileListOfFolderActivity- ";
    /**
     * Registered in createJumptoReleaseActivity. The settings and release screens are started
     * through it so that their result can close this screen.
     */
    public ActivityResultLauncher mLauncher;

    /**
     * Read from the "model" extra in onCreate. Almost every method dereferences it, so the
     * starting intent must carry a TGFolderModel.
     */
    TGFolderModel folder;
    /**
     * Passed by reference to the adapter. Loaders clear and refill this same instance and then
     * notify the adapter, so the reference must never be replaced.
     */
    List<TGFileBaseModel> datas = new ArrayList<>();

    private FileRepositoryListAdapter mAdapter;

    /**
     * Overlay that shows streamed AI output. Each request sets its own tap and adopt handlers on
     * it, replacing those of the previous request.
     */
    private RelativeLayout ai_tips_bg_view;
    private ScrollView ai_scrollView;
    private TextView ai_content_text;
    private TextView reasoning_content_text;
    private TextView adopt_text;
    private ProgressBar progress_bar;
    /**
     * Created during construction on the main thread, so delayed posts such as the scroll-flag
     * reset run on the main looper.
     */
    private Handler handler = new Handler();
    /**
     * Stays true while a finger is on the AI scroll view and for 1.5 s after release; while it is
     * true, aIscollviewToBottom does not scroll.
     */
    private boolean userIsScrolling = false;




    /**
     * A creation-time suffix keeps this screen's key in the folder's update map distinct from
     * other instances, so removeUpdateMonitorEvent drops only this screen's listener.
     */
    private String mUpdatekey = "FileRepositoryPgList_" + new Date().getTime();
    /**
     * Counts taps that cancel a chapter request. handleContinuationWrite2 uses it to rotate the
     * model and to pick the summary for the third-to-last chapter. Tapping adopt resets it to 0.
     */
    int cancelClickAdoptionTimes = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_list_of_folder);
        toolbar_back = findViewById(R.id.toolbar_back);
        toolbar_title_textview = findViewById(R.id.toolbar_title_textview);
        toolbar_right = findViewById(R.id.toolbar_right);
        UIHelper.expendTouchArea(toolbar_back,20);
        toolbar_right.setImageResource(R.drawable.menus_add);

        // Must be read before setupUI, which puts the folder name in the title.
        folder = (TGFolderModel)getIntent().getSerializableExtra("model");

        mRecyclerView =  findViewById(R.id.recyclerview_recommod);

        mRefreshLayout = findViewById(R.id.refreshLayout);
        // Load-more is switched off; loadDatas fetches the whole folder in a single pass.
        mRefreshLayout.setEnableLoadMore(false);
        ai_tips_bg_view =findViewById(R.id.ai_tips_bg_view);
        ai_scrollView =findViewById(R.id.ai_scrollView);
        ai_content_text = findViewById(R.id.ai_content_text);
        reasoning_content_text = findViewById(R.id.reasoning_content_text);
        adopt_text = findViewById(R.id.adopt_text);
        progress_bar = findViewById(R.id.progress_bar);
        progress_bg_view = findViewById(R.id.progress_bg_view);
        // registerForActivityResult has to be called before the activity reaches STARTED, so the
        // launcher is created here in onCreate and not on demand.
        setupUI();
        createJumptoReleaseActivity();
        // Adds the broadcast receiver, the folder update listener and the scroll touch listener;
        // onDestroy removes the first two.
        monitorEvent();
        toolbar_back.setOnClickListener(this);
        toolbar_right.setOnClickListener(this);
        // A cell tapped in the root list (FileRepositoryPgList) whose handling lives here.
        TGFileBaseModel functionModel = (TGFileBaseModel) getIntent().getSerializableExtra("functionModel");
        if (functionModel != null) {
            // Runs after the panels are bound, because the function handlers open the AI panel and
            // start a request.
            handleFileClick(functionModel);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An automatic refresh runs only while the list is still empty. Later changes arrive
        // through the broadcast or the update listener.
        if (datas.size() == 0){
            mRefreshLayout.autoRefresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both hooks are removed here, so the receiver and the folder's update map no longer keep
        // callbacks that point into this finished screen.
        shutDownBroadcast();
        removeUpdateMonitorEvent();
    }

    private void setupUI(){
        toolbar_title_textview.setText(folder.getFileNameAndSuffix());
        // Three columns in vertical staggered rows.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // With no item animator, the full notifyDataSetChanged after each reload redraws the grid
        // without change animations.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.addItemDecoration(new PostSpacesItemDecoration(10));
        mAdapter = new FileRepositoryListAdapter(datas,10,this);
        mAdapter.setOnItemClickLitener(new FileRepositoryListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, final int position) {
                // The adapter position indexes `datas` directly; this works because the adapter
                // was built on the same list.
                TGFileBaseModel item = datas.get(position);
                handleFileClick(item);
            }
        });
        mAdapter.setmOnLongPressListener(new FileRepositoryListAdapter.OnLongPressListener() {
            @Override
            public void onItemLongPressAction(View view, int position) {
                TGFileBaseModel item = datas.get(position);
                // The long-pressed item goes to the settings screen through the static
                // Constant.modelForFile slot, not as an intent extra.
                Constant.modelForFile = item;
                Intent intent = new Intent(TGFileListOfFolderActivity.this, TGFileSettingActivty.class);
                startActivity(intent);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resets the page counter before a full reload.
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

    /**
     * Ends the refresh without touching the list when the folder's file cannot be found. Otherwise
     * it syncs the profile, asks the folder to load asynchronously, and rebuilds the list once the
     * finished status arrives.
     */
    private void loadDatas(){
        // Captured so the load callback can pass this screen as the Context that updateUI(Context)
        // uses to reach the UI thread.
        TGFileListOfFolderActivity tempcotext = this;
        if (null == folder.fetchFile()){
            Log.i(TAG,"loadDatas: Noft find repository.!!");
            updateUI(false,false);
            return;
        }
        folder.syncProfileFile();
        Log.i(TAG,"repository path: " + folder.fetchFile().getAbsolutePath());
        folder.requestAsyncLoadFiles(new TGFolderModel.OnLoadBlock() {
            @Override
            public void onLoad(int loadStatus, TGFileBaseModel model) {
                // Only load status 2 updates the list.
                if (loadStatus == TGFolderModel.OnLoadBlockStatusFinished){
                    updateUI(tempcotext);
                }
            }
        });

    }

    /***************************消息中心*********************************/

    /*
     **开启监听：监听虚拟通道消息，进行页面刷新
     */
    public void monitorEvent(){
        // Any broadcast with the "TGFileUpdateBroadcastReceiver" action triggers autoRefresh,
        // which in turn runs the refresh listener and loadDatas.
        mReceiver = new TGFileUpdateBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("TGFileUpdateBroadcastReceiver");
        mReceiver.setmOnMessageListener(new TGFileUpdateBroadcastReceiver.OnMessageListener() {
            @Override
            public void onReceiverMessage(Context context, Intent intent) {
                Log.d(TAG,"onReceive: ");
                TGFileListOfFolderActivity.this.mRefreshLayout.autoRefresh();
            }
        });
        // The export flag is passed explicitly to registerReceiver.
        registerReceiver(mReceiver,intentFilter,RECEIVER_EXPORTED);
        // The folder listener and the scroll tracking are attached together with the receiver, so
        // a single call in onCreate sets up all three.
        monitorUpdateEvent();
        monitorScollviewEvent();
    }

    public void monitorScollviewEvent(){
        // Tracks finger contact only. Returning false lets the ScrollView still handle the gesture
        // itself.
        ai_scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 用户按下手指时
                        userIsScrolling = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 用户滑动手指时
                        userIsScrolling = true;
                        break;
                    // Release and cancel both clear the flag 1500 ms later, so auto-scroll resumes
                    // only after the user has left the text alone for that long.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // 用户抬起手指或取消滑动时
                        // 延迟一段时间后将 userIsScrolling 设置为 false
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                userIsScrolling = false;
                            }
                        }, 1500); // 延迟1.5秒（1500毫秒）
                        break;
                }
                return false;
            }
        });
    }
    /**
     * Does nothing while the user is touching or has just touched the panel. The scroll is posted
     * so that it runs after the TextView has laid out its new text.
     */
    private void aIscollviewToBottom(){
        if (userIsScrolling == false){

            ai_scrollView.post(new Runnable() {
                @Override
                public void run() {
                    ai_scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
    }

    /*
     **开启监听：监听更新通道消息，进行页面刷新
     */
    public void monitorUpdateEvent(){
        // Any update type from the folder triggers a full reload; the value argument is only
        // logged.
        folder.getUpdateMap().put(mUpdatekey, new TGFileBaseModel.OnUpdateListener() {
            @Override
            public void onUpdate(int updateType, Object value) {
                Log.i(TAG,"onUpdate: updateType" +updateType);
                mRefreshLayout.autoRefresh();
            }
        });
    }
    /*
     **移除更新通道消息
     */
    public void removeUpdateMonitorEvent(){
        // The key check keeps this safe to call when the listener was never added.
        if (folder.getUpdateMap().containsKey(mUpdatekey)){
            folder.getUpdateMap().remove(mUpdatekey);
        }
    }

    public void shutDownBroadcast(){
        // The null check plus the reset below make repeated calls harmless.
        if (null != mReceiver){
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }
    //继续写小说大纲需要特殊处理
    public void resortContinuationPenFile() {
        // Moves every function item of type 41 to the end of `datas` and keeps the order of both
        // groups; type 41 is also what handleAdoptOutLineClick creates as the continuation pen.
        // Example: [A, pen, B, C] becomes [A, B, C, pen].
        List<TGFileBaseModel> temp = new ArrayList<>();
        // removeIf collects the matches into temp while removing them, and addAll appends them
        // afterwards.
        datas.removeIf(item -> {
            if (item.getFileType() != TGFileBaseModel.FileTypeYf) {
                return false;
            }
            TGFileFunction function = new TGFileFunction(item.getRelativePath(), item.getBaseAdressType(), false,null,0);
            // Function items without a backing entry on disk stay where they are.
            if (!function.jugmentIsExist()) {
                return false;
            }
            if (function.getfType() == 41) {
                temp.add(item);
                return true;
            }
            return false;
        });
         datas.addAll(temp);
    }

    public void updateUI(Context context){
        // The Context is cast to Activity to reach the UI thread, so callers must pass an
        // Activity. The list is rebuilt in place from folder.getFiles() so the adapter keeps the
        // same list.
        TGFileListOfFolderActivity that = this;
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == folder){
                    Log.i(TAG,"run: repository is null.!!");
                    that.updateUI(false,false);
                    return;
                }
                that.datas.clear();
                that.datas.addAll(folder.getFiles());
                // Reordered before the adapter is notified, so the continuation pen is shown last
                // from the first draw.
                resortContinuationPenFile();
                that.updateUI(false,true);
            }
        });
    }

    /**
     * Always ends both the refresh and the load-more animations, even on failure. The adapter is
     * notified only on success. The boxed Boolean parameters fail on unboxing if null is passed.
     */
    public void updateUI(Boolean isNoMoreData,Boolean isSuccess){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.finishRefresh(true);
                mRefreshLayout.finishLoadMore();
                if (!isSuccess){
                    return;
                }
                mAdapter.notifyDataSetChanged();
                if (isNoMoreData){
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
    }


    /****************************************
     *Click 事件处理
     ****************************************/
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toolbar_back:{
                finish();
            }
            break;

            case R.id.toolbar_right:{
                PopupMenu popup = new PopupMenu(this, toolbar_right);
                MenuInflater inflater = popup.getMenuInflater();
                // A folder whose base address type is 2 gets the menu without the release entry.
                if (folder.getBaseAdressType() == 2){
                    inflater.inflate(R.menu.menu_file_folder_topright_no_release, popup.getMenu());
                }else {
                    inflater.inflate(R.menu.menu_file_folder_topright, popup.getMenu());
                }
                popup.setOnMenuItemClickListener(this);
                popup.show();
            }
            break;
            default:{
                break;
            }
        }
    }

    /**
     * Every branch returns false, including the early exits.
     */
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()){
            case R.id.newFolder:{
                Intent intent = new Intent(TGFileListOfFolderActivity.this, TGNewFolderActivity.class);
                //将要依附的父文件传过去
                Constant.modelForFile = folder;
                startActivity(intent);
            }
            break;
            case R.id.releaseStore:{
                // Release checks run in this order: logged in, cover file present, then
                // folder.checkIsCanRelease(). The first failing check stops the flow.
                if (!TGUserManager.share().isLoginByEmailOrPhone()){
                    startActivity(new Intent(TGFileListOfFolderActivity.this, TGEmailLoginActivity.class));
                    return false;
                }
                if (!folder.fetchCoverFile().exists()){
                    Toast.makeText(this,getString(R.string.Please_set_the_cover_first),Toast.LENGTH_SHORT).show();
                    Constant.modelForFile = folder;
                    Intent intent = new Intent(TGFileListOfFolderActivity.this, TGFileSettingActivty.class);
                    // Started through mLauncher so that the settings screen can return a
                    // backStatus that closes this screen.
                    mLauncher.launch(intent);
                    return  false;
                }
                TGResultCommonModel res = folder.checkIsCanRelease();
                // A code of -1 blocks the release and shows the returned message.
                if (res.code == -1){
                    Toast.makeText(this,res.msg,Toast.LENGTH_SHORT).show();
                    return  false;
                }
                List<TGFileBaseModel> selectedFiles = new ArrayList<>();
                Intent intent = new Intent(TGFileListOfFolderActivity.this, TGPostReleaseActivity.class);
                intent.putExtra("models",(ArrayList<TGFileBaseModel>)selectedFiles);
                intent.putExtra("folder", folder);
                // Started through mLauncher; a backStatus of Constant.needBackToRootResult in the
                // result finishes this screen.
                mLauncher.launch(intent);
            }
            break;

            case R.id.searchFile:{
                Intent intent = new Intent(TGFileListOfFolderActivity.this, TGFileSearchActivity.class);
                //将要依附的父文件传过去
                intent.putExtra("model", folder);
                startActivity(intent);
                break;
            }
            case R.id.transferFiles:{
                // The choose listener is set on the shared TGFileManager before the selector
                // opens. The chosen file is cast to TGFileModel, moved into this folder, and the
                // list is refreshed.
                TGFileManager.share().setmOnChooseListener(new TGFileManager.OnChooseFileListener() {
                    @Override
                    public void onChoose(int status, TGFileBaseModel file) {
                        TGFileModel fileModel = (TGFileModel) file;
                        fileModel.moveFileTo(folder);
                        mRefreshLayout.autoRefresh();
                    }
                });
                Intent intent = new Intent(this, TGFileSelectActivity.class);
                // The selector opens at the repository root rather than at this folder.
                intent.putExtra("model", TGFileManager.share().fetchRepository());
                intent.putExtra("chooseType", 10);
                startActivityForResult(intent, Constant.needBackToRootResult);

            }
            break;
        }

        return false;
    }

    public void createJumptoReleaseActivity(){
        // Finishes this screen only when a screen returns RESULT_OK with data whose backStatus
        // equals Constant.needBackToRootResult. Any other result, or a missing backStatus (read as
        // 0), is ignored.
        mLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        Intent data = result.getData();
                        if (result.getResultCode() == RESULT_OK && data != null) {
                            int flag = data.getIntExtra("backStatus", 0);
                            if (flag == Constant.needBackToRootResult) {
                                finish();
                            }
                        }
                    }
                });
    }

    /****************************************
     *特殊文件夹处理
     ****************************************/

    @Override
    public void handleWriteNovel2(TGFileFunction function){
        // Hook for the write-novel function; it delegates to the outline request.
        requestCreateOutlineOfNovel(function);
    }

    /**
     * Builds a system message and a user prompt asking for a novel outline covering world,
     * character relations, plot, time and place. The prompt says one volume usually stands for 10
     * chapters and asks for the novel title alone on the first line. It streams the reply into the
     * AI panel.
     */
    public void requestCreateOutlineOfNovel(TGFileFunction function) {
        List<Message> messages = new ArrayList<>();
        messages.add(Message.builder().role(Role.SYSTEM.getValue()).content("You are a helpful assistant.").build());
        String content = "";
        String novelTypeName = function.fetchNovelTypeName(this);

        if (!novelTypeName.isEmpty()) {
            // Asking for the title alone on the first line is what handleAdoptOutLineClick relies
            // on when it names the new folder from that line.
            content = "我正准备写一部小说，你帮我把大纲写出来，(注意:大纲里面可以用卷或单元代表多个章节。通常1卷可以代表10个章节)。大纲需要说明：世界观、角色关系、剧情、时间、地点等。将小说名输出在第一行带上换行符,且这行不要有其它的文字。不要输出与大纲无关的任何其它文字。 小说类型是:"+novelTypeName+"。";
        }else {
            content = "我正准备写一部小说，你帮我把大纲写出来，(注意:大纲里面可以用卷或单元代表多个章节。通常1卷可以代表10个章节)。大纲需要说明：世界观、角色关系、剧情、时间、地点等。将小说名输出在第一行带上换行符,且这行不要有其它的文字。不要输出与大纲无关的任何其它文字。";
        }
        // Extra requirements from the function settings are appended only when non-empty.
        if (!function.getfOtherSetting().isEmpty()){
            content += " 还需要满足如下要求:"+function.getfOtherSetting();
        }
        messages.add(Message.builder().role("user").content(content).build());
        Generation gen = new Generation();
        TGQWChatSession manager = new TGQWChatSession();
        // AI mode 1 maps to model type 20 and mode 2 to 21; any other mode keeps 0.
        int modelType = 0;
        if (function.getfAIModeType() == 1){
            modelType = 20;
        }else if(function.getfAIModeType() == 2){
            modelType = 21;
        }
        progress_bar.setVisibility(View.VISIBLE);
        // A tap on the panel cancels the stream and hides the panel. Unlike the chapter flow, it
        // does not increase cancelClickAdoptionTimes.
        ai_tips_bg_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manager.cancel();
                ai_tips_bg_view.setVisibility(View.INVISIBLE);
            }
        });
        adopt_text.setVisibility(View.VISIBLE);
        // The progress bar is hidden only on MessageFinished, so adoption goes ahead only after a
        // finished reply. An earlier tap hides the panel and shows a toast instead.
        adopt_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ai_tips_bg_view.setVisibility(View.INVISIBLE);
                if (progress_bar.getVisibility() == View.VISIBLE){
                    Toast.makeText(TGFileListOfFolderActivity.this,getString(R.string.Please_wait_for_the_request_to_end),Toast.LENGTH_SHORT).show();
                    return;
                }
                handleAdoptOutLineClick();
            }
        });
        ai_tips_bg_view.setVisibility(View.VISIBLE);
        reasoning_content_text.setText("正在加载中....");
        ai_content_text.setText("");
        // Each callback is posted to the UI thread before touching views. Add and Update show the
        // partial text, Finished clears the reasoning line and hides the progress bar, and Fail
        // writes the error prefix plus content into the reasoning line.
        manager.requestWithMessage(modelType, gen, messages, new TGQianWenManager.OnMessageListener() {
            @Override
            public void onMessageDidChange(int status, TGRobotChatMessage message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String content = message.getContent();
                        switch (status) {
                            case TGQianWenManager.MessageAdd: {
                                //网络请求部分成功
                                ai_tips_bg_view.setVisibility(View.VISIBLE);
                                reasoning_content_text.setText(message.getReasoning_content());
                                ai_content_text.setText(content);
                            }
                            break;
                            case TGQianWenManager.MessageFinished:{
                                //网络请求完全成功
                                reasoning_content_text.setText("");
                                ai_content_text.setText(content);
                                progress_bar.setVisibility(View.INVISIBLE);
                            }
                            break;
                            // Only partial updates follow the text to the bottom here; the
                            // finished reply leaves the scroll position as it is.
                            case TGQianWenManager.MessageUpdate:{
                                //网络请求部分成功
                                reasoning_content_text.setText(message.getReasoning_content());
                                ai_content_text.setText(content);
                                aIscollviewToBottom();
                            }
                            break;
                            case TGQianWenManager.MessageFail: {
                                //网络请求失败
                                content = "请求出错:"+content;
                                reasoning_content_text.setText(content);
                            }
                            break;
                            default:
                                break;
                        }
                    }
                });

            }
        });
    }

    /**
     * Turns the adopted outline into a new sub-folder named after its first line. The folder holds
     * an outline card (type 1) and a continuation-pen function (type 41), and the parent folder is
     * then notified. Example: a reply starting "Starfall\n..." produces "<folder path>/Starfall"
     * containing the outline card.
     */
    public void handleAdoptOutLineClick() {
        String content = String.valueOf(ai_content_text.getText());
        if (content.isEmpty()) {
            Toast.makeText(this, "Content is empty!", Toast.LENGTH_SHORT).show();
            return;
        }
        String fName = Utils.fetchFirstLineStr(content);
        // Rejects blank names, names containing a path separator, "." and "..", so the name stays
        // a single path segment under this folder.
        if (fName.trim().isEmpty() || fName.contains("/") || fName.contains("\\") || fName.equals(".") || fName.equals("..")) {
            Toast.makeText(this, "Invalid name!", Toast.LENGTH_SHORT).show();
            return;
        }
        String furl = folder.getRelativePath()+ File.separator+fName;
        TGFolderModel oldFolder = new TGFolderModel(furl,folder.getBaseAdressType(),false);
        // An existing folder with the same name is deleted first, so adopting the same title again
        // replaces the earlier outline.
        if (oldFolder.jugmentIsExist()){
            oldFolder.toDelete(TGFileListOfFolderActivity.this);
        }
        // This local `folder` shadows the field. From here on, `folder` is the new sub-folder and
        // `this.folder` is the screen's folder.
        TGFolderModel folder = new TGFolderModel(furl,this.folder.getBaseAdressType(),true);
        folder.setWatchModel(1);
        folder.setSortType(TGFolderModel.SortTypeCustom);
        folder.syncProfileToLocal();
        String cardName = getString(R.string.outline);
        TGFileCard card = TGCardManager.share().createCardFile(folder,cardName);
        // The full reply, title line included, is stored as HTML in the outline card.
        card.saveToLocal(TGHtmlHelp.textToHtml(String.valueOf(ai_content_text.getText())));
        TGFileCardProfile cardProfile = card.fetchCardProfileFile();
        // Card type 1 is the value handleContinuationWrite2 looks for to use a card's raw text as
        // the outline.
        cardProfile.setCardType(1);
        cardProfile.setAutoSummarize(false);
        cardProfile.setBlurEffectType(2);
        cardProfile.setAnimationType(2);
        cardProfile.setDescribeStr("注意：你可以修改大纲的内容来影响后面剧情的走势");
        cardProfile.saveToLocal();
        //创建继续写作的笔
        TGFileFunction.createBy(folder.getRelativePath(),1,true,getString(R.string.Continuation_pen),41);
        // Notifying the screen's own folder fires its update listeners, including this screen's,
        // which reloads the grid and shows the new sub-folder.
        this.folder.sendNotiUpdateUIBy(TGFolderModel.UpdateTypeAddSubFile,folder.getRelativePath());
    }

    @Override
    public void handleWriterChapter2(TGFileFunction function){
        // Hook for the write-chapter function; it delegates to the continuation request.
        handleContinuationWrite2(function);
    }

    /**
     * Builds the chapter prompt from this folder's card items in their current list order. The
     * outline card supplies the outline text; the other cards supply full text, a summary, or an
     * "omitted" note depending on their position. It picks a model from the AI mode, the prompt
     * length and the cancel count, then streams the new chapter into the AI panel.
     */
    public void handleContinuationWrite2(TGFileFunction function) {
        String needStr = "";
        // A null requirement is treated as empty, so the length count and the isEmpty checks below
        // are safe.
        if (function.getfOtherSetting() == null) {
            needStr = "";
        } else {
            needStr = function.getfOtherSetting();
        }
        // Only FileTypeYc items are collected, and the outline card is among them, so the index i
        // below counts the outline card too.
        List<TGFileBaseModel> cards = new ArrayList<>();
        for (TGFileBaseModel b:datas) {
            if (b.getFileType() == TGFileBaseModel.FileTypeYc){
                cards.add(b);
            }
        }
        String outLineStr = "";
        List<String> content = new ArrayList<>();
        for (int i = 0; i < cards.size(); i++) {
            TGFileBaseModel model = cards.get(i);
            // The card is opened for reading by its relative path and base address type; cards
            // without a profile file are skipped entirely.
            TGFileCard card = new TGFileCard(model.getRelativePath(), model.getBaseAdressType(), false, "");
            TGFileCardProfile profile = card.fetchCardProfileFile();
            if (profile == null) {
                continue;
            }
            // An outline card contributes its raw text. If several type-1 cards exist, the last
            // one in list order wins.
            if (profile.getCardType() == 1) {
                outLineStr = card.fetchCardRawStr();
            } else {
                // The third-to-last card is sent as a summary after three or more cancels, or when
                // there are more than 8 cards. Otherwise its full text is sent, and an empty text
                // is only logged. Example: with 6 cards and no cancels, index 3 goes in full.
                if (i == cards.size() - 3){
                    if (cancelClickAdoptionTimes >= 3){
                        content.add(card.fetchName() + " 总结如下:\\n" + profile.getSummarize());
                    }else {
                        if (cards.size() > 8){
                            content.add(card.fetchName() + " 总结如下:\\n" + profile.getSummarize());
                        }else {
                            String chapterTxt = card.fetchCardRawStr();
                            if (chapterTxt.isEmpty()){
                                Log.i(TAG,"handleContinuationWrite2: one chapter is empty.!!");
                            }else {
                                String value = "本章完整内容如下:" + chapterTxt;
                                content.add(card.fetchName() + "\\n" + value);
                            }
                        }

                    }
                }else if (i == cards.size() - 1){
                    // The last card always goes in full text so the model continues straight from
                    // it. The second-to-last card falls through to the summary branch below.
                    String chapterTxt = card.fetchCardRawStr();
                    if (chapterTxt.isEmpty()){
                        Log.i(TAG,"handleContinuationWrite2: one chapter is empty.!!");
                    }else {
                        String value = "本章完整内容如下:" + chapterTxt;
                        content.add(card.fetchName() + "\\n" + value);
                    }
                }else {
                    // With more than 30 cards, indexes above 10 and below size-20 alternate: even
                    // indexes get an "omitted" line and odd ones a summary. Example: 35 cards
                    // gives temp 15, so 11 and 13 are summarised while 12 and 14 are omitted.
                    if (cards.size() > 30){
                        int temp = cards.size() - 30 + 10;
                        if (i > 10 && i < temp) {
                            if (i % 2 == 0){
                                content.add(card.fetchName() + " 此章节内容不重要省略。");
                            }else{
                                content.add(card.fetchName() + " 总结如下:\\n" + profile.getSummarize());
                            }
                        }else{
                            content.add(card.fetchName() + " 总结如下:\\n" + profile.getSummarize());
                        }
                    }else {
                        content.add(card.fetchName() + " 总结如下:\\n" + profile.getSummarize());
                    }

                }
            }
        }
        // A connect status of 1 drops the outline from the prompt entirely.
        if (function.getfNovelOutlineConnectStatus() == 1){
            outLineStr = "";
        }

        //确认用什么模型
        int modelType = 0;
        // Modes 1 to 3 allow 45000 characters of material; the default mode lowers the limit to
        // 20000.
        int maxPromptLength = 45000;
        boolean preferMaxModel = false;
        // The default mode chooses model 1 over 0 only when fewer than two cards exist and an
        // extra requirement was given.
        if (cards.size() < 2 && !needStr.isEmpty()) {
            preferMaxModel = true;
        }
        if (function.getfAIModeType() == 1) {
            modelType = 20;
        } else if (function.getfAIModeType() == 2) {
            modelType = 21;
        } else if (function.getfAIModeType() == 3) {
            modelType = 30;
        } else {
            maxPromptLength = 20000;
            modelType = preferMaxModel ? 1 : 0;
        }
        //判断文本是太长
        int totalCount = outLineStr.length() + needStr.length();
        // The length counts the outline, the requirement and every context line, before any of
        // them is dropped.
        for (String item : content) {
            totalCount += item.length();
        }
        // 根据取消次数切换模型
        if (totalCount > maxPromptLength) {
            // When over the limit, the outline is dropped and the model rotates with the cancel
            // count: 1→2, 2→3, 3→0, 4→2. Counts of 0 or above 4 keep the type chosen from the AI
            // mode. Example: default mode with 25000 characters and no cancels keeps model 0 but
            // loses the outline.
            outLineStr = "";
            if (cancelClickAdoptionTimes == 1) {
                modelType = 2;
            } else if (cancelClickAdoptionTimes == 2) {
                modelType = 3;
            } else if (cancelClickAdoptionTimes == 3) {
                modelType = 0;
            } else if (cancelClickAdoptionTimes == 4) {
                modelType = 2;
            }
        }else {
            // Within the limit, cancel counts 1 and 4 switch to model 20, and 2 and 3 switch to
            // model 1. Other counts keep the type chosen from the AI mode.
            if (cancelClickAdoptionTimes == 1 || cancelClickAdoptionTimes == 4) {
                modelType = 20;
            } else if (cancelClickAdoptionTimes == 2 || cancelClickAdoptionTimes == 3) {
                modelType = 1;
            }
        }

        List<Message> messages = new ArrayList<>();
        messages.add(Message.builder().role(Role.SYSTEM.getValue()).content("You are a novelist.").build());
        String tipsStr ="";
        // With no earlier chapters in the context, the prompt asks for chapter one. Both branches
        // ask for the chapter number and name on the first line, which handleAdoptChapterClick
        // uses as the card name.
        if (content.size() == 0){
            // Only model 20 also asks for content that feels real and plausible.
            if (modelType == 20) {
                tipsStr = "我正在写一部小说,你帮我写第一章的内容。章节内容尽量给人真实合理。";
            }else {
                tipsStr = "我正在写一部小说,你帮我写第一章的内容。";
            }
            tipsStr += "将章节序号和章节名字放在输出的第一行并且带有换行符。";
            tipsStr += "写完章节内容后，对本章内容进行总结。";
            // The first-chapter prompt uses the shorter summary instruction for models 20 and 21.
            // The continuation prompt below uses it only for 20; all other models get the detailed
            // list of facts to fold in.
            if(modelType == 20||modelType == 21){
                tipsStr += "此总结帮助我即使过了很久了，我仍然不用看本章全文，只需看总结就可以知道写到哪了,所以如果有出现新角色或者新名词和它的作用等重要信息有出现过，应该记录下来放到总结里面。";
            } else {
                tipsStr += "并且总结时融入这些重要信息：新角色、角色关系进度、角色收获、重要线索、伏笔、限制详情(比如：物品、技能等有限制条件)、新名词和它的作用等,如果本章没有的信息则不写任何多余文字解释。最好能将这些重要信息在总结中自然的被提到就行、无需单独说明。";
            }
            // The summary must be wrapped in triple braces, which the adopt step splits off
            // through Utils.fetchContentOfThreeBrace.
            tipsStr += "请将总结内容放在本章末尾,并且放在三个大括号内,格式如下:{{{放入总结内容}}}。";
            tipsStr += "除了总结，不要添加其它任何与本章节无关的多余文字，包括解释文字也不添加。";

            if (!needStr.isEmpty()) {
                tipsStr += " 此外还需要满足如下要求:" + needStr;
            }
            if (!outLineStr.isEmpty()) {
                // The outline goes last, between explicit start and end markers, with the note
                // that one volume or unit usually stands for 10 chapters.
                tipsStr+="注意："+"（如果大纲里面出现卷和单元，通常1卷(或1单元)是代表10个章节。";
                tipsStr += "  小说大纲如下："+"===大纲开始===" + outLineStr + "。===大纲结束===";
            }
        } else {
            if (modelType == 20) {
                tipsStr = "我正在写一部小说,我已经写了部分章节." +
                        "你帮我续写后面这一章(即：已写章节列表中还未写的)内容。" +
                        "将章节序号和章节名字放在输出的第一行并且带有换行符。" +
                        "章节内容尽量给人真实合理。";
            }else {
                tipsStr = "我正在写一部小说,我已经写了部分章节." +
                        "你帮我续写后面这一章(即：已写章节列表中还未写的)内容。" +
                        "将章节序号和章节名字放在输出的第一行并且带有换行符。";
            }
            tipsStr += "写完章节内容后，对本章内容进行总结。";
            if(modelType == 20){
                tipsStr += "此总结帮助我即使过了很久了，我仍然不用看本章全文，只需看总结就可以知道写到哪了,所以如果有出现新角色或者新名词和它的作用等重要信息有出现过，应该记录下来放到总结里面。";
            } else {
                tipsStr += "并且总结时融入这些重要信息：新角色、角色关系进度、角色收获、重要线索、伏笔、限制详情(比如：物品、技能等有限制条件)、新名词和它的作用等,如果本章没有的信息则不写任何多余文字解释。最好能将这些重要信息在总结中自然的被提到就行、无需单独说明。";
            }
            tipsStr += "请将总结内容放在本章末尾,并且放在三个大括号内,格式如下:{{{放入总结内容}}}。";
            tipsStr += "除了总结，不要添加其它任何与本章节无关的多余文字，包括解释文字也不添加。";
            if (!needStr.isEmpty()) {
                tipsStr += " 此外还需要满足如下要求:" + needStr;
            }
            if (!outLineStr.isEmpty()) {
                tipsStr+="注意："+"（如果大纲里面出现卷和单元，通常1卷(或1单元)是代表10个章节。";
                tipsStr += "  小说大纲如下："+"===大纲开始===" + outLineStr + "。===大纲结束===";
            }

            // The context lines go between start and end markers after the instructions and the
            // outline.
            tipsStr += "  我已写章节如下:";
            tipsStr += "****已写章节列表开始***";
            for (String item : content) {
                tipsStr += item + "\\n";
            }
            tipsStr += "****已写章节列表结束***";
        }
        // Only the prompt length is logged, not its text.
        Log.i(TAG,"handleContinuationWrite2: request  lenght of context is"+tipsStr.length());
        messages.add(Message.builder().role("user").content(tipsStr).build());
        Generation gen = new Generation();
        TGQWChatSession manager = new TGQWChatSession();

        progress_bar.setVisibility(View.VISIBLE);
        ai_tips_bg_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each cancel tap raises the counter, so the next request for this folder may
                // choose another model or use a summary for the third-to-last chapter.
                cancelClickAdoptionTimes += 1;
                manager.cancel();
                ai_tips_bg_view.setVisibility(View.INVISIBLE);
            }
        });
        adopt_text.setVisibility(View.VISIBLE);
        adopt_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counter resets before the progress check, so even a tap that is refused
                // because the request is still running clears it.
                cancelClickAdoptionTimes = 0;
                ai_tips_bg_view.setVisibility(View.INVISIBLE);
                if (progress_bar.getVisibility() == View.VISIBLE){
                    Toast.makeText(TGFileListOfFolderActivity.this,getString(R.string.Please_wait_for_the_request_to_end),Toast.LENGTH_SHORT).show();
                    return;
                }
                handleAdoptChapterClick();

            }
        });
        ai_tips_bg_view.setVisibility(View.VISIBLE);
        reasoning_content_text.setText("正在加载中....");
        ai_content_text.setText("");
        // Same status handling as the outline request, except that the finished reply is also
        // scrolled to the bottom when the user is not touching the panel.
        manager.requestWithMessage(modelType, gen, messages, new TGQianWenManager.OnMessageListener() {
            @Override
            public void onMessageDidChange(int status, TGRobotChatMessage message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String content = message.getContent();
                        switch (status) {
                            case TGQianWenManager.MessageAdd: {
                                //网络请求部分成功
                                ai_tips_bg_view.setVisibility(View.VISIBLE);
                                reasoning_content_text.setText(message.getReasoning_content());
                                ai_content_text.setText(content);
                            }
                            break;
                            case TGQianWenManager.MessageFinished:{
                                //网络请求完全成功
                                reasoning_content_text.setText("");
                                ai_content_text.setText(content);
                                progress_bar.setVisibility(View.INVISIBLE);
                                aIscollviewToBottom();
                            }
                            break;
                            case TGQianWenManager.MessageUpdate:{
                                //网络请求部分成功
                                reasoning_content_text.setText(message.getReasoning_content());
                                ai_content_text.setText(content);
                                aIscollviewToBottom();
                            }
                            break;
                            case TGQianWenManager.MessageFail: {
                                //网络请求失败
                                content = "请求出错:"+content;
                                reasoning_content_text.setText(content);
                            }
                            break;
                            default:
                                break;
                        }
                    }
                });

            }
        });

    }

    /**
     * Saves the adopted chapter as a new card in this folder. The first line names the card, the
     * triple-brace part becomes the summary, and the rest is stored as HTML. A summary is
     * requested again when the reply had none, and the folder is notified so the list reloads.
     */
    public void handleAdoptChapterClick() {
        String content = String.valueOf(ai_content_text.getText());
        if (content.isEmpty()) {
            Toast.makeText(this, "Content is empty!", Toast.LENGTH_SHORT).show();
            return;
        }
        String fName = Utils.fetchFirstLineStr(content);
        TGFolderModel tFolder = folder;
        //将章节文字拆分开
        TGFileCard tCard = TGCardManager.share().createCardFile(tFolder, fName);
        String content1 = String.valueOf(ai_content_text.getText());
        String summary = Utils.fetchContentOfThreeBrace(content1);
        String chapterContent = Utils.fetchContentExcludingThreeBrace(content1);
        // When nothing remains outside the braces, the full reply is stored as the chapter text.
        if (!chapterContent.isEmpty()) {
            content1 = chapterContent;
        }
        tCard.saveToLocal(TGHtmlHelp.textToHtml(content1));
        TGFileCardProfile cardProfile = tCard.fetchCardProfileFile();
        // Card type 2 with auto-summarize on, unlike the type-1 outline card, which is never
        // treated as a chapter.
        cardProfile.setCardType(2);
        cardProfile.setAutoSummarize(true);
        cardProfile.setBlurEffectType(2);
        cardProfile.setAnimationType(2);
        cardProfile.setSummarize(summary);
        // The sort index is the list size before the card is added. Example: with 5 items shown,
        // the new card gets index 5.
        cardProfile.setSortIndex(datas.size());
        cardProfile.saveToLocal();
        if (summary.isEmpty()) {
            // Only runs when the reply had no triple-brace summary; the profile is saved first and
            // saved again once the summary arrives.
            retryFetchSummarry(cardProfile, content1);
        }
        folder.sendNotiUpdateUIBy(TGFolderModel.UpdateTypeAddSubFile,tCard.getRelativePath());
    }



    /**
     * Asks model 0 for a short summary of the saved chapter text and writes it into the given
     * profile when the stream finishes. The prompt asks for a single full stop if the model cannot
     * make sense of the text.
     */
    public void retryFetchSummarry(TGFileCardProfile profile, String rawContent) {
        List<Message> messages = new ArrayList<>();
        messages.add(Message.builder().role(Role.SYSTEM.getValue()).content("You are a helpful assistant.").build());

        String promptStr = "我写了一章节小说，你帮我简短总结一下本章主要讲了什么内容，并且总结时融入这些重要信息：";
        promptStr += "新角色、角色关系进度、角色收获、重要线索、伏笔、限制(比如：物品、技能等有限制条件)等,";
        promptStr += "如果本章没有的信息则不写任何多余文字解释。";
        promptStr += "最好能将这些重要信息在总结中自然的被提及到就行、无需单独说明。";
        promptStr += "你不要再对我反问，如果你也看不懂你直接输出一个句号即可。";
        promptStr += "不要输出其它任何多余文字。";
        promptStr += " 章节内容如下："+rawContent;
        messages.add(Message.builder().role("user").content(promptStr).build());
        Generation gen = new Generation();
        TGQWChatSession manager = new TGQWChatSession();
        progress_bar.setVisibility(View.VISIBLE);
        // The adopt button is hidden so the streamed summary cannot be adopted as a chapter.
        adopt_text.setVisibility(View.INVISIBLE);
        // A tap here only hides the panel and does not cancel the request, so the summary is still
        // saved when the stream finishes.
        ai_tips_bg_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ai_tips_bg_view.setVisibility(View.INVISIBLE);
            }
        });
        manager.requestWithMessage(0, gen, messages, new TGQianWenManager.OnMessageListener() {
            @Override
            public void onMessageDidChange(int status, TGRobotChatMessage message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String content = message.getContent();
                        switch (status) {
                            case TGQianWenManager.MessageAdd: {
                                //网络请求部分成功
                                ai_tips_bg_view.setVisibility(View.VISIBLE);
                                reasoning_content_text.setText(message.getReasoning_content());
                                ai_content_text.setText(content);
                            }
                            break;
                            case TGQianWenManager.MessageFinished:{
                                //网络请求完全成功
                                reasoning_content_text.setText("");
                                ai_content_text.setText(content);
                                progress_bar.setVisibility(View.INVISIBLE);
                                // The profile is updated only on MessageFinished. On failure only
                                // a toast appears and the profile keeps its empty summary.
                                profile.setSummarize(content);
                                profile.saveToLocal();
                            }
                            break;
                            case TGQianWenManager.MessageUpdate:{
                                //网络请求部分成功
                                reasoning_content_text.setText(message.getReasoning_content());
                                ai_content_text.setText(content);
                            }
                            break;
                            case TGQianWenManager.MessageFail: {
                                //网络请求失败
                                Toast.makeText(TGFileListOfFolderActivity.this, "Request failture!" + message.getContent(), Toast.LENGTH_SHORT).show();
                            }
                            break;
                            default:
                                break;
                        }
                    }
                });

            }
        });
    }

}
