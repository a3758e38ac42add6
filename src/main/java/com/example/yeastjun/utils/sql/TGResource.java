/*
 * A LitePal record for a picture, video or other file, filled from server JSON with "id" mapped to
 * serviceId. createBy builds one from a picker ImageItem, and conventToItem turns it back into an
 * ImageItem, carrying path, size and the video flag each way. getNeedScale gives a height-to-width
 * ratio, and saveOrUpdate writes the row keyed by serviceId.
 */
package com.example.yeastjun.utils.sql;

import android.util.Log;

import com.example.yeastjun.base.TGBaseModel;
import com.example.yeastjun.utils.file.TGFileUtil;
import com.google.gson.annotations.SerializedName;
import com.ypx.imagepicker.bean.ImageItem;

import java.util.List;

import org.litepal.LitePal;

public class TGResource extends TGBaseModel {
    private static final String TAG = "TGResource- ";

    /**
     * These are fileType values; subType has its own set, so FileTypeZip and
     * SubTypeCanDownlaodAttachementForPost can both be 40 in separate columns.
     */
    public static int FileTypePicture = 0;

    public static int FileTypeVideo = 1;

    public static int SubTypePostResource = 0;

    public static int SubTypePostThumnail = 3;

    public static int SubTypeUserHeadBackground = 5;

    public static int SubTypeUserHeadThumbnail = 4;

    // 可下载附件
    public static int SubTypeCanDownlaodAttachementForPost = 40;
    // 可下载附件封面
    public static int SubTypecoverOfAttachementZip = 41;
    // 文件type - zip文件
    public static int FileTypeZip = 40;

    @SerializedName("id")
    private Integer serviceId;
    private Integer nativeId;
    private String name;
    private Integer fileType;
    private Float width;
    private Float height;
    private String filepath;
    private Integer subType;
    /**
     * Holds the owner's serviceId; TGUserModel.getHeadBgResource finds a user's resource by
     * matching this column.
     */
    private Integer userId;  // id of the owning user
    private Integer fileByteSize = 0; // the file size
    private Integer guessWatchModel = 0; // 预览方式


    /**
     * Copies only the file type, path and pixel size; serviceId, nativeId, subType and userId stay
     * null for the caller to fill before saveOrUpdate, which keys on serviceId.
     */
    public static TGResource createBy(ImageItem item){
        TGResource resource = new TGResource();

        if (item.isVideo()) {
            resource.setFileType(FileTypeVideo);
        } else {
            resource.setFileType(FileTypePicture);
        }

        resource.setFilepath(item.getPath());
        resource.setWidth((float)item.width);
        resource.setHeight((float)item.height);

        return resource;
    }

    public ImageItem conventToItem(){
        ImageItem item = new ImageItem();
        // Starts as a picture and becomes a video only when fileType equals FileTypeVideo, so zip
        // and picture records both give non-video items.
        item.setVideo(false);
        if (fileType == TGResource.FileTypeVideo) {
            item.setVideo(true);
        }
        item.setPath(getFilepath());
        item.setCropUrl(getFilepath());
        // A null size becomes 0 and intValue truncates fractions, e.g. 199.9 gives 199.
        item.width = getWidth() != null ? getWidth().intValue() : 0;
        item.height = getHeight() != null ? getHeight().intValue() : 0;
        // The MIME type is not stored; it is derived from the path each time.
        item.setMimeType(TGFileUtil.getMimeTypeFromUrl(getFilepath()));

        return item;
    }

    public TGResource() {
    }

    public Integer getFileByteSize() {
        return fileByteSize;
    }

    public void setFileByteSize(Integer fileByteSize) {
        this.fileByteSize = fileByteSize;
    }

    public Integer getGuessWatchModel() {
        return guessWatchModel;
    }

    public void setGuessWatchModel(Integer guessWatchModel) {
        this.guessWatchModel = guessWatchModel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getNativeId() {
        return nativeId;
    }

    public void setNativeId(Integer nativeId) {
        this.nativeId = nativeId;
    }

    public Integer getServiceId() {
        return serviceId;
    }

    public void setServiceId(Integer serviceId) {
        this.serviceId = serviceId;
    }

    public Integer getFileType() {
        return fileType;
    }

    public void setFileType(Integer fileType) {
        this.fileType = fileType;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public Float getHeight() {
        return height;
    }

    public void setHeight(Float height) {
        this.height = height;
    }

    public Integer getSubType() {
        return subType;
    }

    public void setSubType(Integer subType) {
        this.subType = subType;
    }

    public Float getWidth() {
        return width;
    }

    public void setWidth(Float width) {
        this.width = width;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    // 根据当前数据，得出来需要的计算的缩放比例数值

    public float getNeedScale() {
        // Returns height divided by width, with 1.0 when either side is null or zero so there is
        // no division by zero; e.g. width 200 and height 300 give 1.5, and width 0 gives 1.0.
        if (getWidth() == null) {
            return 1.0f;
        }

        if (getHeight() == null) {
            return 1.0f;
        }

        if (getWidth() == 0) {
            return 1.0f;
        }

        if (getHeight() == 0) {
            return 1.0f;
        }

        return getHeight() / getWidth();
    }

    /**
     * If any rows share this serviceId, updateAll rewrites every one of them, duplicates included;
     * otherwise save inserts a new row. LitePal's updateAll skips fields holding null or 0, and no
     * setToDefault is called here, so such fields keep their stored values.
     */
    public void saveOrUpdate() {

        // check exsit items count
        List<TGResource> allTestData = LitePal.where("serviceId = ?", String.valueOf(getServiceId())).find(TGResource.class);
        if (allTestData.size() > 0) {

            if(allTestData.size() > 1) {
                Log.d(TAG, "saveOrUpdate: user count is over 1.!");
            }

            // record exists, update it
            updateAll("serviceId = ?", String.valueOf(getServiceId()));
        } else {
            // not stored yet, create it
            save();
        }
    }
}
