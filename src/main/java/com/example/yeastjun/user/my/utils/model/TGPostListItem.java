/*
 * Groups one user with a list of posts and marks whether that list is works or collections through
 * listType, which defaults to ListTypeProduct.
 */
package com.example.yeastjun.user.my.utils.model;

import com.example.yeastjun.post.home.fragment.model.TGPostModel;
import com.example.yeastjun.utils.sql.TGUserModel;

import java.util.ArrayList;
import java.util.List;

public class TGPostListItem {

    public static int ListTypeProduct = 0;
    public static int ListTypeCollect = 1;

    private int listType = ListTypeProduct; //列表类型 0- 作品 ； 1- 收藏

    private TGUserModel userModel;
    /**
     * Starts empty, so getPostModels returns a list until a caller sets null; the setter keeps the
     * given reference rather than copying it.
     */
    private List<TGPostModel> postModels = new ArrayList<>(); //二级列表

    public int getListType() {
        return listType;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    public TGUserModel getUserModel() {
        return userModel;
    }

    public void setUserModel(TGUserModel userModel) {
        this.userModel = userModel;
    }

    public List<TGPostModel> getPostModels() {
        return postModels;
    }

    public void setPostModels(List<TGPostModel> postModels) {
        this.postModels = postModels;
    }
}
