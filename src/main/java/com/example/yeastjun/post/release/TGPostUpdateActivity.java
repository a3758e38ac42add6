/*
 * Edits an existing post that arrives as a serializable "model" extra. Each of the post's
 * resources is wrapped in a download model that starts fetching at once, and five section items
 * are built for the list adapter. Only section 1 holds the resource list; the other four share the
 * post model. The release button reads the resources back from the adapter, validates them and
 * queues uploads in the TGUploadManager singleton. When the manager reports status 3, the update
 * request is sent using the manager's upload data. The toolbar's right button deletes the post
 * after confirmation, and both successful requests send "TGPostUpdateBroadcast" and close the
 * screen.
 */
package com.example.yeastjun.post.release;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseActivity;
import com.example.yeastjun.post.home.fragment.model.TGPaginationVo;
import com.example.yeastjun.post.home.fragment.model.TGPostModel;
import com.example.yeastjun.post.release.utils.TGPostUpdateAdapter;
import com.example.yeastjun.post.release.utils.model.TGPReleaseItem2;
import com.example.yeastjun.post.release.utils.model.TGPReleaseResourceItem2;
import com.example.yeastjun.utils.Http;
import com.example.yeastjun.utils.HttpCallBack;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.Utils;
import com.example.yeastjun.utils.download.TGDownloadModel;
import com.example.yeastjun.utils.sql.TGResource;
import com.example.yeastjun.utils.upload.TGUploadItem;
import com.example.yeastjun.utils.upload.TGUploadManager;
import com.example.yeastjun.utils.usermanager.TGUserManager;
import com.example.yeastjun.utils.view.CircleImgView.TGCircleProgressView;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class TGPostUpdateActivity extends TGBaseActivity implements View.OnClickListener{

    private static final String TAG = "TGPostUpdateActivity- ";

    ImageView toolbar_back;
    ImageView toolbar_right;
    TextView toolbar_title_textview;
    RecyclerView recyclerView;
    TextView pr_release_textview;
    TGPostUpdateAdapter mAdapter;
    /**
     * Replaced in onCreate by the intent extra; the sections of types 2 to 5 and both requests
     * read this same object.
     */
    TGPostModel model = new TGPostModel();
    /**
     * Section items given to the adapter, filled only by loadData, one item for each type from 1
     * to 5.
     */
    List<TGPReleaseItem2> models = new ArrayList<>();
    /**
     * Working resource list: filled from the post in loadData, rebuilt from the adapter in
     * synResourceDatasToActivity, and turned into upload items in startUploadFileToQiniu.
     */
    List<TGDownloadModel> resourceItems = new ArrayList<>();

    /**
     * Overlay with a circular progress view that is shown while uploads run and hidden when they
     * finish or are aborted.
     */
    private RelativeLayout progress_bg_view;
    private TGCircleProgressView progress_view;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tgpost_update);

        toolbar_back = findViewById(R.id.toolbar_back);
        UIHelper.expendTouchArea(toolbar_back,20);
        toolbar_title_textview = findViewById(R.id.toolbar_title_textview);
        toolbar_right = findViewById(R.id.toolbar_right);

        toolbar_title_textview.setText("编辑作品");
        recyclerView = findViewById(R.id.recyclerview);
        progress_bg_view = findViewById(R.id.progress_bg_view);
        progress_view = findViewById(R.id.progress_view);
        pr_release_textview = findViewById(R.id.pr_release_textview);

        // loadData runs before setupUI so that models is already filled when the adapter is
        // created.
        model = (TGPostModel) getIntent().getSerializableExtra("model");

        loadData();
        setupUI();

        toolbar_back.setOnClickListener(this);
        pr_release_textview.setOnClickListener(this);
        toolbar_right.setOnClickListener(this);
    }

    /**
     * Earlier download models are first set to status 40, the value startUploadFileToQiniu treats
     * as download complete, and their progress listener is dropped before the list is cleared.
     */
    private void loadData() {
        for(TGDownloadModel model : resourceItems){
            model.setCurrentDownloadStatues(40);
            model.setmOnProgressListener(null);
        }
        resourceItems.clear();
        TGPReleaseItem2 sectionTagVo = null;

        // Each resource is marked as a network resource and starts downloading here, because the
        // upload later reads its local file path.
        if(model.getResources() != null){
            for(TGResource resource : model.getResources()){
                TGDownloadModel resourceItem = TGDownloadModel.createBy(resource);
                resourceItem.setNetResource(true);
                resourceItem.startDownload();
                resourceItems.add(resourceItem);
            }
        }

        // Builds types 1 to 5, giving five sections: type 1 gets the resource list, and each other
        // type gets the shared post model.
        for(int i = 1; i < 6 ; i++){
            sectionTagVo = new TGPReleaseItem2();
            sectionTagVo.setType(i);
            if(i == 1){
                sectionTagVo.setItems(resourceItems);
            }else{
                sectionTagVo.setPostModel(model);
            }
            models.add(sectionTagVo);
        }
    }

    /**
     * 资源上传到七牛服务器
     */
    public void startUploadFileToQiniu() {
        // The overlay is shown before the checks below run.
        progress_bg_view.setVisibility(View.VISIBLE);
        TGUploadManager manager = TGUploadManager.getInstance();
        // Clearing the manager first matters because requestReleasePost serialises the manager's
        // whole data list, so items left over from an earlier attempt would be sent too.
        manager.cleanAndCancelAllUpload();
        // Status callbacks are posted to the UI thread because both branches touch views.
        manager.setmStatusListener(new TGUploadManager.OnStatusChangeListener() {
            @Override
            public void onStatus(int status, final float ratio, int currentIndex) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // status 3: all uploads finished
                        if(status == 3){
                            progress_bg_view.setVisibility(View.GONE);
                            requestReleasePost();
                        }else{
                            // The ratio is scaled to a whole percent, for example 0.37 becomes 37.
                            int progress = (int) (ratio * 100);
                            progress_view.SetCurrent(progress);
                        }
                    }
                });

            }
        });

        if (resourceItems.size() == 0) {
            showMessageUI("至少选择一个照片");
            return;
        }

        for (int i = 0; i < resourceItems.size(); i++) {
            TGDownloadModel resourceItem = resourceItems.get(i);
            // A network resource whose download status is not yet 40 stops the whole upload; the
            // overlay is hidden and the user is asked to wait.
            if(resourceItem.getNetResource()
                    && resourceItem.getCurrentDownloadStatues() != 40){
                progress_bg_view.setVisibility(View.GONE);
                showMessageUI("有文件未下载完成、请稍候!");
                return;
            }

            // Each resource is uploaded from its local file, keeping its file type, mime type and
            // size.
            TGUploadItem item = new TGUploadItem();
            item.setFileType(resourceItem.getFileType());
            item.setSubType(TGResource.SubTypePostResource);
            item.setMimeType(resourceItem.getMimeType());
            item.setUrlPath(resourceItem.getDownloadLocalFilePath());
            item.setWidth(resourceItem.getWidth());
            item.setHeight(resourceItem.getHeight());
            manager.addItem(item);

            // The first resource also gives one thumbnail upload, so three resources queue four
            // items. For a video, a frame is taken with MediaMetadataRetriever; for a picture, its
            // own file path is reused.
            if(i == 0){
                TGUploadItem thumnailImgItem = new TGUploadItem();
                thumnailImgItem.setFileType(TGResource.FileTypePicture);
                thumnailImgItem.setSubType(TGResource.SubTypePostThumnail);
                thumnailImgItem.setMimeType(resourceItem.getMimeType());
                if(resourceItem.getFileType() == TGResource.FileTypeVideo) {
                    MediaMetadataRetriever media = new MediaMetadataRetriever();
                    media.setDataSource(resourceItem.getDownloadLocalFilePath());
                    Bitmap bitmap = media.getFrameAtTime();
                    thumnailImgItem.setThumnalImage(bitmap);
                    try {
                        media.release();
                    } catch (Exception e) {
                        Log.d(TAG, "retriever release failed");
                    }
                }else{
                    thumnailImgItem.setUrlPath(resourceItem.getDownloadLocalFilePath());
                }
                thumnailImgItem.setWidth(resourceItem.getWidth());
                thumnailImgItem.setHeight(resourceItem.getHeight());
                TGUploadManager.getInstance().addItem(thumnailImgItem);
            }
        }
        // Started only after every item is queued, so the completion status covers all of them.
        manager.start();
    }

    /**
     * Runs from the status 3 callback after all uploads are done. The post type is fixed at 6, a
     * description is sent only if non-empty, and jsonResourceUrls is the manager's uploaded item
     * list as JSON.
     */
    public void requestReleasePost(){
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("sessionkey", TGUserManager.share().getSessionkey());
        params.put("sharePostId", model.getId());
        params.put("type",6);
        params.put("title",model.getTitle());
        params.put("body",model.getBody());
        params.put("tags", model.getAllTagsStr());

        if (!TextUtils.isEmpty(model.getDescription())) {
            params.put("description", model.getDescription());
        }

        params.put("jsonResourceUrls", Utils.listToJson(TGUploadManager.getInstance().datas,
                new TypeToken<List<TGUploadItem>>(){}.getType()));
        showMessageUI("正在上传信息...");
        // The response is parsed as TGPostModel; a null object means parsing gave nothing, and
        // then the failure message is shown.
        Http.post2("sharePost/update.do",null,params, TGPostModel.class,false, new HttpCallBack() {
            @Override
            public void onResponse(Call call, Response response, Object object
                    , TGPaginationVo page, String msg, Integer code) throws IOException {
                // With no parsed object the failure is shown, and the screen stays open.
                if (object == null) {
                    Log.d(TAG, "obj is null!! ");
                    showFailtureUI("上传失败:" + msg);
                    return;
                }

                final TGPostModel model = (TGPostModel) object;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Sends the same broadcast action as the delete path, then closes without
                        // setting a result.
                        Intent intent= new Intent("TGPostUpdateBroadcast");
                        sendBroadcast(intent);
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e, String msg, Integer code) {
                showFailtureUI("上传失败:" + msg);
            }
        });
    }

    /**
     * Deletes the post by id. A response with no parsed object only logs and leaves the screen
     * open with no message.
     */
    public void requestDeletePost() {
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("sessionkey",TGUserManager.share().getSessionkey());
        params.put("sharePostId",model.getId());
        Http.post2("sharePost/delete.do",null,params,null,false, new HttpCallBack() {
            @Override
            public void onFailure(Call call, IOException e, String msg, Integer code) {
                showFailtureUI("删除失败:" + msg);
            }

            @Override
            public void onResponse(Call call, Response response, Object object
                    , TGPaginationVo page, String msg, Integer code) throws IOException {
                if (object == null) {
                    Log.d(TAG, "obj is null!! ");
                    return;
                }
                showMessageUI("删除成功");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent= new Intent("TGPostUpdateBroadcast");
                        sendBroadcast(intent);
                        // Only the delete path sets RESULT_OK, so a caller can tell a deletion
                        // from an update or a back press.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        });
    }

    private void setupUI() {
        // A vertical list, with one row per section item from models.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new TGPostUpdateAdapter(models, this);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.pr_release_textview:
                // Synced first so that the checks and the upload use the resources the adapter
                // shows now, not the ones loaded at start.
                synResourceDatasToActivity();
                if (resourceItems.size() == 0) {
                    showMessageUI("至少选择一个资源");
                    return;
                }

                // At most one video is allowed; two video items give videoCount 2 and release is
                // refused. Title, body and tags are then checked in that order.
                int videoCount = 0;
                for(TGDownloadModel resourceItem :resourceItems){
                    if(resourceItem.getFileType() == TGResource.FileTypeVideo){
                        videoCount ++;
                    }
                }
                if (videoCount > 1) {
                    showMessageUI("最多只能选择一个视频.请删除多余视频");
                    return;
                }

                if (TextUtils.isEmpty(model.getTitle())) {
                    showMessageUI("标题不能为空");
                    return;
                }

                if (TextUtils.isEmpty(model.getBody())) {
                    showMessageUI("正文不能为空");
                    return;
                }

                if (TextUtils.isEmpty(model.getAllTagsStr())) {
                    showMessageUI("话题不能为空");
                    return;
                }
                startUploadFileToQiniu();
                break;
            case R.id.toolbar_right:
                // Only a positive button is set, so closing the dialog any other way leaves the
                // post untouched.
                new AlertDialog.Builder(this)
                        .setTitle("是否确定删除?")
                        .setMessage("")
                        .setIcon(R.mipmap.yeast_jun_logo)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                requestDeletePost();
                            }
                        }).create()
                        .show();
                break;
        }
    }

    /**
     * Rebuilds resourceItems from the data list of the adapter's resource view holder, keeping
     * only entries of type 0 and adding their download models in adapter order.
     */
    public void synResourceDatasToActivity(){
        resourceItems.clear();
        for(TGPReleaseResourceItem2 item : mAdapter.pResourceListViewHolder.datas){
            if(item.getType()== 0){
                resourceItems.add(item.getDownloadModel());
            }
        }
    }
}
