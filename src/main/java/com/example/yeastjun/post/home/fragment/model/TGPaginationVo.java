package com.example.yeastjun.post.home.fragment.model;

import java.io.Serializable;

/**
 * The "paginationVo" of a server reply: the page number and the total count.
 */
public class TGPaginationVo implements Serializable {

    private Integer pageNo;
    private Integer totalCount;

    public Integer getPageNo() {
        return pageNo;
    }

    public void setPageNo(Integer pageNo) {
        this.pageNo = pageNo;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }
}
