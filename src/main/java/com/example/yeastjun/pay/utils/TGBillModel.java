/*
 * Holds one bill entry whose four fields have getters but no setters, so this class never changes
 * them once it is filled.
 */
package com.example.yeastjun.pay.utils;

import com.example.yeastjun.base.TGBaseModel;

/**
 * One billing record; calculateType 1 is income ("+"), anything else spending ("-").
 */
public class TGBillModel extends TGBaseModel {

    private String title;
    private String createTime;
    private Integer calculateType;
    /**
     * Kept as text, not as a number.
     */
    private String price;

    public String getTitle() {
        return title;
    }

    public String getCreateTime() {
        return createTime;
    }

    public Integer getCalculateType() {
        return calculateType;
    }

    public String getPrice() {
        return price;
    }
}
