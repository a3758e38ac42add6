/*
 * Lets the user choose a destination folder for the files queued in Constant.modelForFiles and
 * move them there. Each screen lists only the subfolders of the folder passed as the "model"
 * extra. Tapping a subfolder queues the same files again and opens another instance for result.
 * "Move here" moves every queued file into the current folder and finishes with RESULT_OK, which
 * makes the calling instance finish too. The list is filled by an asynchronous folder load that
 * ends in updateUI(Context). A receiver registered in onCreate and unregistered in onDestroy
 * reloads the list when a file-update broadcast arrives.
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
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseActivity;
import com.example.yeastjun.filesystem.TGFileSettingActivty;
import com.example.yeastjun.filesystem.local.util.FileRepositoryListAdapter;
import com.example.yeastjun.post.home.util.PostSpacesItemDecoration;
import com.example.yeastjun.utils.Constant;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.file.TGFileBaseModel;
import com.example.yeastjun.utils.file.TGFileModel;
import com.example.yeastjun.utils.file.TGFileUpdateBroadcastReceiver;
import com.example.yeastjun.utils.file.TGFolderModel;
import com.example.yeastjun.utils.musical.TGMusicManager;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class TGFileMoveActivity extends TGBaseActivity implements View.OnClickListener {
    private static final String TAG = "TGMoveActivity- ";
    ImageView toolbar_back;
    TextView toolbar_title_textview;
    TextView move_here_text;
    /**
     * The folder this screen is browsing; it is also the destination when "move here" is tapped.
     * It is read from the Intent in onCreate.
     */
    TGFolderModel folder;

    private RecyclerView mRecyclerView;
    private FileRepositoryListAdapter mAdapter;
    public RefreshLayout mRefreshLayout;

    List<TGFileBaseModel> needMovedFiles = new ArrayList<>();    //需要移动的文件
    TGFileUpdateBroadcastReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_move);

        toolbar_back = (ImageView) findViewById(R.id.toolbar_back);
        toolbar_title_textview = (TextView) findViewById(R.id.toolbar_title_textview);
        toolbar_title_textview.setTextColor(getColor(R.color.black));
        move_here_text = (TextView) findViewById(R.id.move_here_text);
        UIHelper.expendTouchArea(toolbar_back, 20);

        folder = (TGFolderModel) getIntent().getSerializableExtra("model");
        // Copies the queued entries from the shared Constant field into this instance's own list,
        // which is the list "move here" walks.
        needMovedFiles.addAll(Constant.modelForFiles);

        mRecyclerView = findViewById(R.id.recyclerview_recommod);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        // Each refresh replaces the whole list with the folder's contents, so only pull-to-refresh
        // is used.
        mRefreshLayout.setEnableLoadMore(false);

        setupUI();
        monitorEvent();
        toolbar_back.setOnClickListener(this);
        move_here_text.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads automatically only while the list is still empty, so coming back from a deeper
        // screen keeps the current rows. Later changes come in through the broadcast receiver.
        if (datas.size() == 0) {
            mRefreshLayout.autoRefresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that monitorEvent registered in onCreate.
        shutDownBroadcast();
    }

    private void setupUI() {
        String name = folder.fetchSmartNameAndSuffix();
        toolbar_title_textview.setText(name);

        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.addItemDecoration(new PostSpacesItemDecoration(14));

        // The adapter gets this same datas list. updateUI clears and refills it in place rather
        // than replacing it, then notifies the adapter.
        mAdapter = new FileRepositoryListAdapter(datas, 14, this);
        mAdapter.setOnItemClickLitener(new FileRepositoryListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                TGFileBaseModel model = datas.get(position);
                // 只有文件夹可以进入下一级
                if (model.fileType == TGFileBaseModel.FileTypeFolder) {
                    Intent intent = new Intent(TGFileMoveActivity.this, TGFileMoveActivity.class);
                    // Puts this screen's queue back into the shared Constant field, because the
                    // next instance reads its files from there in onCreate.
                    Constant.resetFormodelForFiles(needMovedFiles);
                    intent.putExtra("model", model);
                    // Uses the needBackToRootResult request code, so onActivityResult can close
                    // this screen once the child has moved the files.
                    startActivityForResult(intent, Constant.needBackToRootResult);
                }
            }
        });
        mAdapter.setmOnLongPressListener(new FileRepositoryListAdapter.OnLongPressListener() {
            @Override
            public void onItemLongPressAction(View view, int position) {
                // The long-pressed entry is passed to the settings screen through the shared
                // Constant.modelForFile field, not through the Intent.
                Constant.modelForFile = datas.get(position);
                Intent intent = new Intent(TGFileMoveActivity.this, TGFileSettingActivty.class);
                startActivity(intent);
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
        // A folder with no backing file can't be listed. The refresh ends with isSucceed false,
        // and the rows already shown stay.
        if (folder.fetchFile() == null) {
            Log.i(TAG, "loadDatas: Noft find repository.!!");
            updateUI(false, false);
            return;
        }
        folder.syncProfileFile();
        Log.i(TAG, "repository path: " + folder.fetchFile().getAbsolutePath());
        TGFileMoveActivity tempcotext = this;
        // Only the finished state updates the UI; other load states are ignored, so the refresh
        // indicator stays until that callback comes.
        folder.requestAsyncLoadFiles(new TGFolderModel.OnLoadBlock() {
            @Override
            public void onLoad(int state, TGFileBaseModel model) {
                if (state == TGFolderModel.OnLoadBlockStatusFinished) {
                    // updateUI(Context) does its work through runOnUiThread, so it can be called
                    // from whatever thread the loader reports on.
                    updateUI((Activity) tempcotext);
                }
            }
        });
    }

    public void monitorEvent() {
        mReceiver = new TGFileUpdateBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Any broadcast with this exact action string calls autoRefresh, which runs loadDatas
        // through the refresh listener.
        intentFilter.addAction("TGFileUpdateBroadcastReceiver");
        mReceiver.setmOnMessageListener(new TGFileUpdateBroadcastReceiver.OnMessageListener() {
            @Override
            public void onReceiverMessage(Context context, Intent intent) {
                Log.d(TAG, "onReceive: ");
                mRefreshLayout.autoRefresh();
            }
        });
        registerReceiver(mReceiver, intentFilter, Context.RECEIVER_EXPORTED);
    }

    public void shutDownBroadcast() {
        // Setting mReceiver to null makes a second call return early. Unregistering a receiver
        // that is no longer registered throws IllegalArgumentException.
        if (mReceiver == null) return;
        unregisterReceiver(mReceiver);
        mReceiver = null;
    }

    /**
     * Holds the subfolders of the current folder and is refilled on each successful load. It is
     * set up when the object is built, so the size check in onResume never sees null.
     */
    List<TGFileBaseModel> datas = new ArrayList<>();

    public void updateUI(Context context) {
        TGFileMoveActivity tempcotext = this;
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null folder ends the refresh without touching the list.
                if (TGFileMoveActivity.this.folder == null) {
                    Log.i(TAG, "run: repository is null.!!");
                    tempcotext.updateUI(false, false);
                    return;
                }
                // The list is cleared and refilled on the UI thread, where the adapter reads it.
                // For example, a folder holding a.jpg and sub/ ends up with just sub.
                tempcotext.datas.clear();
                //只保留文件夹
                for (TGFileBaseModel file : TGFileMoveActivity.this.folder.getFiles()) {
                    if (file.getFileType() == TGFileBaseModel.FileTypeFolder) {
                        tempcotext.datas.add(file);
                    }
                }
                tempcotext.updateUI(false, true);
            }
        });
    }

    public void updateUI(Boolean noMoreData, Boolean isSucceed) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The refresh indicator is stopped in every case, including a failed load.
                mRefreshLayout.finishRefresh(true);
                // On failure the adapter is not notified, so the previous rows stay on screen.
                if (!isSucceed) return;
                mAdapter.notifyDataSetChanged();
                if (noMoreData) {
                    mRefreshLayout.finishLoadMoreWithNoMoreData();//将不会再次触发加载更多事件
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.move_here_text: {
                // A null or empty queue does nothing, and the screen stays open.
                if (needMovedFiles == null) {
                    Log.i(TAG, "onClick: needMovedFile is null.!!");
                    return;
                }
                if (needMovedFiles.size() == 0) {
                    Log.i(TAG, "onClick: needMovedFile is zero.!!");
                    return;
                }
                // Each queued entry is moved into the current folder. An entry already in this
                // folder only shows a toast, and the rest still move.
                for (TGFileBaseModel needMovedFile : needMovedFiles) {
                    handleMoveFile(needMovedFile, this.folder);
                }
                // RESULT_OK makes the calling instance close through its onActivityResult. It is
                // set even when some entries were skipped.
                setResult(RESULT_OK);
                finish();
            }
            break;
            default:
                break;
        }
    }

    private void handleMoveFile(TGFileBaseModel needMovedFile, TGFolderModel targetFolder) {
        // An entry is skipped with a toast when its parent folder has the same relative path and
        // base address type as this folder, meaning it is already here. An entry with no parent
        // folder is always moved.
        TGFolderModel fatherfolder = needMovedFile.fetchFatherFolder();
        if (fatherfolder != null) {
            if (fatherfolder.getRelativePath().equals(this.folder.getRelativePath()) && fatherfolder.getBaseAdressType() == this.folder.getBaseAdressType()) {
                Toast.makeText(this, "Cannot move to the same directory.！", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Folders move through the callback form of moveFileTo. The callback is empty, so nothing
        // here waits on or reacts to the move.
        if (needMovedFile.getFileType() == TGFileBaseModel.FileTypeFolder) {
            TGFolderModel movefile = (TGFolderModel) needMovedFile;
            movefile.moveFileTo(targetFolder, new TGFolderModel.OnLoadBlock() {
                @Override
                public void onLoad(int state, TGFileBaseModel model) {

                }
            });
        } else {
            TGFileModel tmpModel = (TGFileModel) needMovedFile;
            // For a plain file, its attachment files move first. An audio file is then passed to
            // TGMusicManager.deleteASongItem. Last, the file itself moves to the current folder.
            tmpModel.moveAttachmentFileTo(this.folder);
            if (tmpModel.getFileType() == TGFileBaseModel.FileTypeAudio) {
                TGMusicManager.share().deleteASongItem(tmpModel);
            }
            tmpModel.moveFileTo(this.folder);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A deeper instance that finished a move returns RESULT_OK with this request code, so this
        // screen closes too. This finish sets no result of its own, so this screen's caller gets
        // the default result. Back presses and other results go to the default handling.
        if (requestCode == Constant.needBackToRootResult && resultCode == RESULT_OK) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
