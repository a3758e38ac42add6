/*
 * Tracks one media item (a picture, a thumbnail or a zip) and uploads it through a small state
 * machine. startUpload sets the status that requests a token. setCurrentStatus reports every
 * status to the listener, and for the token-request and token-received states it also starts the
 * next step, so the network callbacks move the flow along just by setting the next status. The
 * token comes from the app server's upload/getToken.do, and the file then goes through the Qiniu
 * UploadManager, whose callbacks set the progress, the resulting key as url, and the final status.
 * Non-transient fields describe the resource, while transient ones hold working state for the
 * current upload.
 */
package com.example.yeastjun.utils.upload;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.example.yeastjun.base.TGBaseModel;
import com.example.yeastjun.post.home.fragment.model.TGPaginationVo;
import com.example.yeastjun.utils.Http;
import com.example.yeastjun.utils.HttpCallBack;
import com.example.yeastjun.utils.Utils;
import com.example.yeastjun.utils.file.TGFileUtil;
import com.example.yeastjun.utils.sql.TGResource;
import com.example.yeastjun.utils.usermanager.TGUserManager;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class TGUploadItem extends TGBaseModel {

    private static final String TAG = "TGUploadItem- ";

    private Boolean isNetworkResouce = false; //是否是网络资源
    /**
     * Captured when the item is created, so later changes to Http's address type do not reach this
     * item unless setBaseAddressType is called.
     */
    private int baseAddressType = Http.getBaseAddressType(); //继承资源服务器地址状态
    private String name; //资源名字
    private float height = 0; //资源竖向的高度
    private int sortIndex = 0; //排序位
    private int fileType = TGResource.FileTypePicture; //文件类型
    private int subType = TGResource.SubTypePostResource; //子类型
    private String url; //资源URL
    private float width = 0; //资源横向的宽度度
    private String uniqueId;

    private long fileByteSize = 0;//文件大小
    private int guessWatchModel = 0;//预测的看多的模板
    /**
     * Transient fields are left out of Java serialization, so the MIME type, status, progress,
     * token, local path and bitmap last only for the current upload session.
     */
    private transient String mimeType;
    private transient int currentStatus = 0; // 0:未知状态  1: 请求中  2: 获取token
    private transient float currentUploadProgress = 0;//当前回调的progress
    private transient String qiniuUploadToken;
    private transient String urlPath;

    private transient Bitmap thumnalImage;

    /**
     * Values stored in currentStatus; only ItemUploadStatusRequestQiniuToken and
     * ItemUploadStatusGetQiniuTokenFinished make setCurrentStatus start work, and the others are
     * only reported to the listener.
     */
    public static final int ItemUploadStatusUnknow = 0;
    public static final int ItemUploadStatusRequestQiniuToken = 1;
    public static final int ItemUploadStatusGetQiniuTokenFinished = 2;
    public static final int ItemUploadGetQiniuTokenFailture = 3;
    public static final int ItemUploadIng = 4;
    public static final int ItemUploadUploadSuccess = 5;
    public static final int ItemUploadUploadFailture = 6;

    private transient OnUploadStatusListener mOnUploadStatusListener;

    public void setmOnUploadStatusListener(OnUploadStatusListener mOnUploadStatusListener) {
        this.mOnUploadStatusListener = mOnUploadStatusListener;
    }

    /**
     * The central transition point: it records the status, reports it, then starts the step the
     * status calls for, and the token and upload callbacks come back through here to advance the
     * flow.
     */
    public void setCurrentStatus(int currentStatus) {
        this.currentStatus = currentStatus;
        // The listener is told before the switch runs, so on a new token request it sees whatever
        // progress is left from an earlier run, not the 0 set just below.
        if (mOnUploadStatusListener != null) {
            mOnUploadStatusListener.onStatus(currentStatus, currentUploadProgress);
        }
        switch (currentStatus) {
            case ItemUploadStatusRequestQiniuToken:
                currentUploadProgress = 0;
                requestQiniuToken();
                break;
            case ItemUploadStatusGetQiniuTokenFinished:
                // Uploads the local file at urlPath with the stored token, so setUrlPath must be
                // called before startUpload unless a thumbnail bitmap is being sent.
                requestUploadFileToQiniu(urlPath,getQiniuUploadToken());
                break;
            default:
                break;
        }
    }
    /**
     * Entry point of the flow; calling it again after a failure status restarts from the token
     * request.
     */
    public void startUpload(){
        setCurrentStatus(ItemUploadStatusRequestQiniuToken);
    }
    /**
     * 向上传服务器请求token
     */
    public void requestQiniuToken(){
        Map<String,Object> map = new HashMap<>();
        // The token request is authorised by the current user's session key.
        map.put("sessionkey",TGUserManager.share().getSessionkey());
        Http.post2("upload/getToken.do", null, map, null, false, new HttpCallBack() {
            @Override
            public void onFailure(Call call, IOException e, String data, Integer extra) {
                Log.d(TAG, "onFailure: "+e);
                setCurrentStatus(ItemUploadGetQiniuTokenFailture);
            }

            @Override
            public void onResponse(Call call, Response response, Object obj, TGPaginationVo paginationVo, String data, Integer extra) throws IOException {
                // A null parsed body is treated the same as a network failure and ends the flow in
                // the token-failure status.
                if(obj == null){
                    Log.d(TAG, "obj is null!! ");
                    setCurrentStatus(ItemUploadGetQiniuTokenFailture);
                    return;
                }
                Map<String, Object> map = Utils.jsonToMap((String)obj);
                // String.valueOf turns a missing upToken entry into the text "null", which is then
                // stored and used as the token.
                String upToken = String.valueOf(map.get("upToken"));

                setQiniuUploadToken(upToken);
                setCurrentStatus(ItemUploadStatusGetQiniuTokenFinished);
            }
        });
    }

    /**
     * 上传资源到七牛
     */
    public void requestUploadFileToQiniu(String path,String upToken){
        // This local string is a file extension and is separate from the int field this.fileType
        // checked further down.
        String fileType;
        // Default key is the timestamp name with an extension from mimeType; the thumbnail and zip
        // branches replace it.
        String name = getFileNameAndSuffix(null);

        // The upload host is the app's own server (Http's setting), taking every file in one form upload.
        Configuration config = new Configuration.Builder()
                .zone(new FixedZone(new String[]{java.net.URI.create(Http.getBaseUrl()).getAuthority()}))
                .useHttps(!"http".equalsIgnoreCase(java.net.URI.create(Http.getBaseUrl()).getScheme())).putThreshhold(Integer.MAX_VALUE)
                .build();
        com.qiniu.android.collect.Config.isUpload = false; // the SDK sends no upload statistics to its maker's hosts
        UploadManager uploadManager = new UploadManager(config);

        // Only a thumbnail subtype with a bitmap set is uploaded from memory; every other item
        // uploads the file at path.
        if(thumnalImage != null && subType == TGResource.SubTypePostThumnail){
            fileType = "jpeg";
            name = getFileNameAndSuffix(fileType);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Encoded as JPEG at quality 100, so the bytes match the .jpeg suffix given to the key
            // just above.
            thumnalImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] bitmapByte = baos.toByteArray();
            uploadManager.put(bitmapByte, name, upToken,
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject res) {
                            // On success the returned key, not a full address, is stored as the
                            // item's url.
                            if(info.isOK()) {
                                Log.i("qiniu", "Upload Success");
                                setUrl(key);
                                setCurrentStatus(ItemUploadUploadSuccess);
                            } else {
                                Log.i("qiniu", "Upload Fail info=" + info + "key=" + key);
                                // Status 614 is handled like success: the key is stored as url and
                                // the success status is reported.
                                if(info.statusCode == 614){
                                    setUrl(key);
                                    setCurrentStatus(ItemUploadUploadSuccess);
                                }else{
                                    setCurrentStatus(ItemUploadUploadFailture);
                                }

                                //如果失败，这里可以把info信息上报自己的服务器，便于后面分析上传错误原因
                            }
                        }
                    },new UploadOptions(null, null, false,
                            new UpProgressHandler(){
                                public void progress(String key, double percent){
                                    Log.d(TAG, "progress: percent="+percent);
                                    float progress = (float)percent;
                                    setCurrentUploadProgress(progress);
                                    // Progress values above 1 only update currentUploadProgress
                                    // and do not trigger a status report.
                                    if(progress <= 1) {
                                        setCurrentStatus(ItemUploadIng);
                                    }
                                    Log.d(TAG, "upload progress: "+ progress);
                                }
                            }, null));
        }else{

            // Zip keys use the prefix uniqueId when it is non-empty, otherwise getFileTimeName,
            // followed by "_0_" and TGFileUtil.fetchNameAndSuffix of urlPath; a uniqueId of "u7"
            // gives a key starting "u7_0_".
            if (this.fileType == TGResource.FileTypeZip){
                name = getFileTimeName()+"_0_"+TGFileUtil.fetchNameAndSuffix(getUrlPath());
                if(!TextUtils.isEmpty(uniqueId)){
                    name = uniqueId+"_0_"+TGFileUtil.fetchNameAndSuffix(getUrlPath());
                }
            }

            uploadManager.put(path, name, upToken,
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject res) {
                            if(info.isOK()) {
                                Log.i("qiniu", "Upload Success");
                                setUrl(key);
                                setCurrentStatus(ItemUploadUploadSuccess);
                            } else {
                                Log.i("qiniu", "Upload Fail statusCode=" + info.statusCode + "key=" + key);
                                // Same rule as the thumbnail branch: 614 also stores the key and
                                // reports success.
                                if(info.statusCode == 614){
                                    setUrl(key);
                                    setCurrentStatus(ItemUploadUploadSuccess);
                                }else {
                                    setCurrentStatus(ItemUploadUploadFailture);
                                }
                                //如果失败，这里可以把info信息上报自己的服务器，便于后面分析上传错误原因
                            }
                        }
                    },new UploadOptions(null, null, false,
                            new UpProgressHandler(){
                                public void progress(String key, double percent){
                                    Log.d(TAG, "progress: percent="+percent);
                                    float progress = (float)percent;
                                    setCurrentUploadProgress(progress);
                                    // Each progress callback at or below 1 reports ItemUploadIng
                                    // again, so the listener gets repeated uploading statuses
                                    // carrying the new fraction.
                                    if(progress <= 1) {
                                        setCurrentStatus(ItemUploadIng);
                                    }
                                    Log.d(TAG, "upload progress: "+ progress);
                                }
                            }, null));
        }

    }

    /**
     * Builds "android" plus serviceId when present, then the current milliseconds, with dots
     * removed, then an extension; serviceId "42" at millisecond 123 with fileType "jpeg" gives
     * "android42123.jpeg". With a null fileType the extension comes from mimeType, and with
     * neither there is no extension.
     */
    public String getFileNameAndSuffix(String fileType){
        String name = "";
        if(TGUserManager.share().getUserModel().getServiceId() != null) {
            name = "android" + TGUserManager.share().getUserModel().getServiceId();
        }else {
            name = "android";
        }
        name+=System.currentTimeMillis();
        // Removing dots here, before any extension is added, leaves the extension's dot as the
        // only one in the name.
        if(name.contains(".")){
            name = name.replace(".","");
        }
        if(fileType != null) {
            name+=("." + fileType);
        }else{
            if(mimeType != null){
                name+="."+ MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            }
        }
        return name;
    }

    /**
     * Uses the same prefix and timestamp rule as getFileNameAndSuffix but never adds an extension;
     * the zip branch appends its own suffix.
     */
    public String getFileTimeName(){
        String name = "";
        if(TGUserManager.share().getUserModel().getServiceId() != null) {
            name = "android" + TGUserManager.share().getUserModel().getServiceId();
        }else {
            name = "android";
        }
        name+=System.currentTimeMillis();
        if(name.contains(".")){
            name = name.replace(".","");
        }
        return name;
    }

    public long getFileByteSize() {
        return fileByteSize;
    }

    public void setFileByteSize(long fileByteSize) {
        this.fileByteSize = fileByteSize;
    }

    public int getGuessWatchModel() {
        return guessWatchModel;
    }

    public void setGuessWatchModel(int guessWatchModel) {
        this.guessWatchModel = guessWatchModel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public Bitmap getThumnalImage() {
        return thumnalImage;
    }

    public void setThumnalImage(Bitmap thumnalImage) {
        this.thumnalImage = thumnalImage;
    }

    public String getUrlPath() {
        return urlPath;
    }

    public void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }

    public Boolean getNetworkResouce() {
        return isNetworkResouce;
    }

    public void setNetworkResouce(Boolean networkResouce) {
        isNetworkResouce = networkResouce;
    }

    public int getBaseAddressType() {
        return baseAddressType;
    }

    public void setBaseAddressType(int baseAddressType) {
        this.baseAddressType = baseAddressType;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    public String getQiniuUploadToken() {
        return qiniuUploadToken;
    }

    public void setQiniuUploadToken(String qiniuUploadToken) {
        this.qiniuUploadToken = qiniuUploadToken;
    }

    public float getCurrentUploadProgress() {
        return currentUploadProgress;
    }

    /**
     * Only stores the value; listeners see it on the next setCurrentStatus call.
     */
    public void setCurrentUploadProgress(float currentUploadProgress) {
        this.currentUploadProgress = currentUploadProgress;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Receives each status change together with the progress held at that moment, which is the
     * fraction passed in by the upload SDK's progress callback.
     */
    public interface OnUploadStatusListener{
        public void onStatus(int status,float uploadProgress);
    }
}
