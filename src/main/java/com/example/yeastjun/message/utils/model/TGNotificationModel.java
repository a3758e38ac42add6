package com.example.yeastjun.message.utils.model;

import com.example.yeastjun.base.TGBaseModel;
import com.example.yeastjun.post.home.fragment.model.TGCommentModel;
import com.example.yeastjun.utils.sql.TGUserModel;

/**
 * One notification from notification/list2.do. Platform messages carry title and data; a comment
 * carries commentVo, a like likeVo and a follow fllowUserVo. readStatus 1 means read.
 */
public class TGNotificationModel extends TGBaseModel {

    private int id;
    private String title;
    private String data;
    private Integer readStatus;
    private String thumPicPath;
    private TGCommentModel commentVo;
    private TGLikeModel likeVo;
    private TGUserModel fllowUserVo;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getData() {
        return data;
    }

    public Integer getReadStatus() {
        return readStatus;
    }

    public String getThumPicPath() {
        return thumPicPath;
    }

    public TGCommentModel getCommentVo() {
        return commentVo;
    }

    public TGLikeModel getLikeVo() {
        return likeVo;
    }

    public TGUserModel getFllowUserVo() {
        return fllowUserVo;
    }
}
