/*
 * Tracks one resource as it is fetched or picked: its local path, progress, status and, for
 * videos, a thumbnail frame. A model is built either from a stored resource, which only downloads
 * once it is marked as a network resource, or from a picker item, which is already local and
 * finished. startDownload hands the URL to TGDownloadUtil, whose callbacks feed setCurrentProgress
 * and setCurrentDownloadStatues. The status setter is the central step: it marks the resource
 * local, extracts a thumbnail once finished and notifies the progress listener. Those callbacks
 * run on OkHttp's background thread, so listeners must switch threads before touching views.
 */
package com.example.yeastjun.utils.download;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.example.yeastjun.utils.file.TGFileManager;
import com.example.yeastjun.utils.file.TGFileUtil;
import com.example.yeastjun.utils.sql.TGResource;
import com.ypx.imagepicker.bean.ImageItem;

import java.io.File;

public class TGDownloadModel extends TGResource {

    private static final String TAG = "TGDownloadModel- ";

    /**
     * Status codes for currentDownloadStatues; a new model keeps the field at 0, the unknown
     * status, until a setter runs.
     */
    public static final int DownloadStatuesUnkown = 0;
    public static final int DownloadStatuesStart = 10;
    public static final int DownloadStatuesIng = 20;
    public static final int DownloadStatuesFailture = 30;
    public static final int DownloadStatuesFinished = 40;


    /**
     * When null, startDownload picks a file in the post download directory named after the remote
     * path.
     */
    private File needSaveToFile = null; //需要保存到哪个文件
    private Bitmap videoThumnalImg= null; //视频缩略图
    private String downloadLocalFilePath; //已经保存的文件地址
    /**
     * True means getFilepath is a remote URL still to fetch; reaching the finished status resets
     * it to false.
     */
    private Boolean isNetResource = false; //是否是网络资源
    /**
     * Percent, fixed at 100 for picked items and otherwise taken from the download callbacks.
     */
    public int currentProgress = 0;
    public int currentDownloadStatues;

    /**
     * Single listener told of every status change; setCurrentProgress alone does not call it, so a
     * new progress value reaches it only with the next status update.
     */
    private OnProgressListener mOnProgressListener;
    public interface OnProgressListener {
        void onProgress(int pDownloadStatus, int progress);
    }

    public File getNeedSaveToFile() {
        return needSaveToFile;
    }

    public void setNeedSaveToFile(File needSaveToFile) {
        this.needSaveToFile = needSaveToFile;
    }

    public Bitmap getVideoThumnalImg() {
        return videoThumnalImg;
    }

    public void setVideoThumnalImg(Bitmap videoThumnalImg) {
        this.videoThumnalImg = videoThumnalImg;
    }

    public String getDownloadLocalFilePath() {
        return downloadLocalFilePath;
    }

    public void setDownloadLocalFilePath(String downloadLocalFilePath) {
        this.downloadLocalFilePath = downloadLocalFilePath;
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    public void setCurrentProgress(int currentProgress) {
        this.currentProgress = currentProgress;
    }

    public Boolean getNetResource() {
        return isNetResource;
    }

    public void setNetResource(Boolean netResource) {
        isNetResource = netResource;
    }

    public int getCurrentDownloadStatues() {
        return currentDownloadStatues;
    }

    public void setCurrentDownloadStatues(int currentDownloadStatues) {
        this.currentDownloadStatues = currentDownloadStatues;
        // From here on the resource counts as local, so getMimeType reads the saved file and
        // startDownload will not fetch again.
        if (currentDownloadStatues == DownloadStatuesFinished) {
            setNetResource(false);
            //已经下载，创建缩略图
            if (getFileType() == FileTypeVideo) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                Bitmap bitmap;
                // If setDataSource throws, the finally still releases the retriever and the
                // exception leaves this setter before the listener is told; under a download
                // callback TGDownloadUtil catches it and reports failure instead.
                try {
                    retriever.setDataSource(getDownloadLocalFilePath());
                    // getFrameAtTime with no time asks for a representative frame; it may return
                    // null, which is logged and stored as is.
                    bitmap = retriever.getFrameAtTime();
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        Log.d(TAG, "setCurrentDownloadStatues: release failed");
                    }
                }
                if (bitmap == null) {
                    Log.d(TAG, "setModel: 获取视频缩略图失败!!");
                }
                setVideoThumnalImg(bitmap);
            }
        }
        // Runs for every status, including the repeated DownloadStatuesIng calls made after each
        // read, so the listener sees progress as it changes.
        if (mOnProgressListener != null) mOnProgressListener.onProgress(getCurrentDownloadStatues(), getCurrentProgress());
    }

    public void setmOnProgressListener(OnProgressListener mOnProgressListener) {
        this.mOnProgressListener = mOnProgressListener;
    }

    //数据库操作。不需要关联数据库！
    @Override
    public void saveOrUpdate() {

    }

    //构造
    public static TGDownloadModel createBy(TGResource resource) {
        // Copies eight identity and size fields while download state keeps its defaults, so
        // isNetResource is false and startDownload returns at once unless setNetResource(true) is
        // called first.
        TGDownloadModel res = new TGDownloadModel();

        res.setNativeId(resource.getNativeId());
        res.setServiceId(resource.getServiceId());
        res.setFileType(resource.getFileType());
        res.setFilepath(resource.getFilepath());
        res.setHeight(resource.getHeight());
        res.setWidth(resource.getWidth());
        res.setSubType(resource.getSubType());
        res.setUserId(resource.getUserId());

        return res;
    }

    public static TGDownloadModel createBy(ImageItem image) {
        TGDownloadModel res = new TGDownloadModel();

        if (image.isVideo()) {
            res.setFileType(FileTypeVideo);
        } else {
            res.setFileType(FileTypePicture);
        }
        res.setNetResource(false);
        res.setCurrentProgress(100);
        res.setFilepath(image.getPath());
        // The crop path, when present, replaces the original, so the thumbnail and mime type come
        // from the edited file.
        res.setDownloadLocalFilePath(image.getPath());
        if (image.getCropUrl() != null) {
            res.setDownloadLocalFilePath(image.getCropUrl());
        }
        // Converts the int size through a string, e.g. 1080 becomes "1080" and then 1080.0f.
        res.setHeight(Float.valueOf(String.valueOf(image.height)));
        res.setWidth(Float.valueOf(String.valueOf(image.width)));
        res.setSubType(SubTypePostResource);
        // Set last because finishing extracts the thumbnail from the local path assigned above; no
        // listener exists yet, so nothing is notified.
        res.setCurrentDownloadStatues(DownloadStatuesFinished);

        return res;

    }

    public void startDownload() {

        // Both checks only log and return, so the caller gets no failure status for a local or
        // pathless model.
        if (!isNetResource) {
            Log.d(TAG, "startDownload: isn't download!!");
            return;
        }

        if (getFilepath() == null ) {
            Log.d(TAG, "startDownload: Not find resource path.!!");
            return;
        }

        //需要下载
        File downloadToFile = new File(TGFileManager.share().fetchPostDownloadFile(), TGFileUtil.fetchNameAndSuffix(getFilepath())); //下载到哪里的文件
        // An explicit target from setNeedSaveToFile wins over the default, which is built from the
        // post download directory and the name and suffix of the remote path.
        if (getNeedSaveToFile() != null) {
            downloadToFile = getNeedSaveToFile();
        }

        // The call returns at once; the listener below runs later on OkHttp's background thread.
        TGDownloadUtil.getInstance().download(getFilepath(), downloadToFile, new TGDownloadUtil.OnDownloadListener() {

            @Override
            public void onDownloadSuccess(String filePath) {
                // The path is stored before the status because finishing reads it to build the
                // video thumbnail.
                setDownloadLocalFilePath(filePath);
                //更新进度
                Log.d(TAG, "onDownloadSuccess: filePath=" + filePath);
                setCurrentDownloadStatues(DownloadStatuesFinished);
            }

            @Override
            public void onDownloading(int progress) {
                Log.d(TAG, "onDownloading: ");
                //更新进度
                setCurrentProgress(progress);
                // Progress is set first so that this status update passes the new value to the
                // listener.
                setCurrentDownloadStatues(DownloadStatuesIng);
            }

            @Override
            public void onDownloadFailed() {
                setCurrentDownloadStatues(DownloadStatuesFailture);
            }
        });
    }

    //获取mime
    public String getMimeType() {
        String mime = "";
        // Remote models derive the type from the URL; local ones need a non-null
        // downloadLocalFilePath, since new File cannot take null.
        if (isNetResource) {
            mime = TGFileUtil.getMimeTypeFromUrl(getFilepath());
        } else {
            mime = TGFileUtil.getMimeType(new File(getDownloadLocalFilePath()));
        }
        return mime;
    }

}
