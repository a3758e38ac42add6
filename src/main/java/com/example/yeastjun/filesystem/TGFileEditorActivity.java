/*
 * Edits several items in one folder. The folder comes from Constant.modelForFile, its contents are
 * listed with a selectable adapter, and a horizontal toolbar offers Delete, Move, Compress and
 * Export for the selected items. Loading runs through pull-to-refresh: loadDatas asks the folder
 * to load its files asynchronously, and the finished callback rebuilds the shared datas list on
 * the UI thread. Compress and Export copy the selection into a temporary subfolder on a background
 * thread and zip it there. A registered broadcast receiver triggers a refresh whenever another
 * screen reports a file change.
 */
package com.example.yeastjun.filesystem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseActivity;
import com.example.yeastjun.base.TGBaseItem;
import com.example.yeastjun.filesystem.local.TGFileMoveActivity;
import com.example.yeastjun.filesystem.utils.TGFileEditorAdapter;
import com.example.yeastjun.filesystem.utils.TGFileEditorToolItem;
import com.example.yeastjun.filesystem.utils.TGFileEditorToolsAdapter;
import com.example.yeastjun.utils.Constant;
import com.example.yeastjun.utils.DateUtil;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.file.TGFileBaseModel;
import com.example.yeastjun.utils.file.TGFileManager;
import com.example.yeastjun.utils.file.TGFileModel;
import com.example.yeastjun.utils.file.TGFileShareUtil;
import com.example.yeastjun.utils.file.TGFileUpdateBroadcastReceiver;
import com.example.yeastjun.utils.file.TGFileUtil;
import com.example.yeastjun.utils.file.TGFolderModel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TGFileEditorActivity extends TGBaseActivity implements View.OnClickListener {
    private static final String TAG = "TGFileSortingActivty- ";

    ImageView toolbar_back;
    TextView toolbar_title_textview;
    public RefreshLayout mRefreshLayout;
    public RecyclerView recyclerView;
    public TGFileEditorAdapter mAdapter;
    /**
     * This private field hides TGBaseActivity.pageNumber; the refresh listener resets this one.
     */
    private Integer pageNumber = 1;
    /**
     * The same list object is handed to mAdapter, so it is cleared and refilled in place and never
     * replaced; fetchSelectedDatas reads each item's isSelected flag from it.
     */
    public List<TGBaseItem<TGFileBaseModel>> datas = new ArrayList<>();
    TGFolderModel folder;
    RecyclerView recyclerview_tools;
    TGFileEditorToolsAdapter mToolsAdapter;
    /**
     * Each item's index matches its toolbar position, which the click switch maps to an action.
     */
    List<TGBaseItem<TGFileEditorToolItem>> toolsDatas = new ArrayList();
    TGFileUpdateBroadcastReceiver mReceiver;
    /**
     * Holds the last exported zip so that onActivityResult can delete it once request code 1123
     * returns.
     */
    TGFileModel currentShareFile = null;
    LinearLayout tittle_bg;
    /**
     * Overlay shown while compression or export runs on the background thread.
     */
    private RelativeLayout progress_bg_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_editor);

        toolbar_back = (ImageView) findViewById(R.id.toolbar_back);
        toolbar_title_textview = (TextView) findViewById(R.id.toolbar_title_textview);
        tittle_bg = (LinearLayout) findViewById(R.id.tittle_bg);
        progress_bg_view = (RelativeLayout) findViewById(R.id.progress_bg_view);
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerview_tools = (RecyclerView) findViewById(R.id.recyclerview_tools);

        // The whole folder is listed in one load, so only pull-to-refresh is enabled.
        mRefreshLayout.setEnableLoadMore(false);
        UIHelper.expendTouchArea(toolbar_back,20);

        Intent intent = getIntent();
        // The caller must leave a TGFolderModel in Constant.modelForFile; setupUI reads its name
        // right away.
        folder = (TGFolderModel) Constant.modelForFile;

        setupUI();
        toolbar_back.setOnClickListener(this);
        tittle_bg.setOnClickListener(this);
        // Registered after setupUI, because the receiver's callback uses mRefreshLayout.
        monitorEvent();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the first resume, or one after an empty load, starts a refresh; later changes
        // arrive through the broadcast receiver.
        if (datas.size() == 0) {
            mRefreshLayout.autoRefresh();
        }
    }

    private void setupUI() {
        toolbar_title_textview.setText(folder.fetchName());

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        mAdapter = new TGFileEditorAdapter(datas,this,folder);
        mAdapter.setOnItemClickLitener(new TGFileEditorAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });
        recyclerView.setAdapter(mAdapter);

        // The order of this array sets the positions the click switch uses: 0 Delete, 1 Move, 2
        // Compress, 3 Export.
        String[] names = {
                getString(R.string.Delete),
                getString(R.string.Move),
                getString(R.string.Compress),
                getString(R.string.Export)};

        for (int i = 0; i < names.length; i++) {
            TGFileEditorToolItem item = new TGFileEditorToolItem();
            item.setName(names[i]);
            TGBaseItem baseItem = new TGBaseItem<TGFileEditorToolItem>(i,item);
            toolsDatas.add(baseItem);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerview_tools.setLayoutManager(linearLayoutManager);
        mToolsAdapter = new TGFileEditorToolsAdapter(toolsDatas,this);
        mToolsAdapter.setOnItemClickLitener(new TGFileEditorToolsAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                List<TGBaseItem<TGFileBaseModel>> selectedList = fetchSelectedDatas();
                // No action runs on an empty selection; a toast asks the user to pick files first.
                if (selectedList.size() == 0) {
                    Toast.makeText(TGFileEditorActivity.this,getString(R.string.Please_select_a_file_first),Toast.LENGTH_SHORT).show();
                    return;
                }

                switch (position) {
                    case 0:{
                    for (TGBaseItem<TGFileBaseModel> item : selectedList) {
                        // Each selected model deletes itself; this branch does not rebuild the
                        // list.
                        item.obj.toDelete(TGFileEditorActivity.this);
                    }
                        break;
                    }
                    case 1:{
                        List<TGFileBaseModel> searchSelectedFiles = new ArrayList<>();
                        for (TGBaseItem<TGFileBaseModel> item : selectedList) {
                            searchSelectedFiles.add(item.obj);
                        }

                        Intent intent = new Intent(TGFileEditorActivity.this, TGFileMoveActivity.class);
                        // The selected models travel through Constant instead of the intent; only
                        // the repository goes in as an extra.
                        Constant.resetFormodelForFiles(searchSelectedFiles);
                        intent.putExtra("model", TGFileManager.share().fetchRepository());
                        // Uses Constant.needBackToRootResult as the request code, which
                        // onActivityResult here does not handle.
                        startActivityForResult(intent, Constant.needBackToRootResult);
                        break;
                    }
                    case 2:{
                        // The overlay is shown before the thread starts, and the callback hides it
                        // when it reports process 1.
                        progress_bg_view.setVisibility(View.VISIBLE);
                        handleCompresFiles(selectedList, new OnProgressListener() {
                            @Override
                            public void onProgress(int process, int size, TGFileModel model) {
                                if (process == 1) {
                                    progress_bg_view.setVisibility(View.GONE);
                                    mRefreshLayout.autoRefresh();
                                }
                            }
                        });
                        break;
                    }
                    case 3:{
                        progress_bg_view.setVisibility(View.VISIBLE);
                        handleCompresFiles(selectedList, new OnProgressListener() {
                            @Override
                            public void onProgress(int process, int size, TGFileModel model) {
                                if (process == 1) {
                                    // The model is kept even when it is null; onActivityResult
                                    // checks for null before deleting.
                                    currentShareFile = model;
                                    progress_bg_view.setVisibility(View.GONE);
                                    mRefreshLayout.autoRefresh();

                                    // A null zip means compression failed and handleCompresFiles
                                    // has already shown a toast, so sharing is skipped.
                                    if (model != null) {
                                        TGFileShareUtil.shareFile(TGFileEditorActivity.this,model.fetchUrlPath());
                                    }
                                }
                            }
                        });
                        break;
                    }
                }
            }
        });
        recyclerview_tools.setAdapter(mToolsAdapter);

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout refreshlayout) {
                // Reset before loading, for a first-page refresh.
                pageNumber = 1;
                loadDatas();
            }
        });
    }

    /**
     * handleCompresFiles calls this once on the UI thread, passing process 1, size 100 and the
     * zip, or null on failure.
     */
    public interface OnProgressListener {
        public void onProgress(int process, int size, TGFileModel model);
    }

    /**
     * Runs the work on a new thread named "decompress". It gathers the selection into a temporary
     * subfolder, zips that folder, and deletes the subfolder, so only the zip stays in the current
     * folder.
     */
    public void handleCompresFiles(List<TGBaseItem<TGFileBaseModel>> selectedList, OnProgressListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // compress
                String zipName = getString(R.string.app_name)+DateUtil.fetchCurrentNowFormatTime("dd_HH_mm_ss");
                // In a root folder with an empty relative path, the result is just the zip name;
                // under "docs" it becomes "docs" + separator + "App05_14_03_09".
                String relativPath = folder.getRelativePath().isEmpty() ? "" : folder.getRelativePath() + File.separator;
                relativPath = relativPath + zipName;

                TGFolderModel tmpFolder = new TGFolderModel(relativPath,1,true);

                for (TGBaseItem<TGFileBaseModel> item : selectedList) {
                    // Attachments are copied first, for both folders and files.
                    item.obj.copyAttachmentFileTo(tmpFolder);
                    if (item.obj.getFileType() == TGFileBaseModel.FileTypeFolder) {
                        // Folders are copied as a whole tree under their own name and suffix
                        // inside the temporary folder.
                        TGFileUtil.copyData(item.obj.fetchFile(), new File(tmpFolder.fetchFile(), item.obj.getFileNameAndSuffix()), false);
                    } else {
                        item.obj.copyFileTo(tmpFolder);
                    }
                }

                // Returns null when compression fails; the toast below and the listener both rely
                // on that.
                TGFileModel zip = tmpFolder.fetchCompressZip(null);
                // The temporary folder is removed whether or not a zip was made.
                tmpFolder.toDelete(TGFileEditorActivity.this);

                // The listener changes views, so the result is handed back on the UI thread.
                TGFileEditorActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (zip==null) {
                            Toast.makeText(TGFileEditorActivity.this,"compress zip failture.!!",Toast.LENGTH_SHORT).show();
                        }

                        // Called on failure too, so the caller's progress overlay is always
                        // hidden.
                        listener.onProgress(1,100, zip);
                    }
                });
            }
        },"decompress").start();
    }

    /**
     * Keeps the list order of datas and returns an empty list when nothing is selected.
     */
    private List<TGBaseItem<TGFileBaseModel>> fetchSelectedDatas() {
        List<TGBaseItem<TGFileBaseModel>>  tmpDatas = new ArrayList<>();
        for (TGBaseItem<TGFileBaseModel> item : datas) {
            if (item.isSelected) {
                tmpDatas.add(item);
            }
        }

        return tmpDatas;
    }

    private void updateSortUI() {
        toolbar_title_textview.setText(folder.fetchSortMethodName());
        updateUI(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbar_back) {
            finish();
        }
    }

    private void loadDatas() {
        // Without a backing file the refresh is only ended, and the list stays as it was.
        if (folder.fetchFile() == null) {
            Log.i(TAG, "loadDatas: Noft find repository.!!");
            updateUI(false,false);
            return;
        }

        // Synced before the async load, so the load sees current folder data.
        folder.syncProfileFile();
        Log.i(TAG, "repository path: "+ folder.fetchFile().getAbsolutePath());
        folder.requestAsyncLoadFiles(new TGFolderModel.OnLoadBlock() {
            @Override
            public void onLoad(int loadStatus, TGFileBaseModel model) {
                // Only load status 2 rebuilds the list; other statuses are ignored.
                if (loadStatus == TGFolderModel.OnLoadBlockStatusFinished) {
                    updateUI(TGFileEditorActivity.this);
                }
            }
        });
    }

    /**
     * Rebuilds datas from the folder's current files, using each list index as the item index, on
     * the given activity's UI thread; the context must be an Activity or the cast fails.
     */
    public void updateUI(Context context) {
        TGFileEditorActivity activity = this;
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A missing folder ends the refresh without reporting success, so the adapter is
                // not notified.
                if (folder == null) {
                    Log.i(TAG, "run: repository is null.!!");
                    activity.updateUI(false,false);
                    return;
                }

                activity.datas.clear();
                List<TGFileBaseModel> files = activity.folder.getFiles();
                for (int i = 0; i < files.size(); i++) {
                    TGFileBaseModel _item = files.get(i);
                    TGBaseItem baseItem = new TGBaseItem<TGFileBaseModel>(i,_item);
                    activity.datas.add(baseItem);
                }

                // The whole folder was listed, so success is reported, and false leaves load-more
                // unchanged.
                activity.updateUI(false,true);
            }
        });
    }

    /**
     * Always ends the refresh animation; the adapter is only redrawn when isSuccess is true, and
     * the no-more-data state is only set when isNoMoreData is true.
     */
    public void updateUI(Boolean isNoMoreData,Boolean isSuccess) {
        TGFileEditorActivity activity = this;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.mRefreshLayout.finishRefresh(true);
                if (isSuccess == false) {
                    return;
                }
                activity.mAdapter.notifyDataSetChanged();
                if (isNoMoreData) {
                    activity.mRefreshLayout.finishLoadMoreWithNoMoreData();
                }

            }
        });
    }

    /**
     * Listens for the action that TGEditorLinkActivity sends after saving a link, and refreshes
     * this list when it arrives.
     */
    public void monitorEvent() {
        mReceiver = new TGFileUpdateBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("TGFileUpdateBroadcastReceiver");
        mReceiver.setmOnMessageListener(new TGFileUpdateBroadcastReceiver.OnMessageListener() {
            @Override
            public void onReceiverMessage(Context context, Intent intent) {
                Log.d(TAG, "onReceive: ");
                mRefreshLayout.autoRefresh();
            }
        });

        // Exported, so a broadcast with this action from outside the app also triggers a refresh.
        registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; mReceiver is set there, so it is not null here.
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1123 deletes the exported zip; the Move result code is not handled
        // here.
        if (requestCode == 1123) {
            if (currentShareFile != null) {
                currentShareFile.toDelete(this);
            }
        }
    }
}
