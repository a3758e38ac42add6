package com.example.yeastjun.pay.utils;

import android.content.Context;

import java.util.List;

/**
 * The coin goods list: the membership goods list's rows (name, price, description, selection) and
 * its OnItemClickLitener, over the caller's list.
 */
public class TGVirtualGoodListAdapter extends TGMembershipGoodListAdapter {

    public TGVirtualGoodListAdapter(List<TGGoodsModel> datas, Context context) {
        super(datas, context);
    }
}
