package com.example.yeastjun.user.my.utils.model;

import com.example.yeastjun.base.TGBaseModel;

/**
 * The user's invite code from inviteCode/fetch.do.
 */
public class TGInviteCodeModel extends TGBaseModel {

    private String code;

    public String getCode() {
        return code;
    }
}
