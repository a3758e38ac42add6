/*
 * Watches a RecyclerView and calls the supplied LoadMore callback when scrolling comes to rest
 * with the last adapter item on screen. Each time the state turns idle, it asks the layout manager
 * for its last visible position and compares it with the final index. For staggered grids it takes
 * the highest position across all spans.
 */
package com.example.yeastjun.filesystem.viewer.ebook.widget;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * @Description: recyclerview滑动监听加载更多
 */
public class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
    private LoadMore mListener;

    public LoadMoreScrollListener(LoadMore mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        int lastVisibleItemPosition;

        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

            if (layoutManager instanceof GridLayoutManager) {
                lastVisibleItemPosition = ((GridLayoutManager) layoutManager)
                        .findLastVisibleItemPosition();
            } else if (layoutManager instanceof LinearLayoutManager) {
                lastVisibleItemPosition = ((LinearLayoutManager) layoutManager)
                        .findLastVisibleItemPosition();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager staggeredGridLayoutManager =
                        (StaggeredGridLayoutManager) layoutManager;
                // One slot per span. With three spans reporting 17, 19 and 18, findMax picks 19.
                int[] into = new int[staggeredGridLayoutManager.getSpanCount()];
                staggeredGridLayoutManager.findLastVisibleItemPositions(into);
                lastVisibleItemPosition = findMax(into);
            } else {
                lastVisibleItemPosition = -1;
            }

            // With 20 items the callback fires only when position 19 is visible. An empty list
            // gives -1 on both sides, so loadMore fires then as well.
            if (lastVisibleItemPosition == recyclerView.getLayoutManager().getItemCount() - 1) {
                mListener.loadMore();
            }

        }
    }

    /**
     * Expects at least one element, since it seeds the maximum from index 0.
     */
    private int findMax(int[] lastPositions) {
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    // 更新接口
    public interface LoadMore {
        public abstract void loadMore();
    }
}
