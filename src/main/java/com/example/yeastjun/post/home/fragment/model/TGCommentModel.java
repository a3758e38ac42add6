/*
 * Holds one comment as read from the server, plus two fields that only the list uses. Among the
 * server fields, only the like flag, the replies and their pagination have setters. This lets the
 * list update those three locally and leaves the rest as received.
 */
package com.example.yeastjun.post.home.fragment.model;

import com.example.yeastjun.base.TGBaseModel;

import java.util.List;

/**
 * One comment of a post. subType 2 is a reply (parentId is its top-level comment), anything else a
 * top-level comment whose first replies come in subList. position and needShowMoreBtn are kept for
 * the list only and never come from the server.
 */
public class TGCommentModel extends TGBaseModel {

    private Integer id;
    private Integer parentId;
    private Integer subType;
    private String userName;
    private String userHeadUrl;
    private String content;
    private Integer likeCount;
    /**
     * Starts as false, so a newly built instance reports "not liked" until it is set.
     */
    private Boolean isLiked = false;
    private Boolean isPostAuthor = false;
    private String createTime;
    private String replayAuthorname;
    /**
     * Entries are of this same type, so each one carries its own subList and paginationVo.
     */
    private List<TGCommentModel> subList;
    private TGPaginationVo paginationVo;
    private TGPostModel sharePostVo;

    /**
     * transient keeps Gson from reading or writing these two fields, so they hold only what the
     * list code sets.
     */
    private transient Integer position;
    private transient Boolean needShowMoreBtn = false;

    public Integer getId() {
        return id;
    }

    public Integer getParentId() {
        return parentId;
    }

    public Integer getSubType() {
        return subType;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserHeadUrl() {
        return userHeadUrl;
    }

    public String getContent() {
        return content;
    }

    public Integer getLikeCount() {
        return likeCount;
    }

    public Boolean getLiked() {
        return isLiked;
    }

    /**
     * Only the flag changes here; likeCount has no setter, so this model does not adjust the
     * count.
     */
    public void setLiked(Boolean liked) {
        isLiked = liked;
    }

    public Boolean getPostAuthor() {
        return isPostAuthor;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getReplayAuthorname() {
        return replayAuthorname;
    }

    public List<TGCommentModel> getSubList() {
        return subList;
    }

    /**
     * Replaces the reply list outright; getSubList hands back that same list object, so edits made
     * through it reach this model.
     */
    public void setSubList(List<TGCommentModel> subList) {
        this.subList = subList;
    }

    public TGPaginationVo getPaginationVo() {
        return paginationVo;
    }

    public void setPaginationVo(TGPaginationVo paginationVo) {
        this.paginationVo = paginationVo;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public Boolean getNeedShowMoreBtn() {
        return needShowMoreBtn;
    }

    public void setNeedShowMoreBtn(Boolean needShowMoreBtn) {
        this.needShowMoreBtn = needShowMoreBtn;
    }

    public TGPostModel getSharePostVo() {
        return sharePostVo;
    }
}
