package com.example.yeastjun.pay.utils;

import com.example.yeastjun.base.TGBaseModel;

/**
 * One coin or membership product. mIsSelecte is the list's selection and never comes from the
 * server.
 */
public class TGGoodsModel extends TGBaseModel {

    private Integer id;
    private String name;
    private String price;
    private String decriptStr;
    private Boolean mIsSelecte = false;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getDecriptStr() {
        return decriptStr;
    }

    public Boolean getmIsSelecte() {
        return mIsSelecte;
    }

    public void setmIsSelecte(Boolean mIsSelecte) {
        this.mIsSelecte = mIsSelecte;
    }
}
