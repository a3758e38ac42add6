package com.example.yeastjun.post.release.utils.model;

import com.example.yeastjun.base.TGBaseModel;
import com.example.yeastjun.utils.download.TGDownloadModel;

/**
 * Counterpart of TGPReleaseResourceItem for editing a post: type 0 is a resource (downloadModel),
 * type 1 the add button.
 */
public class TGPReleaseResourceItem2 extends TGBaseModel {

    private int type;
    private TGDownloadModel downloadModel;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public TGDownloadModel getDownloadModel() {
        return downloadModel;
    }

    public void setDownloadModel(TGDownloadModel downloadModel) {
        this.downloadModel = downloadModel;
    }
}
