package com.example.yeastjun.message.utils.model;

import com.example.yeastjun.base.TGBaseModel;
import com.example.yeastjun.post.home.fragment.model.TGPostModel;
import com.example.yeastjun.utils.sql.TGUserModel;

/**
 * The likeVo of a like notification: who liked (userVo), when (createTime, epoch milliseconds as a
 * string) and which post (sharePostVo).
 */
public class TGLikeModel extends TGBaseModel {

    private TGUserModel userVo;
    private String createTime;
    private TGPostModel sharePostVo;

    public TGUserModel getUserVo() {
        return userVo;
    }

    public String getCreateTime() {
        return createTime;
    }

    public TGPostModel getSharePostVo() {
        return sharePostVo;
    }
}
