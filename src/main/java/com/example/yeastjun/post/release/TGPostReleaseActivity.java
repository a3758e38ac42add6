/*
 * Runs the screen where a user edits and publishes a post built from media items and an optional
 * folder passed in by intent. Six row items are built, and all of them share one TGPostModel. A
 * RecyclerView shows them through TGPostReleaseAdapter. On release, the current resource list is
 * read back from the adapter and the title, body, tags and price are checked. Upload items go into
 * the TGUploadManager singleton and the upload starts. When its listener reports completion, the
 * post is sent to sharePost/add.do with the manager's item list as JSON, and the activity
 * broadcasts an update and finishes with a result.
 */
package com.example.yeastjun.post.release;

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
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseActivity;
import com.example.yeastjun.post.home.fragment.model.TGPaginationVo;
import com.example.yeastjun.post.home.fragment.model.TGPostModel;
import com.example.yeastjun.post.release.utils.TGPostReleaseAdapter;
import com.example.yeastjun.post.release.utils.model.TGPReleaseItem;
import com.example.yeastjun.post.release.utils.model.TGPReleaseResourceItem;
import com.example.yeastjun.utils.Constant;
import com.example.yeastjun.utils.Http;
import com.example.yeastjun.utils.HttpCallBack;
import com.example.yeastjun.utils.RegexUtil;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.Utils;
import com.example.yeastjun.utils.file.TGFileModel;
import com.example.yeastjun.utils.file.TGFileUtil;
import com.example.yeastjun.utils.file.TGFolderModel;
import com.example.yeastjun.utils.sql.TGResource;
import com.example.yeastjun.utils.upload.TGUploadItem;
import com.example.yeastjun.utils.upload.TGUploadManager;
import com.example.yeastjun.utils.usermanager.TGUserManager;
import com.example.yeastjun.utils.view.CircleImgView.TGCircleProgressView;
import com.google.gson.reflect.TypeToken;
import com.ypx.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class TGPostReleaseActivity extends TGBaseActivity implements View.OnClickListener {
    private static final String TAG = "TGPostReleaseActivity- ";
    TGPostReleaseAdapter mAdapter;
    /**
     * One post model is passed to every row item and read back for validation and submission, so
     * row edits must land on this same instance.
     */
    TGPostModel model = new TGPostModel();
    /**
     * Holds six rows whose type is their index, 0 to 5; fetchPublicLevel looks up the type 5 row.
     */
    List<TGPReleaseItem> models = new ArrayList<>();
    /**
     * Seeded from the intent, then rebuilt from the adapter by synResourceDatasToActivity each
     * time release is tapped.
     */
    List<ImageItem> resourceItems = new ArrayList<>();
    ImageView toolbar_back;
    TextView toolbar_title_textview;
    RecyclerView recyclerView;
    TextView pr_release_textview;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The progress overlay views are found here because startUploadFileToQiniu shows and
        // updates them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tgpost_release);
        toolbar_back = (ImageView) findViewById(R.id.toolbar_back);
        UIHelper.expendTouchArea(toolbar_back, 20);
        toolbar_title_textview = (TextView) findViewById(R.id.toolbar_title_textview);
        toolbar_title_textview.setText("编辑作品");
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        progress_bg_view = (RelativeLayout) findViewById(R.id.progress_bg_view);
        progress_view = (TGCircleProgressView) findViewById(R.id.progress_view);
        pr_release_textview = (TextView) findViewById(R.id.pr_release_textview);

        Intent intent = getIntent();
        // The "models" extra must be present, because addAll on a null list throws a
        // NullPointerException.
        List<ImageItem> list = (List<ImageItem>) intent.getSerializableExtra("models");
        // This may be null for a post with no attachment; later steps check for that.
        this.folder = (TGFolderModel) intent.getSerializableExtra("folder");
        resourceItems.addAll(list);
        // loadData must run before setupUI, because the adapter is built from the filled models
        // list.
        loadData();
        setupUI();
        toolbar_back.setOnClickListener(this);
        pr_release_textview.setOnClickListener(this);
    }

    /**
     * Creates rows of type 0 to 5. Row 1 gets the selected resources and row 0 also gets the
     * folder, while every row gets the shared post model.
     */
    private void loadData() {
        for (int i = 0; i < 6; i++) {
            TGPReleaseItem mModel = new TGPReleaseItem();
            mModel.setType(i);
            if (i == 1)
                mModel.setItems(resourceItems);
            if (i == 0) {
                mModel.setPostModel(this.model);
                mModel.setFolderModel(this.folder);
            } else {
                mModel.setPostModel(this.model);
            }
            models.add(mModel);
        }
    }


    /**
     * Stays null when no attachment folder was passed; the zip, cover and cleanup steps all depend
     * on it.
     */
    TGFolderModel folder;

    /**
     * Queues the folder's compressed zip and then its cover image. It returns false with a toast
     * at the first missing piece: no folder, no zip model, no file, a file that doesn't exist, or
     * a missing cover.
     */
    public Boolean addCompressFileToZip() {
        if (this.folder == null) {
            Toast.makeText(this, "Not find carry file.!", Toast.LENGTH_SHORT).show();
            return false;
        }
        this.folder.deleteCompressedZipFile();
        TGFileModel compressZipModel = this.folder.fetchCompressZip();
        if (compressZipModel == null) {
            Toast.makeText(this, "Not find zip file.!", Toast.LENGTH_SHORT).show();
            return false;
        }

        File zipFile = compressZipModel.fetchFile();
        if (zipFile == null) {
            Toast.makeText(this, "Not find zip file2.!", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!zipFile.exists()) {
            Toast.makeText(this, "Not find zip file3.!", Toast.LENGTH_SHORT).show();
            return false;
        }

        TGUploadItem zipItem = new TGUploadItem();
        zipItem.setFileType(TGResource.FileTypeZip);
        zipItem.setSubType(TGResource.SubTypeCanDownlaodAttachementForPost);

        zipItem.setMimeType(compressZipModel.mimeType);
        // The zip and cover items get a fixed 200x200 size instead of a measured one.
        zipItem.setWidth(200);
        zipItem.setHeight(200);
        zipItem.setName(this.folder.fetchName());
        zipItem.setUniqueId(this.folder.getUniqueId());
        zipItem.setFileByteSize(zipFile.length());
        zipItem.setGuessWatchModel(this.folder.getGuessWatchModel());
        zipItem.setUrlPath(zipFile.getAbsolutePath());
        // The zip is queued before the cover is checked, so a false return for a missing cover
        // still leaves the zip item in the manager.
        TGUploadManager.getInstance().addItem(zipItem);

        File coverFile = this.folder.fetchCoverFile();//增加一个内置的zip封面
        if (!coverFile.exists()) {
            Toast.makeText(this, "Not find cover.!", Toast.LENGTH_SHORT).show();
            return false;
        }

        TGUploadItem coverItem = new TGUploadItem();
        coverItem.setFileType(TGResource.FileTypePicture);
        coverItem.setSubType(TGResource.SubTypecoverOfAttachementZip);
        coverItem.setMimeType(TGFileUtil.getMimeType(coverFile));
        coverItem.setWidth(200);
        coverItem.setHeight(200);
        coverItem.setUrlPath(coverFile.getAbsolutePath());
        TGUploadManager.getInstance().addItem(coverItem);
        return true;
    }

    private RelativeLayout progress_bg_view;
    private TGCircleProgressView progress_view;


    /**
     * Shows the progress overlay, clears the shared upload queue, registers a status listener and
     * queues the items. It then starts the upload only if the attachment step succeeded or there
     * is no folder.
     */
    public void startUploadFileToQiniu() {
        progress_bg_view.setVisibility(View.VISIBLE);
        TGUploadManager mUploadInstance = TGUploadManager.getInstance();
        // Clearing the queue first keeps items from an earlier attempt out of this upload and out
        // of the jsonResourceUrls list sent later.
        mUploadInstance.cleanAndCancelAllUpload();

        mUploadInstance.setmStatusListener(new TGUploadManager.OnStatusChangeListener() {
            @Override
            public void onStatus(int status, float progress, int completeCount) {
                // The status callback may not arrive on the main thread, so view changes and the
                // follow-up request are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 3: all uploads finished
                        if (status == 3) {
                            progress_bg_view.setVisibility(View.GONE);
                            requestReleasePost();
                        } else {
                            // The fraction is scaled to a whole percent by truncation; for
                            // example, 0.375 gives 37.
                            int p = (int) (progress * 100);
                            progress_view.SetCurrent(p);
                        }
                    }
                });
            }
        });

        //先遍历选中的图片
        if (resourceItems.size() == 0) {
            showMessageUI("至少选择一个照片");
            return;
        }
        for (int i = 0; i < resourceItems.size(); i++) {
            ImageItem imageItem = resourceItems.get(i);
            TGUploadItem resourceItem = new TGUploadItem();
            // Video items are tagged as video and every other item as a picture; onClick has
            // already limited the list to at most one video.
            if (imageItem.isVideo()) {
                resourceItem.setFileType(TGResource.FileTypeVideo);
            } else {
                resourceItem.setFileType(TGResource.FileTypePicture);
            }
            resourceItem.setSubType(TGResource.SubTypePostResource);
            resourceItem.setMimeType(imageItem.getMimeType());
            resourceItem.setUrlPath(imageItem.getPath());
            // A cropped file replaces the original path, so the cropped version is uploaded.
            if (imageItem.getCropUrl() != null) {//经过裁剪
                resourceItem.setUrlPath(imageItem.getCropUrl());
            }
            resourceItem.setWidth(imageItem.width);
            resourceItem.setHeight(imageItem.height);
            mUploadInstance.addItem(resourceItem);
            if (i == 0) {//设置链接图片
                // The queue order is resource 0, this thumbnail, the remaining resources, then the
                // zip and cover.
                TGUploadItem thumnal = new TGUploadItem();
                thumnal.setFileType(TGResource.FileTypePicture);
                thumnal.setSubType(TGResource.SubTypePostThumnail);
                thumnal.setMimeType(imageItem.getMimeType());
                if (imageItem.isVideo()) {
                    // For a video, a frame is pulled from the file to act as the thumbnail bitmap.
                    // The retriever is released in finally even if reading fails, and a failed
                    // release is only logged.
                    MediaMetadataRetriever media = new MediaMetadataRetriever();
                    Bitmap bitmap;
                    try {
                        media.setDataSource(imageItem.getPath());
                        bitmap = media.getFrameAtTime();
                    } finally {
                        try {
                            media.release();
                        } catch (Exception e) {
                            Log.d(TAG, "retriever release failed");
                        }
                    }
                    thumnal.setThumnalImage(bitmap);
                } else {
                    // A picture thumbnail reuses the resource's path, including any crop override.
                    thumnal.setUrlPath(resourceItem.getUrlPath());
                }
                thumnal.setWidth(imageItem.width);
                thumnal.setHeight(imageItem.height);
                TGUploadManager.getInstance().addItem(thumnal);
            }
        }
        // On failure the overlay is hidden and a toast is shown. The upload is abandoned only when
        // a folder exists; otherwise the media-only upload goes ahead.
        if (addCompressFileToZip() == false) {
            progress_bg_view.setVisibility(View.GONE);
            Toast.makeText(this, "add zip file failture.!", Toast.LENGTH_SHORT).show();
            // Without a folder (a plain post from the tab bar) there is no attachment to add.
            if (this.folder != null) {
                return;
            }
        }
        // Completion is reported through the listener registered above, which then calls
        // requestReleasePost.
        mUploadInstance.start();
    }

    /**
     * Scans the rows for the type 5 visibility row and returns null if none exists.
     */
    public TGPReleaseItem fetchPublicLevel() {
        for (int i = 0; i < models.size(); i++) {
            TGPReleaseItem model = models.get(i);
            if (model.getType() == 5) {
                return model;
            }
        }
        return null;
    }

    /**
     * Called on the UI thread after all uploads finish. It builds the form map and posts it, then
     * handles success or failure in the callback.
     */
    public void requestReleasePost() {
        String priceStr = mAdapter.priceStr;
        int publicLevel = 0;//公开
        int price = 0;
        if (!TextUtils.isEmpty(priceStr)) {
            // This parse has no guard of its own and relies on onClick having rejected text that
            // Integer.valueOf cannot parse.
            price = Integer.valueOf(priceStr);
        }

        Map<String, Object> map = new HashMap<>();
        map.put("sessionkey", TGUserManager.share().getSessionkey());
        // The post type is always sent as 6.
        map.put("type", 6);
        map.put("title", model.getTitle());
        map.put("body", model.getBody());
        map.put("tags", model.getAllTagsStr());
        map.put("coinCount", price);
        // The description is sent only when it is non-empty.
        if (!TextUtils.isEmpty(model.getDescription())) {
            map.put("description", model.getDescription());
        }
        TGPReleaseItem PrivateModel = fetchPublicLevel();
        // publicLevel is sent only as 10 for fans-only posts; otherwise the key is left out of the
        // request entirely.
        if (PrivateModel != null && PrivateModel.getOnlyForFans()) {
            publicLevel = 10;//仅粉丝可见
            map.put("publicLevel", publicLevel);
        }
        // Serializes the upload manager's current item list, including the thumbnail, zip and
        // cover items, as a JSON array of TGUploadItem.
        map.put("jsonResourceUrls", Utils.listToJson(TGUploadManager.getInstance().datas, new TypeToken<List<TGUploadItem>>() {
        }.getType()));
        showMessageUI(getString(R.string.uploading_information));
        // The response is parsed as TGPostModel; obj reaches onResponse as null when no result
        // object was produced.
        Http.post2("sharePost/add.do", null, map, TGPostModel.class, false, new HttpCallBack() {
            @Override
            public void onFailure(Call call, IOException e, String string, Integer code) {
                showFailtureUI("上传失败:" + string);
            }

            @Override
            public void onResponse(Call call, Response response, Object obj, TGPaginationVo paginationVo, String string, Integer code) throws IOException {
                // A null result is logged and reported to the user as a failure.
                if (obj == null) {
                    Log.d(TAG, "obj is null!! ");
                    showFailtureUI("上传失败:" + string);
                    return;
                }
                final TGPostModel model = (TGPostModel) obj;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TGPostReleaseActivity.this, getString(R.string.Published_successfully), Toast.LENGTH_SHORT).show();
                        // The temporary archive is removed only after the server accepts the post,
                        // so a failed request keeps it.
                        if (folder != null) {
                            folder.deleteCompressedZipFile();
                        }
                        releaseSuccsseBack();
                    }
                });
            }
        });
    }

    /**
     * Broadcasts "TGPostUpdateBroadcast" so listeners can refresh. It then returns RESULT_OK with
     * backStatus set to needBackToRootResult for the caller and closes the screen.
     */
    public void releaseSuccsseBack() {
        sendBroadcast(new Intent("TGPostUpdateBroadcast"));
        setResult(RESULT_OK, new Intent().putExtra("backStatus", Constant.needBackToRootResult));
        finish();
    }

    private void setupUI() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter gets the same models list that loadData filled, so rows share the post model
        // with this activity.
        mAdapter = new TGPostReleaseAdapter(this.models, this);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        // Handles two controls: back, which cleans up and leaves, and release, which validates and
        // then starts the upload.
        switch (v.getId()) {
            case R.id.toolbar_back:
                // When a folder is present, the temporary archive is removed on leaving.
                if (this.folder != null) {
                    this.folder.deleteCompressedZipFile();
                }
                finish();
                break;
            case R.id.pr_release_textview:
                // The list is synced from the adapter first, so additions and removals made in the
                // resource row count toward the checks below.
                synResourceDatasToActivity();
                if (resourceItems.size() == 0) {
                    showMessageUI("至少选择一个资源");
                    return;
                }
                // Counts the videos so that more than one can be rejected.
                int videoCount = 0;
                for (ImageItem item : resourceItems) {
                    if (item.isVideo()) {
                        ++videoCount;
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
                String priceStr = mAdapter.priceStr;
                // Non-digit input such as "12a" is rejected here. Digit strings beyond int range,
                // such as 3000000000, are caught by the parse below.
                if (!TextUtils.isEmpty(priceStr) && !RegexUtil.isPureNumber(priceStr)) {
                    showMessageUI(getString(R.string.Price_can_only_be_an_integer));
                    return;
                }
                int price = 0;
                if (!TextUtils.isEmpty(priceStr)) {
                    // Parsing here serves as the check that lets the unguarded parse in
                    // requestReleasePost succeed later.
                    try {
                        price = Integer.valueOf(priceStr);
                    } catch (NumberFormatException e) {
                        showMessageUI(getString(R.string.Price_can_only_be_an_integer));
                        return;
                    }
                }
                // The upload runs asynchronously, and the post is submitted from the status
                // listener when it completes.
                startUploadFileToQiniu();
                break;
        }
    }


    /**
     * Rebuilds resourceItems in display order from the adapter's resource row data, keeping only
     * entries of type 0. It needs the adapter's pResourceListViewHolder to be set when called.
     */
    public void synResourceDatasToActivity() {
        resourceItems.clear();
        for (int i = 0; i < mAdapter.pResourceListViewHolder.datas.size(); i++) {
            TGPReleaseResourceItem item = mAdapter.pResourceListViewHolder.datas.get(i);
            if (item.getType() == 0) {
                resourceItems.add(item.getImageItem());
            }
        }
    }

}
