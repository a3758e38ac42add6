/*
 * Holds one post's data: its title, type, text, tags, attached and downloadable resources,
 * thumbnail, author, counters, flags and dates, all set and read through plain accessors. Most
 * getters return the stored value as it is, so it may be null. The getters for likeCount,
 * collectedCount, isLiked and isColleted instead return 0 or false when the field is null, so
 * callers can show or unbox them without a null check. coinCount starts at 0, while every other
 * field starts null. The class extends TGBaseModel, and HomeRecommendListAdapter asks that base
 * for its data-empty flag to pick a row layout.
 */
package com.example.yeastjun.post.home.fragment.model;

import com.example.yeastjun.base.TGBaseModel;
import com.example.yeastjun.utils.sql.TGResource;
import com.example.yeastjun.utils.sql.TGUserModel;

import java.util.List;

public class TGPostModel extends TGBaseModel {

    private Integer id;

    private String title;
    private Integer type;
    private Integer recommendStarLevel;


    private String description;
    private List<TGPostTagVo> postTagVos;
    private List<TGResource> resources;
    private String body;

    private Integer clickCount;
    private Integer likeCount;
    private Integer collectedCount;
    private Integer commentCount;

    /**
     * Starts at 0 instead of null, but setCoinCount(null) can still store null, and this getter
     * does not replace it.
     */
    private Integer coinCount= 0;

    private String createTime;
    private TGUserModel userVo;
    private List<TGResource> downlaodResources;

    private TGResource thumResource;

    private Integer freePreviewDuration;
    private Boolean isLiked;
    private Boolean isColleted;

    private String allTagsStr;
    private Boolean isNeedShowDes;
    private String expireDate;

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public List<TGResource> getDownlaodResources() {
        return downlaodResources;
    }

    public void setDownlaodResources(List<TGResource> downlaodResources) {
        this.downlaodResources = downlaodResources;
    }

    public String getAllTagsStr() {
        return allTagsStr;
    }

    public void setAllTagsStr(String allTagsStr) {
        this.allTagsStr = allTagsStr;
    }

    /**
     * The accessor names drop the "is" prefix of the field, and this getter has no null fallback,
     * unlike getLiked.
     */
    public Boolean getNeedShowDes() {
        return isNeedShowDes;
    }

    public void setNeedShowDes(Boolean needShowDes) {
        isNeedShowDes = needShowDes;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Integer getClickCount() {
        return clickCount;
    }

    public void setClickCount(Integer clickCount) {
        this.clickCount = clickCount;
    }

    /**
     * A missing count reads as 0, so String.valueOf in the list adapter shows "0" and not "null".
     */
    public Integer getLikeCount() {
        return likeCount==null?0:likeCount;
    }

    public void setLikeCount(Integer likeCount) {
        this.likeCount = likeCount;
    }

    /**
     * Like getLikeCount, a null count reads as 0.
     */
    public Integer getCollectedCount() {
        return collectedCount==null?0:collectedCount;
    }

    public void setCollectedCount(Integer collectedCount) {
        this.collectedCount = collectedCount;
    }

    public Integer getCoinCount() {
        return coinCount;
    }

    public void setCoinCount(Integer coinCount) {
        this.coinCount = coinCount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public Integer getFreePreviewDuration() {
        return freePreviewDuration;
    }

    public void setFreePreviewDuration(Integer freePreviewDuration) {
        this.freePreviewDuration = freePreviewDuration;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getRecommendStarLevel() {
        return recommendStarLevel;
    }

    public void setRecommendStarLevel(Integer recommendStarLevel) {
        this.recommendStarLevel = recommendStarLevel;
    }

    /**
     * The list adapter scans these entries and shows its post_video_tag view when any entry has
     * fileType 1.
     */
    public List<TGResource> getResources() {
        return resources;
    }

    public void setResources(List<TGResource> resources) {
        this.resources = resources;
    }

    /**
     * When this is null, the list adapter uses scale 1.0 and the default_no_data placeholder;
     * otherwise it uses getNeedScale for the image height and getFilepath as the image URL.
     */
    public TGResource getThumResource() {
        return thumResource;
    }

    public void setThumResource(TGResource thumResource) {
        this.thumResource = thumResource;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public List<TGPostTagVo> getPostTagVos() {
        return postTagVos;
    }

    public void setPostTagVos(List<TGPostTagVo> postTagVos) {
        this.postTagVos = postTagVos;
    }

    /**
     * Returns false when the value was never set, so `if (post.getLiked())` cannot throw on
     * unboxing.
     */
    public Boolean getLiked() {
        return isLiked==null?false:isLiked;
    }

    public void setLiked(Boolean liked) {
        isLiked = liked;
    }

    /**
     * Null reads as false, as in getLiked.
     */
    public Boolean getColleted() {
        return isColleted==null?false:isColleted;
    }

    public void setColleted(Boolean colleted) {
        isColleted = colleted;
    }

    /**
     * Unlike the like and collected counts, this has no null fallback, so unboxing it into an int
     * can throw.
     */
    public Integer getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(Integer commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * When this is null, the list adapter shows the name "xx" and the default_no_net avatar.
     */
    public TGUserModel getUserVo() {
        return userVo;
    }

    public void setUserVo(TGUserModel userVo) {
        this.userVo = userVo;
    }
}
