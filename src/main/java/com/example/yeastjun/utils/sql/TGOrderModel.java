package com.example.yeastjun.utils.sql;

import com.example.yeastjun.base.TGBaseModel;

/**
 * LitePal-stored goods order from order/requestCreateGoodsOrderForAndroid.do: orderNumber is the
 * server's order, aliPayOrderId the order string handed to the payment SDK.
 */
public class TGOrderModel extends TGBaseModel {

    private String orderNumber;
    private String aliPayOrderId;

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getAliPayOrderId() {
        return aliPayOrderId;
    }

    public void setAliPayOrderId(String aliPayOrderId) {
        this.aliPayOrderId = aliPayOrderId;
    }
}
