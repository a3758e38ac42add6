/*
 * Holds one user plus two separate post lists, works and collections, so a single model can feed a
 * profile screen with several sections.
 */
package com.example.yeastjun.user.my.utils.model;

import com.example.yeastjun.base.TGBaseModel;
import com.example.yeastjun.post.home.fragment.model.TGPostModel;
import com.example.yeastjun.utils.sql.TGUserModel;

import java.util.ArrayList;
import java.util.List;

//个人中心 - 多级列表
public class TGUserModuleItem extends TGBaseModel {

    private TGUserModel userModel;

    /**
     * Both lists start empty, so their getters return non-null until a setter passes null.
     */
    private List<TGPostModel> modelsForProduct = new ArrayList<>(); //作品列表

    private List<TGPostModel> modelsForCollect = new ArrayList<>(); //收藏列表

    public TGUserModel getUserModel() {
        return userModel;
    }

    public void setUserModel(TGUserModel userModel) {
        this.userModel = userModel;
    }

    public List<TGPostModel> getModelsForProduct() {
        return modelsForProduct;
    }

    /**
     * Keeps the caller's list reference; later changes to that list show through the getter.
     */
    public void setModelsForProduct(List<TGPostModel> modelsForProduct) {
        this.modelsForProduct = modelsForProduct;
    }

    public List<TGPostModel> getModelsForCollect() {
        return modelsForCollect;
    }

    public void setModelsForCollect(List<TGPostModel> modelsForCollect) {
        this.modelsForCollect = modelsForCollect;
    }
}
