/*
 * Per-position checks for whether an item ends a page, column or row.
 */
package com.example.yeastjun.utils.recyclerviewpage;

public interface PageDecorationLastJudge {

    // 是否为每页的最后一项
    boolean isPageLast(int pos);

    // 是否为最后一列
    boolean isLastColumn(int pos);

    // 是否为最后一行
    boolean isLastRow(int pos);
}
