// Stand-in for the ImagePicker library's (com.ypx.imagepicker) ImageItem: one picked image or video
// (local path, source uri, mime type, size) and, after a crop, the cropped file (getCropUrl).
package com.ypx.imagepicker.bean;

import android.graphics.Rect;
import android.net.Uri;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public int width;
    public int height;
    private String path;
    private String uriPath;
    private String mimeType;
    private String cropUrl;
    private boolean isVideo;
    // The source rectangle of the last crop, in pixels of the image at path.
    private transient Rect cropRestoreInfo;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Uri getUri() {
        if (uriPath != null) {
            return Uri.parse(uriPath);
        }
        return path == null ? null : Uri.fromFile(new java.io.File(path));
    }

    public void setUriPath(String uriPath) {
        this.uriPath = uriPath;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getCropUrl() {
        return cropUrl;
    }

    public void setCropUrl(String cropUrl) {
        this.cropUrl = cropUrl;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public boolean isImage() {
        return !isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    public Rect getCropRestoreInfo() {
        return cropRestoreInfo;
    }

    public void setCropRestoreInfo(Rect cropRestoreInfo) {
        this.cropRestoreInfo = cropRestoreInfo;
    }
}
