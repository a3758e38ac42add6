/*
 * Shows the device's products folder, obtained from TGFileManager, as a three-column staggered
 * grid and opens each entry in a viewer chosen by its type. Pulling to refresh or calling
 * autoRefresh runs loadDatas, which loads the folder asynchronously, copies its files into datas
 * on the UI thread and notifies the adapter. A refresh is triggered in four ways: by onResume
 * while the list is still empty, by a "TGFileUpdateBroadcastReceiver" broadcast, by an update
 * listener registered on the repository, and by a successful archive extraction. Folders that need
 * a gesture password pass through a set-up or verify screen first, and are then routed by their
 * watch model. Several screens receive their model through the static Constant.modelForFile
 * instead of an intent extra.
 */
package com.example.yeastjun.filesystem.local.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cc.shinichi.library.ImagePreview;

import com.eltetec.txtreaderlib.ui.HwTxtPlayActivity;
import com.example.yeastjun.R;
import com.example.yeastjun.base.OnOperateBlock;
import com.example.yeastjun.filesystem.TGFileSettingActivty;
import com.example.yeastjun.filesystem.local.TGFileListOfFolderActivity;
import com.example.yeastjun.filesystem.local.util.FileRepositoryListAdapter;
import com.example.yeastjun.filesystem.viewer.TGCinemaActivity;
import com.example.yeastjun.filesystem.viewer.TGFileComicReadActivity;
import com.example.yeastjun.filesystem.viewer.TGMusicalHallActivity;
import com.example.yeastjun.filesystem.viewer.album.TGAlbumActivity;
import com.example.yeastjun.filesystem.viewer.card.TGCardPreviewActivity;
import com.example.yeastjun.filesystem.viewer.ebook.ReadActivity;
import com.example.yeastjun.filesystem.viewer.pdf.TGFilePdfReaderActivity;
import com.example.yeastjun.opengles.cocos.TGObjActivity;
import com.example.yeastjun.post.home.util.PostSpacesItemDecoration;
import com.example.yeastjun.utils.Constant;
import com.example.yeastjun.utils.file.TGFileBaseModel;
import com.example.yeastjun.utils.file.TGFileManager;
import com.example.yeastjun.utils.file.TGFileModel;
import com.example.yeastjun.utils.file.TGFileUpdateBroadcastReceiver;
import com.example.yeastjun.utils.file.TGFolderModel;
import com.example.yeastjun.utils.file.TGRarUtil;
import com.example.yeastjun.utils.file.TGZipUtil;
import com.example.yeastjun.utils.gesturelock.TGGestureLockActivity;
import com.example.yeastjun.utils.gesturelock.TGGestureLockVerifyActivity;
import com.example.yeastjun.utils.gesturelock.cache.ACache;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The broadcast receiver and the repository listener are registered in onCreateView and removed in
 * onDestroy, so both live for the whole life of the fragment.
 */
public class FileProductsPgList extends Fragment {

    private static final String TAG = "FileProductsPgList- ";
    private RecyclerView mRecyclerView;
    public RefreshLayout mRefreshLayout;

    private Integer pageNumber = 1;
    /**
     * This is the list instance given to the adapter in initView, and clicks index it by adapter
     * position. updateUI(Context) refills it in place with clear and addAll instead of assigning a
     * new list.
     */
    List<TGFileBaseModel> datas = new ArrayList<>();
    private FileRepositoryListAdapter mAdapter;
    TGFolderModel repository;

    /**
     * Non-null only between monitorEvent and shutDownBroadcast, and shutDownBroadcast uses that to
     * decide whether to unregister.
     */
    TGFileUpdateBroadcastReceiver mReceiver;
    //用了区分事件回掉
    private String mUpdatekey = "FileProductsPgList" + "_" + (new Date()).getTime();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.fragment_file_local_products_pg_list, container, false);
        this.mRecyclerView = view.findViewById(R.id.recyclerview_recommod);
        this.mRefreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        // Load-more is switched off, so loading is driven only by refresh, and each load brings in
        // the whole folder at once.
        this.mRefreshLayout.setEnableLoadMore(false);
        this.mRefreshLayout.setEnableNestedScroll(true);

        // This must run before initView and monitorEvent, because monitorUpdateEvent registers on
        // repository's update map.
        repository  = TGFileManager.share().fetchProducts();
        initView();
        monitorEvent();
        return view;
    }

    @Override
        public void onStart() {
        super.onStart();

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-refresh only while nothing has been loaded yet; after that, refreshes come from the
        // broadcast and update listeners.
        if(datas.size() == 0){
            mRefreshLayout.autoRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        shutDownBroadcast();
        removeUpdateMonitorEvent();
    }

    /**
     * Captures the activity before starting the asynchronous load and hands it to
     * updateUI(Context), which posts the list refill onto that activity's UI thread. When the
     * repository has no backing file, the refresh is closed with isSuccess false, so the adapter
     * is not notified. Load codes other than Finished are ignored here.
     */
    public void loadDatas() {
        Activity tempcotext = getActivity();
        if(repository.fetchFile() == null){
            Log.i(TAG, "loadDatas: Noft find repository.!!");
            updateUI(false, false);
            return;
        }
        Log.i(TAG, "repository path: " + repository.fetchFile().getAbsolutePath());
        repository.requestAsyncLoadFiles(new TGFolderModel.OnLoadBlock() {
            @Override
            public void onLoad(int code, TGFileBaseModel model) {
                if(code == TGFolderModel.OnLoadBlockStatusFinished){
                    updateUI(tempcotext);
                }
            }
        });
    }

    /**
     * Casts the context to Activity, so callers must pass an Activity. The refill runs on the UI
     * thread, and only then is updateUI(true, true) called, which posts a second runnable to end
     * the refresh and notify the adapter.
     */
    public void updateUI(Context context){
        FileProductsPgList that = this;
        Activity activity = (Activity) context;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(repository == null){
                    Log.i(TAG, "run: repository is null.!!");
                    updateUI(false, false);
                    return;
                }
                that.datas.clear();
                that.datas.addAll(repository.getFiles());

                updateUI(true, true);

            }
        });
    }


    /**
     * Always ends the refresh animation. With isSuccess false it returns before notifying the
     * adapter, so the grid keeps its previous contents. isNoMoreData marks the footer as finished.
     * Nothing happens if the fragment is no longer attached.
     */
    public void updateUI(Boolean isNoMoreData, Boolean isSuccess){

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                mRefreshLayout.finishRefresh(true);
                if(!isSuccess){
                    return;
                }
                mAdapter.notifyDataSetChanged();
                if(isNoMoreData){
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });

    }

    /**
     * Calls shutDownBroadcast first so that a second call, for example from a recreated view, does
     * not leave an earlier receiver registered.
     */
    public void monitorEvent(){
        // 注册广播

        shutDownBroadcast();
        mReceiver = new TGFileUpdateBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("TGFileUpdateBroadcastReceiver");
        mReceiver.setmOnMessageListener(new TGFileUpdateBroadcastReceiver.OnMessageListener() {
            @Override
            public void onReceiverMessage(Context context, Intent intent) {
                Log.d(TAG, "onReceive: ");
                // Any broadcast with this action reloads the whole list through the refresh
                // listener set in initView.
                mRefreshLayout.autoRefresh();
            }
        });
        getActivity().registerReceiver(mReceiver, filter , 2);

        monitorUpdateEvent();
    }

    public void monitorUpdateEvent(){
        // Keyed by mUpdatekey, so calling this again replaces this fragment's earlier listener
        // instead of adding a second one. Every update type triggers a refresh.
        repository.getUpdateMap().put(mUpdatekey, new TGFileBaseModel.OnUpdateListener() {
            @Override
            public void onUpdate(int updateType, Object o) {
                Log.i(TAG, "onUpdate: updateType" + updateType);
                mRefreshLayout.autoRefresh();
            }
        });
    }

    /**
     * Removes only this instance's entry; listeners that other screens registered under their own
     * keys stay in place.
     */
    public void removeUpdateMonitorEvent(){
        if(repository.getUpdateMap().containsKey(mUpdatekey) ){
            repository.getUpdateMap().remove(mUpdatekey);
        }
    }

    /**
     * Nulls the field after unregistering, so later calls do nothing and monitorEvent can call
     * this unconditionally.
     */
    public void shutDownBroadcast(){
        if(mReceiver != null){
            getActivity().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    public void initView(){
        // Three vertical columns. Removing the item animator stops notifyDataSetChanged from
        // animating every cell on each reload. The spacing of 14 is passed to both the decoration
        // and the adapter.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        this.mRecyclerView.setLayoutManager(layoutManager);
        this.mRecyclerView.setItemAnimator(null);
        this.mRecyclerView.addItemDecoration(new PostSpacesItemDecoration(14));

        this.mAdapter = new FileRepositoryListAdapter(datas, 14, getActivity());
        mAdapter.setOnItemClickLitener(new FileRepositoryListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes datas directly, which relies on datas being in the same
                // order the adapter shows.
                TGFileBaseModel model = datas.get(position);
                handleFileClick(model);
            }
        });
        mAdapter.setmOnLongPressListener(new FileRepositoryListAdapter.OnLongPressListener() {
            @Override
            public void onItemLongPressAction(View view, int position) {
                // The settings screen gets its model through the static Constant.modelForFile, not
                // through the intent, so the field has to be set before startActivity.
                Constant.modelForFile =  datas.get(position);
                Intent intent = new Intent(getActivity(), TGFileSettingActivty.class);
                startActivity(intent);
            }
        });
        this.mRecyclerView.setAdapter(mAdapter);

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resets pageNumber. loadDatas always reloads the full folder, whatever the page.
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

    public void handleFileClick(TGFileBaseModel model){
        // An empty path stops every branch, folders included, with a toast.
        String path = model.fetchUrlPath();
        if(TextUtils.isEmpty(path)){
            Toast.makeText(getActivity(), "fetch path failture.!", Toast.LENGTH_LONG).show();
            return;
        }
        int fileType = model.getFileType();
        switch (fileType){
            case TGFileBaseModel.FileTypeAudio:
            {
                // music opens the containing folder, starting at this file
                TGFolderModel fatherFolder = model.fetchFatherFolder();
                // An audio file with no parent folder opens nothing.
                if(fatherFolder == null){
                    return;
                }
                Intent intent = new Intent(getActivity(), TGMusicalHallActivity.class);
                intent.putExtra("model", fatherFolder);
                intent.putExtra("needPlayModel", model);
                startActivity(intent);
            }
                break;
            case TGFileBaseModel.FileTypeImage:
                // Previews only this single image, so the index is 0.
                ImagePreview.getInstance()
                        .setContext(getActivity())
                        .setIndex(0)
                        .setImage(model.fetchUrlPath())
                        .setEnableClickClose(true)
                        .setEnableDragClose(true)
                        .setEnableUpDragClose(true)
                        .setShowDownButton(false)
                        .start();
                break;
            case TGFileBaseModel.FileTypeVideo:
                Intent videoIntent = new Intent(getActivity(), TGCinemaActivity.class);
                videoIntent.putExtra("model", model);
                startActivity(videoIntent);

                break;
            // Articles are split further by suffix in jumpToEbookActivity.
            case TGFileBaseModel.FileTypeArticles:
                jumpToEbookActivity(model);
                break;
            case TGFileBaseModel.FileTypePdf:
                Intent pdfIntent = new Intent(getActivity(), TGFilePdfReaderActivity.class);
                pdfIntent.putExtra("model", model);
                startActivity(pdfIntent);
                break;
            case TGFileBaseModel.FileTypeRar:
            {
                // The cast requires RAR and ZIP entries to be TGFileModel instances; any other
                // subclass would throw ClassCastException here.
                TGFileModel rarModel = (TGFileModel)model;
                TGRarUtil.decompressRar(getActivity(), rarModel.fetchFile(), new OnOperateBlock() {
                    @Override
                    public void onOperate(int code, Object result, String errorMessage, int totalCount) {
                        // Code 1 means success; refreshing makes the extracted files show up. The
                        // RAR archive itself is kept.
                        if (code == 1) {
                            mRefreshLayout.autoRefresh();
                        }
                    }
                });
            }
            break;
            case TGFileBaseModel.FileTypeZip:
            {
                // Captured so the failure toast in the callback has a context to use.
                Activity tempActivity = getActivity();
                File zipFile = ((TGFileModel)model).fetchFile();
                TGZipUtil.decompressZip(getActivity(), zipFile, new OnOperateBlock() {
                    @Override
                    public void onOperate(int code, Object result, String errorMessage, int totalCount) {
                        if(code == 1){
                            Log.i(TAG, "onOperate: 解压成功");
                            // Unlike the RAR branch, the ZIP archive is deleted after a successful
                            // extraction and before the refresh.
                            zipFile.delete();
                            mRefreshLayout.autoRefresh();
                        }else if(code == -1){
                            Log.i(TAG, "onOperate: 解压失败:" + errorMessage);
                            Toast.makeText(tempActivity, "failture=" + errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            break;
            case TGFileBaseModel.FileTypeFolder:
                TGFolderModel folder = (TGFolderModel)model;
                handFolderClick(folder);
                break;
            default:
                // Any file type not listed above only shows the "not supported" toast.
                Toast.makeText(getActivity(), getString(R.string.No_support), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 需要手势密码的文件夹先设置或验证手势密码，通过后再打开
     * @param folder
     */
    public void handFolderClick(TGFolderModel folder) {

        // The stored pattern is read as bytes under "GesturePassword". When it is null or empty,
        // the set-up screen opens; otherwise the verify screen opens. Both paths put the folder in
        // Constant.modelForFile and register a listener under mUpdatekey. When a gesture-password
        // update arrives carrying true, the folder is opened through handFolderClick2.
        if (folder.getNeedGesturePassword()) {
            ACache aCache = ACache.get(getActivity());
            byte[] buffer = aCache.getAsBinary("GesturePassword");
            if (buffer == null || buffer.length <= 0) {
                Intent intent = new Intent(getActivity(), TGGestureLockActivity.class);
                Constant.modelForFile = folder;
                startActivity(intent);
                // Registered after startActivity. It replaces any earlier listener this fragment
                // put on the same folder.
                folder.getUpdateMap().put(mUpdatekey, new TGFileBaseModel.OnUpdateListener() {
                    @Override
                    public void onUpdate(int updateType, Object o) {
                        Log.i(TAG, "onUpdate: updateType==" + updateType);
                        if (updateType == TGFileBaseModel.UpdateTypeGesturePassword) {
                            Boolean isPass = (Boolean) o;
                            if (isPass) {
                                handFolderClick2(folder);
                            }
                        }
                    }
                });
            } else {
                Intent intent = new Intent(getActivity(), TGGestureLockVerifyActivity.class);
                Constant.modelForFile = folder;
                startActivity(intent);
                folder.getUpdateMap().put(mUpdatekey, new TGFileBaseModel.OnUpdateListener() {
                    @Override
                    public void onUpdate(int updateType, Object o) {
                        Log.i(TAG, "onUpdate: updateType==" + updateType);
                        if (updateType == TGFileBaseModel.UpdateTypeGesturePassword) {
                            Boolean isPass = (Boolean) o;
                            if (isPass) {
                                handFolderClick2(folder);
                            }
                        }
                    }
                });
            }
        } else {
            // Folders without a gesture password are routed straight away.
            handFolderClick2(folder);
        }
    }

    public void handFolderClick2(TGFolderModel folder){
        // Routes on the folder's stored watch model. 0 asks the folder to detect its content type.
        // 1 and 5 both open the plain list, 2 the album, 3 the comic reader through
        // Constant.modelForFile, 4 the music hall, and 6 the ebook check. Any other value opens
        // nothing.
        switch (folder.getWatchModel()){
            case 0:
                handleClickIntellectFolder(folder);
                break;
            case 1:
            {
                Intent intent = new Intent(getActivity(), TGFileListOfFolderActivity.class);
                intent.putExtra("model", folder);
                startActivity(intent);
            }
            break;
            case 2:
            {
                Intent intent = new Intent(getActivity(), TGAlbumActivity.class);
                intent.putExtra("model", folder);
                startActivity(intent);
            }
            break;
            case 3:
            {
                Intent intent = new Intent(getActivity(), TGFileComicReadActivity.class);
                Constant.modelForFile = folder;
                startActivity(intent);
            }
            break;
            case 4:
            {
                Intent intent = new Intent(getActivity(), TGMusicalHallActivity.class);
                intent.putExtra("model", folder);
                startActivity(intent);
            }
            break;
            case 5:
            {
                Intent intent = new Intent(getActivity(), TGFileListOfFolderActivity.class);
                intent.putExtra("model", folder);
                startActivity(intent);
            }
            break;
            case 6:
                handleClickEbookFolder(folder);
                break;
        }
    }

    public void handleClickIntellectFolder(TGFolderModel folder) {
        // Uses the detected content type instead of the stored one. Beyond the cases in
        // handFolderClick2, 7 opens the 3D object viewer and 9 the card check. Any other value,
        // including 0, falls back to the plain list.
        switch (folder.jugementFolderContentType().watchModel){
            case 1:
            {
                Intent intent = new Intent(getActivity(), TGFileListOfFolderActivity.class);
                intent.putExtra("model", folder);
                startActivity(intent);
            }
                break;
            case 2:
            {
                Intent intent = new Intent(getActivity(), TGAlbumActivity.class);
                intent.putExtra("model", folder);
                startActivity(intent);
            }
                break;
            case 3:
            {
                Intent intent = new Intent(getActivity(), TGFileComicReadActivity.class);
                Constant.modelForFile = folder;
                startActivity(intent);
            }
                break;
            case 4:
            {
                Intent intent = new Intent(getActivity(), TGMusicalHallActivity.class);
                intent.putExtra("model", folder);
                startActivity(intent);
            }
                break;
            case 5:
            {
                Intent intent = new Intent(getActivity(), TGFileListOfFolderActivity.class);
                intent.putExtra("model", folder);
                startActivity(intent);
            }
                break;
            case 6:
                handleClickEbookFolder(folder);
                break;
            case 7:
            {
                Intent intent = new Intent(getActivity(), TGObjActivity.class);
                intent.putExtra("model", folder);
                startActivity(intent);
            }
            break;
            case 9:
                handleClickCardFolder(folder);
                break;
            default:
            {
                Intent intent = new Intent(getActivity(), TGFileListOfFolderActivity.class);
                intent.putExtra("model", folder);
                startActivity(intent);
            }
            break;
        }

    }

    public void handleClickCardFolder(TGFolderModel folder){
        // As TGFileBaseActivity.handleClickCardFolder: one card opens its preview, none or several the list.
        folder.requestAsyncLoadFiles(new TGFolderModel.OnLoadBlock() {
            @Override
            public void onLoad(int code, TGFileBaseModel model) {
                // Only the finished state is handled. Other load codes leave the screen unchanged.
                if (code != TGFolderModel.OnLoadBlockStatusFinished) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TGFileBaseModel card = null;
                        int count = 0;
                        for (TGFileBaseModel fileBaseModel : folder.getFiles()) {
                            if (fileBaseModel.getFileType() == TGFileBaseModel.FileTypeYc) {
                                card = fileBaseModel;
                                count++;
                            }
                        }
                        // Only a count of exactly one opens the preview, with the last matching
                        // card. For example, a folder holding one Yc file and three images gives
                        // count 1, so the preview opens; two Yc files give count 2, so the list
                        // opens.
                        Intent intent = new Intent(getActivity(), count == 1 ? TGCardPreviewActivity.class : TGFileListOfFolderActivity.class);
                        intent.putExtra("model", count == 1 ? card : folder);
                        startActivity(intent);
                    }
                });
            }
        });
    }

    public void handleClickEbookFolder(TGFolderModel folder){
        folder.requestAsyncLoadFiles(new TGFolderModel.OnLoadBlock() {
            @Override
            public void onLoad(int code, TGFileBaseModel model) {
                // Unlike the card variant, this posts to the UI thread before checking the code,
                // so the failure toast can also run there.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (code == TGFolderModel.OnLoadBlockStatusFinished) {

                            TGFileBaseModel model = null;
                            Integer textCount = 0;
                            // Counts the files whose subtype is ebook and keeps the last one
                            // found. With none, or more than one (for example two ebook files,
                            // giving textCount 2), the folder list opens; exactly one opens that
                            // book directly.
                            for (TGFileBaseModel fileBaseModel:folder.getFiles()) {
                                if(fileBaseModel.getFileSubType() == TGFileBaseModel.FileSubTypeEBook){
                                    model = fileBaseModel;
                                    textCount ++;
                                }
                            }

                            if(model == null){
                                Intent intent = new Intent(getActivity(), TGFileListOfFolderActivity.class);
                                intent.putExtra("model", folder);
                                startActivity(intent);
                                return;
                            }

                            if(textCount > 1){
                                Intent intent = new Intent(getActivity(), TGFileListOfFolderActivity.class);
                                intent.putExtra("model", folder);
                                startActivity(intent);
                                return;
                            }else{
                                jumpToEbookActivity(model);
                            }



                        } else if (code == TGFolderModel.OnLoadBlockStatusFailture) {
                            // Shown only for the failure code. Any other non-finished code does
                            // nothing.
                            Toast.makeText(getActivity(), "name is can't empty!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    public void jumpToEbookActivity(TGFileBaseModel model){
        // The suffix must match one of three exact spellings, so a mixed-case ".ePub" goes to the
        // text reader instead. EPUB files open ReadActivity with read_key_type 2 and the model.
        // Every other file is passed by path to HwTxtPlayActivity.loadTxtFile.
        if(model.fetchSuffix().equals(".epub") || model.fetchSuffix().equals(".Epub") || model.fetchSuffix().equals(".EPUB") ){
            Intent intent = new Intent(getActivity(), ReadActivity.class);
            intent.putExtra("read_key_type", 2);
            intent.putExtra("model", model);
            startActivity(intent);
        } else {
            HwTxtPlayActivity.loadTxtFile(getActivity(), model.fetchUrlPath());
        }
    }
}
