package com.example.yeastjun.post.release.utils.model;

import com.example.yeastjun.base.TGBaseModel;
import com.ypx.imagepicker.bean.ImageItem;

/**
 * One cell of the release resource strip: type 0 is a picked picture or video (imageItem), type 1
 * the add button.
 */
public class TGPReleaseResourceItem extends TGBaseModel {

    private int type;
    private ImageItem imageItem;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ImageItem getImageItem() {
        return imageItem;
    }

    public void setImageItem(ImageItem imageItem) {
        this.imageItem = imageItem;
    }
}
