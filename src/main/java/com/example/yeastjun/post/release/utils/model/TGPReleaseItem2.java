/*
 * Holds one entry of a second release form. The int type code from the constants below picks the
 * kind of entry, and the entry carries a post and a list of download models. All members are plain
 * getters and setters.
 */
package com.example.yeastjun.post.release.utils.model;

import com.example.yeastjun.base.TGBaseModel;
import com.example.yeastjun.post.home.fragment.model.TGPostModel;
import com.example.yeastjun.utils.download.TGDownloadModel;

import java.util.List;

public class TGPReleaseItem2 extends TGBaseModel {

    /*
    资源
     */
    private TGPostModel postModel;

    public TGPostModel getPostModel() {
        return postModel;
    }

    public void setPostModel(TGPostModel postModel) {
        this.postModel = postModel;
    }

    //type
    public final static int TypeResourceCarryFile = 0;
    public final static int TypeResourceList = 1;
    public final static int TypeResourceTitle= 2;
    public final static int TypeResourceBody=3;
    /**
     * Price takes code 4 here, so tags move to 5; these codes do not line up with
     * TGPReleaseItem's.
     */
    public final static int TypeResourcePrice = 4;
    public final static int TypeResourceTags = 5;

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    private List<TGDownloadModel> items;

    public List<TGDownloadModel> getItems() {
        return items;
    }

    public void setItems(List<TGDownloadModel> items) {
        this.items = items;
    }
}
