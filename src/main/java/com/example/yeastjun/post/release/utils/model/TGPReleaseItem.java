/*
 * Holds one entry of a release form. The int type code, chosen from the constants below, says
 * which kind of entry it is, and the other fields carry that entry's data: an uploaded folder
 * resource, a post, a list of picked images and a fans-only flag. Every member is a plain getter
 * or setter with no checks.
 */
package com.example.yeastjun.post.release.utils.model;

import com.example.yeastjun.base.TGBaseModel;
import com.example.yeastjun.post.home.fragment.model.TGPostModel;
import com.example.yeastjun.utils.file.TGFolderModel;
import com.ypx.imagepicker.bean.ImageItem;

import java.util.List;

public class TGPReleaseItem extends  TGBaseModel{

    /*
    资源
     */
    private TGFolderModel folderModel; //上传的资源
    private TGPostModel postModel;

    public TGFolderModel getFolderModel() {
        return folderModel;
    }

    public void setFolderModel(TGFolderModel folderModel) {
        this.folderModel = folderModel;
    }

    public TGPostModel getPostModel() {
        return postModel;
    }

    public void setPostModel(TGPostModel postModel) {
        this.postModel = postModel;
    }

    //type
    public final static int TypeResourceCarryFile = 0;
    /**
     * Type codes run from 0 to 5 and only have meaning within this class; the similar set in
     * TGPReleaseItem2 puts tags at 5, not 4.
     */
    public final static int TypeResourceList = 1;
    public final static int TypeResourceTitle= 2;
    public final static int TypeResourceBody=3;
    public final static int TypeResourceTags = 4;
    public final static int TypeInviteCode = 5;
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    private List<ImageItem> items;

    public List<ImageItem> getItems() {
        return items;
    }

    public void setItems(List<ImageItem> items) {
        this.items = items;
    }

    /**
     * Boxed Boolean that starts at false. The setter accepts null, after which the getter returns
     * null and unboxing it throws NullPointerException.
     */
    private Boolean isOnlyForFans = false;
    public Boolean getOnlyForFans() {
        return isOnlyForFans;
    }

    public void setOnlyForFans(Boolean onlyForFans) {
        isOnlyForFans = onlyForFans;
    }
}
