/*
 * Shows the subfolders of a given folder as a vertical pull-to-refresh list and opens the comic
 * reader for the one tapped. A refresh comes from a pull, from the first resume or from the order
 * toggle, and each one runs loadDatas. loadDatas syncs the folder, rebuilds datas from its
 * folder-type children, optionally reverses them, and hands off to updateUI to stop the indicator
 * and redraw. The folder field must be set before the fragment resumes, since onResume and
 * loadDatas read it without a null check.
 */
package com.example.yeastjun.filesystem.viewer.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.filesystem.viewer.TGFileComicReadActivity;
import com.example.yeastjun.filesystem.viewer.utils.TGFileComicCatalogueAdapter;
import com.example.yeastjun.utils.Constant;
import com.example.yeastjun.utils.file.TGFileBaseModel;
import com.example.yeastjun.utils.file.TGFolderModel;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TGFileComicCatalogueFragment extends Fragment {
    public TGFolderModel folder;
    private TGFolderModel currentSelectFolder;
    RecyclerView recyclerView;
    TGFileComicCatalogueAdapter mAdapter;
    ImageView toolbar_back;
    TextView toolbar_title_textview;
    TextView toolbar_right;
    ClassicsHeader classics_header;
    RefreshLayout mRefreshLayout;
    private int pageNumber = 1;
    private static final String TAG = "TGFileComicCatalogueFragment- ";

    List<TGFolderModel> datas = new ArrayList<>();
    /**
     * Flipped by the right toolbar button and read by loadDatas each time it rebuilds the list.
     */
    Boolean isReverse = false;

    /**
     * The adapter receives the value only when it already exists. A call made before onCreateView
     * is kept only in this field, and initView does not pass it on.
     */
    public void setCurrentSelectFolder(TGFolderModel folderModel) {
        this.currentSelectFolder = folderModel;
        if (mAdapter != null) {
            Log.i(TAG, "setCurrentSelectFolder: 赋值成功.");
            mAdapter.currentFolder = folderModel;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_file_comic_catalogue, container, false);
        toolbar_back = (ImageView) rootView.findViewById(R.id.toolbar_back);
        toolbar_title_textview = (TextView) rootView.findViewById(R.id.toolbar_title_textview);
        toolbar_right = (TextView) rootView.findViewById(R.id.toolbar_right);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        mRefreshLayout = (RefreshLayout) rootView.findViewById(R.id.refreshLayout);
        classics_header = (ClassicsHeader) rootView.findViewById(R.id.classics_header);

        initView(rootView);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.INVISIBLE);
            }
        });
        /*
         * 是否反转
         */
        toolbar_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new order shows only after a reload, so the toggle is followed by
                // autoRefresh, which reaches loadDatas through the refresh listener.
                isReverse = !isReverse;
                mRefreshLayout.autoRefresh();
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        toolbar_title_textview.setText(folder.getFileNameAndSuffix());
        // Loads only when the list is empty, so returning to the fragment keeps the existing
        // entries and order.
        if (datas.size() == 0) {
            mRefreshLayout.autoRefresh();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
    }

    private void initView(View view) {
        mRefreshLayout.setEnableLoadMore(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new TGFileComicCatalogueAdapter(datas, getActivity());
        mAdapter.setOnItemClickLitener(new TGFileComicCatalogueAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // The chosen folder travels to the reader through the static
                // Constant.modelForFile, so it must be written before startActivity. Finishing the
                // host activity removes this screen from the back stack.
                Constant.modelForFile = datas.get(position);
                Activity activity = getActivity();
                Intent intent = new Intent(activity, TGFileComicReadActivity.class);
                startActivity(intent);
                activity.finish();
            }
        });
        recyclerView.setAdapter(mAdapter);

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pageNumber = 1;
                // Every path through loadDatas ends in updateUI, which finishes this refresh;
                // without it the header would stay in its refreshing state.
                loadDatas();
            }
        });
    }


    private void loadDatas() {
        Activity activity = getActivity();
        // With no backing file, the refresh is closed with isOK false, so the indicator stops
        // while the list and adapter stay as they were.
        if (folder.fetchFile() == null) {
            Log.i(TAG, "loadDatas: Noft find repository.!!");
            updateUI(false, false);
            return;
        }
        folder.syncProfileFile();

        datas.clear();
        for (TGFileBaseModel model : folder.getFiles()) {
            // 50: folder entries
            if (model.getFileType() == TGFileBaseModel.FileTypeFolder) {
                Log.i(TAG, "loadDatas: name=" + model.getFileNameAndSuffix());
                // The cast relies on every folder-type entry being a TGFolderModel; entries of
                // other types are left out of the list.
                datas.add((TGFolderModel) model);
            }
        }
        if (isReverse) {
            // Reverses the order getFiles returned. Because datas is rebuilt on each load, the
            // flag always gives either that order or its exact reverse.
            Collections.reverse(datas);
        }
        updateUI(activity);
    }


    /**
     * 更新Items.
     */
    public void updateUI(Context context) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateUI(false, true);
            }
        });
    }

    public void updateUI(Boolean nomoreData, Boolean isOK) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs before the isOK check so the refresh header stops on failure too. Both
                // calls in this class pass nomoreData as false, so finishLoadMoreWithNoMoreData is
                // not reached from here.
                mRefreshLayout.finishRefresh(true);
                if (!isOK) return;
                mAdapter.notifyDataSetChanged();
                if (nomoreData) {
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
    }
}
