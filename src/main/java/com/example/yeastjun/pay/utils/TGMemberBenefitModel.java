package com.example.yeastjun.pay.utils;

import com.example.yeastjun.base.TGBaseModel;

/**
 * One row of the membership benefit list, filled in by the screen itself.
 */
public class TGMemberBenefitModel extends TGBaseModel {

    private String name;
    private String des;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }
}
