/*
 * Describes one message category by a type code and an unread count, with typed getters and
 * setters.
 */
package com.example.yeastjun.user.my.utils.model;

import com.example.yeastjun.base.TGBaseModel;

public class TGMCatogryModel extends TGBaseModel {
    public static final int TypeComment = 121; //评论和关注
    public static final int TypeLike = 130; //点赞
    public static final int TypeFollow = 140; //关注

    private Integer unReadCount = 0; //当前未读数
    /**
     * Defaults to 0, which matches none of the three type constants.
     */
    private Integer type = 0;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getUnReadCount() {
        // Returns 0 when the setter was given null, so callers can do arithmetic on it without a
        // null check.
        return unReadCount == null ? 0 : unReadCount;
    }

    public void setUnReadCount(Integer unReadCount) {
        this.unReadCount = unReadCount;
    }
}
