/*
 * Lists one folder's entries vertically and lets the user drag them into a custom order, or switch
 * the folder's sort method and direction, saving each change to the folder's profile. The folder
 * comes from the static Constant.modelForFile rather than from the intent, so that field must be
 * set before this screen starts. onResume loads entries only while the list is empty. loadDatas
 * asks the folder to load, and its finished callback copies folder.getFiles() into datas on the
 * main thread. Each drag step rewrites the sort indexes and saves them at once, and the toolbar
 * clicks change sort settings, save them, and redisplay the list.
 */
package com.example.yeastjun.filesystem.local;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseActivity;
import com.example.yeastjun.filesystem.local.util.TGFileSortingAdapter;
import com.example.yeastjun.utils.Constant;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.file.TGFileBaseModel;
import com.example.yeastjun.utils.file.TGFileModel;
import com.example.yeastjun.utils.file.TGFolderModel;

import java.util.ArrayList;
import java.util.List;

public class TGFileSortingActivty extends TGBaseActivity implements View.OnClickListener{
    private static final String TAG = "TGFileSortingActivty- ";
    public RecyclerView recyclerView;
    ImageView toolbar_back;
    TextView toolbar_left_tittle;TextView toolbar_title_textview;
    LinearLayout tittle_bg;
    ImageView toolbar_right;
    public TGFileSortingAdapter mAdapter;
    private Integer pageNumber = 1;
    public List<TGFileBaseModel> datas  = new ArrayList<>();
    TGFolderModel folder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_sorting);
        toolbar_back = findViewById(R.id.toolbar_back);
        toolbar_left_tittle = findViewById(R.id.toolbar_left_tittle);
        toolbar_title_textview = findViewById(R.id.toolbar_title_textview);
        tittle_bg = findViewById(R.id.tittle_bg);
        toolbar_right = findViewById(R.id.toolbar_right);
        //适配器
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);


        UIHelper.expendTouchArea(toolbar_back,20);

        getIntent();
        // Cast without a check: Constant.modelForFile must hold a TGFolderModel here, and setupUI
        // dereferences it straight away.
        folder = (TGFolderModel) Constant.modelForFile;


        setupUI();
        toolbar_back.setOnClickListener(this);
        tittle_bg.setOnClickListener(this);
        toolbar_right.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Loads only while the list is empty, so an order arranged on screen is not replaced by a
        // reload when the screen resumes.
        if(datas.size()==0){
            loadDatas();
        }
    }

    private void setupUI(){
        //设置导航栏
        toolbar_left_tittle.setText(folder.getFileNameAndSuffix());
        toolbar_title_textview.setText(folder.fetchSortMethodName());

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);



        // The adapter receives datas and the folder. After a drag ends, clearView points datas at
        // the adapter's sorted list instead.
        mAdapter = new TGFileSortingAdapter(datas,this,folder);
        ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
            @Override
            /**
             * 决定是否可以拖动
             */
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // Vertical dragging only. The swipe flags are 0, so no swipe gesture starts and
                // onSwiped stays empty.
                return makeMovementFlags(ItemTouchHelper.UP|ItemTouchHelper.DOWN,0);
            }


            @Override
            /**
             * 拖动变化后的回调
             */
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {

                // onMove runs for each step past a neighbouring row, not once per gesture, so the
                // index loop and the save below run on every step.
                if(mAdapter!=null) {
                    mAdapter.onMove(viewHolder.getAbsoluteAdapterPosition(), target.getAbsoluteAdapterPosition());
                }

                //更新并同步文件排序
                for (int i = 0; i<datas.size();i++){
                    TGFileBaseModel fileModel = datas.get(i);
                    if(fileModel.getFileType() == TGFileBaseModel.FileTypeYc){
                        //是file
                        ((TGFileModel)fileModel).setSortIndexSyncToProfile(i);
                    }
                };
                // Hands the list back to the folder and writes the profile on every drag step, so
                // an interrupted gesture still leaves the last order saved.
                folder.setFiles(datas);
                folder.syncProfileToLocal();
                return true;
            }
            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

            }
            @Override
            public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
                // Dims the row while it is dragged; clearView restores full opacity when the
                // gesture ends.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    viewHolder.itemView.setAlpha(0.9f);//当状态不为静止
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                viewHolder.itemView.setAlpha(1.0f);//恢复不透明度
                if(mAdapter!=null) {
                    mAdapter.notifyDataSetChanged();
                    // From here on datas refers to the list the adapter returns, so later drags
                    // and updateUI(Context) operate on that list.
                    datas = mAdapter.getSortedDataList();

                }
            }

        };
        mAdapter.setOnItemClickLitener(new TGFileSortingAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });
        recyclerView.setAdapter(mAdapter);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);

    }
    private void updateSortUI(){
        //设置toolbar Sort
        toolbar_title_textview.setText(folder.fetchSortMethodName());
        updateUI(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.tittle_bg:
                //更改排序方式
                if(folder.getSortType() == TGFolderModel.SortTypeCreateTime){
                    Log.i(TAG, "onClick: 按名称排序");
                    folder.setDescendingOrder(false);
                    folder.setSortType(TGFolderModel.SortTypeFileName);
                }else if(folder.getSortType() == TGFolderModel.SortTypeFileName){
                    Log.i(TAG, "onClick: 按自定义序号");
                    folder.setDescendingOrder(false);
                    folder.setSortType(TGFolderModel.SortTypeCustom);
                }else if(folder.getSortType() == TGFolderModel.SortTypeCustom){
                    Log.i(TAG, "onClick: 按创建时间");
                    folder.setDescendingOrder(true);
                    folder.setSortType(TGFolderModel.SortTypeCreateTime);
                }
                // Saved before redisplaying, so the profile already holds the new mode. The
                // notification then tells other listeners that the sort method changed.
                folder.syncProfileToLocal();
                updateSortUI();
                folder.sendNotiUpdateUIBy(TGFileBaseModel.UpdateTypeSortMethod,null);

                break;
            case R.id.toolbar_right:
                //升序降序
                folder.setDescendingOrder(!folder.getDescendingOrder());
                folder.updateFilesSort();
                folder.syncProfileToLocal();
                updateSortUI();

                break;

        }
    }

    private void loadDatas(){
        if(folder.fetchFile() == null){
            Log.i(TAG, "loadDatas: Noft find repository.!!");
            updateUI(false,false);
            // With no backing file nothing is loaded, and the current list is only redrawn.
            return;
        }
        folder.syncProfileFile();

        Log.i(TAG, "repository path: "+folder.fetchFile().getAbsolutePath());

        folder.requestAsyncLoadFiles(new TGFolderModel.OnLoadBlock() {
            @Override
            public void onLoad(int loadStatus, TGFileBaseModel fileBaseModel) {
                // Only load status 2 copies the loaded entries into the list.
                if(loadStatus == TGFolderModel.OnLoadBlockStatusFinished){
                    //回调
                    updateUI(TGFileSortingActivty.this);

                }
            }
        });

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
                // Unlike the select screen, nothing is filtered: every entry from getFiles is
                // shown, in the folder's current order.
                datas.addAll(folder.getFiles());

                updateUI(false,true);
            }
        });

    }

    /**
     * Both arguments are ignored. Every call only redraws the current list on the main thread, so
     * the failure path in loadDatas behaves like a plain redraw.
     */
    public void updateUI(Boolean isNoMoreData,Boolean isSuccess) {
        TGFileSortingActivty.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }



}
