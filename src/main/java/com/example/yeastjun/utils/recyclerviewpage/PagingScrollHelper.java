package com.example.yeastjun.utils.recyclerviewpage;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Makes a RecyclerView scroll by whole pages: when a drag or fling ends, the list settles on the
 * next page in the move's direction (if it moved more than a quarter page, or was flung) or back
 * on the page it started from. A page is the list's visible extent, as reported by its layout
 * manager. Reports the page index after each settle that changed it.
 */
public class PagingScrollHelper {

    public interface onPageChangeListener {
        void onPageChange(int index);
    }

    private RecyclerView mRecyclerView;
    private onPageChangeListener mOnPageChangeListener;
    private boolean isHorizontal = true;
    private int startOffset = 0;
    private int currentPage = 0;

    private final RecyclerView.OnFlingListener mOnFlingListener = new RecyclerView.OnFlingListener() {
        @Override
        public boolean onFling(int velocityX, int velocityY) {
            int velocity = isHorizontal ? velocityX : velocityY;
            return snapToPage(velocity == 0 ? 0 : (velocity > 0 ? 1 : -1));
        }
    };

    private final RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                startOffset = currentOffset();
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int pageSize = pageSize();
                if (pageSize <= 0) {
                    return;
                }
                int offset = currentOffset();
                int end = maxOffset();
                // The end of the list is the last page's place when the content is not whole pages.
                if (offset % pageSize != 0 && offset != end) {
                    // Released without a fling: settle on the nearest page by the quarter rule.
                    int delta = offset - startOffset;
                    int direction = Math.abs(delta) > pageSize / 4 ? (delta > 0 ? 1 : -1) : 0;
                    snapToPage(direction);
                    return;
                }
                int page = offset == end ? Math.max(0, pageCount() - 1) : offset / pageSize;
                if (page != currentPage) {
                    currentPage = page;
                    if (mOnPageChangeListener != null) {
                        mOnPageChangeListener.onPageChange(page);
                    }
                }
            }
        }
    };

    public void setUpRecycleView(RecyclerView recycleView) {
        if (mRecyclerView != null) {
            mRecyclerView.removeOnScrollListener(mOnScrollListener);
            mRecyclerView.setOnFlingListener(null);
        }
        mRecyclerView = recycleView;
        mRecyclerView.setOnFlingListener(mOnFlingListener);
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        updateLayoutManger();
    }

    public void setOnPageChangeListener(onPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    /**
     * Reads the scroll direction from the list's current layout manager; call after setting one.
     */
    public void updateLayoutManger() {
        if (mRecyclerView == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager != null) {
            isHorizontal = layoutManager.canScrollHorizontally();
        }
        startOffset = 0;
        currentPage = 0;
    }

    /**
     * Jumps to the page holding the item at position.
     */
    public void scrollToPosition(int position) {
        if (mRecyclerView == null) {
            return;
        }
        mRecyclerView.scrollToPosition(position);
        // Once laid out, the list settles on the nearest page and reports it, as after a drag.
        mRecyclerView.post(() -> {
            startOffset = currentOffset();
            mOnScrollListener.onScrollStateChanged(mRecyclerView, RecyclerView.SCROLL_STATE_IDLE);
        });
    }

    private int currentOffset() {
        return isHorizontal ? mRecyclerView.computeHorizontalScrollOffset()
                : mRecyclerView.computeVerticalScrollOffset();
    }

    private int pageSize() {
        return isHorizontal ? mRecyclerView.computeHorizontalScrollExtent()
                : mRecyclerView.computeVerticalScrollExtent();
    }

    private int range() {
        return isHorizontal ? mRecyclerView.computeHorizontalScrollRange()
                : mRecyclerView.computeVerticalScrollRange();
    }

    private int maxOffset() {
        return Math.max(0, range() - pageSize());
    }

    private int pageCount() {
        int pageSize = pageSize();
        return pageSize <= 0 ? 0 : (range() + pageSize - 1) / pageSize;
    }

    /**
     * Scrolls smoothly to the page the drag started on, moved by direction (-1, 0 or 1).
     */
    private boolean snapToPage(int direction) {
        int pageSize = pageSize();
        if (pageSize <= 0) {
            return false;
        }
        int startPage = Math.round((float) startOffset / pageSize);
        int target = Math.max(0, Math.min(startPage + direction, pageCount() - 1));
        int distance = Math.min(target * pageSize, maxOffset()) - currentOffset();
        if (distance != 0) {
            if (isHorizontal) {
                mRecyclerView.smoothScrollBy(distance, 0);
            } else {
                mRecyclerView.smoothScrollBy(0, distance);
            }
        }
        return true;
    }
}
