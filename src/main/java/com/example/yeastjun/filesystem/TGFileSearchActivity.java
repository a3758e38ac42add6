/*
 * Searches the files of a folder passed in the intent by name and shows the matches in a
 * three-column grid. The search button or a file-update broadcast triggers a refresh, and the
 * refresh listener calls loadDatas. loadDatas checks the search term and the folder, calls
 * syncProfileFile, then asks the folder to load its files asynchronously. When loading reports
 * finished, updateUI(Context) rebuilds datas from folder.getFiles(), keeping names that contain
 * the term regardless of case. Load-more is disabled, so the refresh is the only path that fills
 * the list; the receiver registered in onCreate is unregistered in onDestroy.
 */
package com.example.yeastjun.filesystem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGFileBaseActivity;
import com.example.yeastjun.filesystem.local.util.FileRepositoryListAdapter;
import com.example.yeastjun.post.home.util.PostSpacesItemDecoration;
import com.example.yeastjun.utils.Constant;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.file.TGFileBaseModel;
import com.example.yeastjun.utils.file.TGFileUpdateBroadcastReceiver;
import com.example.yeastjun.utils.file.TGFolderModel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class TGFileSearchActivity extends TGFileBaseActivity implements View.OnClickListener {


    private static final String TAG = "TGFileListOfFolderActivity- ";
    ///UI
    private RecyclerView mRecyclerView;
    private FileRepositoryListAdapter mAdapter;

    ImageView toolbar_back;
    EditText ps_input_edittext;

    TextView ps_search_textview1;

    //数据
    TGFolderModel folder;


    TGFileUpdateBroadcastReceiver mReceiver;

    List<TGFileBaseModel> datas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_search);
        toolbar_back = (ImageView)findViewById(R.id.toolbar_back);
        ps_input_edittext = findViewById(R.id.ps_input_edittext);

        ps_search_textview1 = findViewById(R.id.ps_search_textview1);


        UIHelper.expendTouchArea(toolbar_back, 20);

        // The folder arrives as the serializable "model" extra; loadDatas and the filtering step
        // both read it.
        folder = (TGFolderModel) getIntent().getSerializableExtra("model");

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_recommod);
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);

        // Turned off because every search returns the whole match set at once.
        mRefreshLayout.setEnableLoadMore(false);

        setupUI();
        monitorEvent();

        toolbar_back.setOnClickListener(this);
        ps_search_textview1.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        shutDownBroadcast();
    }


    private void setupUI() {

        // Three columns, with the same spacing of 14 passed to both the decoration and the
        // adapter.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3,StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        // No item animator, so each full-list notify redraws without change animations.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.addItemDecoration(new PostSpacesItemDecoration(14));
        mAdapter = new FileRepositoryListAdapter(datas, 14,this);

        mAdapter.setOnItemClickLitener(new FileRepositoryListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {

                TGFileBaseModel model = datas.get(position);
                handleFileClick(model);

            }
        });
        mAdapter.setmOnLongPressListener(new FileRepositoryListAdapter.OnLongPressListener() {
            @Override
            public void onItemLongPressAction(View view, int position) {

                // Hands the model over through the static Constant.modelForFile instead of the
                // intent.
                Constant.modelForFile = datas.get(position);
                Intent intent = new Intent(TGFileSearchActivity.this, TGFileSettingActivty.class);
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

        //判断是否为空
        if (TextUtils.isEmpty(ps_input_edittext.getText())) {
            Toast.makeText(TGFileSearchActivity.this, "search key is can't empty!", Toast.LENGTH_SHORT).show();
            updateUI(false, false);
            return;
        }

        // No backing file for the folder: the refresh ends without a load.
        if (folder.fetchFile() == null) {

            Log.i(TAG, "loadDatas: Noft find repository.!!");
            updateUI(false, false);
        } else {

            folder.syncProfileFile();

            Log.i(TAG, "repository path: " + folder.fetchFile().getAbsolutePath());

            // Captured because inside the anonymous block below, this refers to the block rather
            // than the activity.
            Activity activity = this;

            folder.requestAsyncLoadFiles(new TGFolderModel.OnLoadBlock() {
                @Override
                public void onLoad(int code, TGFileBaseModel baseModel) {

                    // 只有返回码 2 时刷新搜索结果
                    if (code == TGFolderModel.OnLoadBlockStatusFinished) {

                       updateUI(activity);

                    }

                }
            });

        }

    }


    /**
     * Registers a receiver for the "TGFileUpdateBroadcastReceiver" action; each message re-runs
     * the current search through autoRefresh.
     */
    public void monitorEvent() {

        mReceiver = new TGFileUpdateBroadcastReceiver();

        //1、实例化过滤器并设置要过滤的广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("TGFileUpdateBroadcastReceiver");

        mReceiver.setmOnMessageListener(new TGFileUpdateBroadcastReceiver.OnMessageListener() {
            @Override
            public void onReceiverMessage(Context context, Intent intent) {
                Log.d(TAG, "onReceive: ");

                mRefreshLayout.autoRefresh();
            }
        });

        //2、注册广播
        registerReceiver(mReceiver, intentFilter, Context.RECEIVER_EXPORTED);

    }


    /**
     * The null check and reset make repeated calls harmless, since the receiver is unregistered
     * only once.
     */
    public void shutDownBroadcast() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }

    }


    /**
     * Rebuilds datas with the files whose name and suffix contain the current term, ignoring case.
     * Example: the term "Rep" matches "report.txt" and "PREP.md". The term is read when loading
     * finishes, so an edit made while loading is still in progress decides the result.
     */
    public void updateUI(Context activity) {
        ((Activity)activity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (folder == null) {
                    Log.i(TAG, "run: repository is null.!!");
                    updateUI(false, false);
                } else {

                    datas.clear();

                    for (TGFileBaseModel file: folder.getFiles()) {

                        String str = String.valueOf(ps_input_edittext.getText());
                        String fullName = file.getFileNameAndSuffix();

                        if (fullName.toLowerCase().contains(str.toLowerCase())) {
                            datas.add(file);
                        }

                    }
                    // Success with no more data: the adapter redraws, and load-more stays closed.
                    updateUI(true, true);
                }
            }
        });
    }

    /**
     * Stops both indicators first, so even a failure ends the spinner. Only on success does it
     * notify the adapter and mark no more data.
     */
    public void updateUI(Boolean isNoMoreData, Boolean isSuccess) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.finishRefresh(true);
                mRefreshLayout.finishLoadMore();
                if (!isSuccess) {
                    return;
                }

                mAdapter.notifyDataSetChanged();

                if (isNoMoreData) {
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.toolbar_back) {

            finish();

        } else if (id == R.id.ps_search_textview1) {

            // Runs the search through autoRefresh, which calls the refresh listener and then
            // loadDatas.
            mRefreshLayout.autoRefresh();

        }
    }
}
