/*
 * Adds the same space on all four sides of every item, so neighbouring items end up 2·space apart,
 * and in a two-column grid a row loses 4·space of width, as the recommend adapter's thumbnail
 * height assumes.
 */
package com.example.yeastjun.post.home.util;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 上下左右设置相同间隔
 */
public class PostSpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public PostSpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.left = space;
        outRect.right = space;
        outRect.bottom = space;
        outRect.top = space;
    }

}
