/*
 * offsetX is the only layout state. onLayoutChildren clamps it, and scrollHorizontallyBy and
 * scrollToPosition move it. fill then rebuilds the children from scratch, placing only the cells
 * that meet the viewport at that offset. The reported scroll extent is one page width and the
 * range is whole pages, which lets PagingScrollHelper snap by the visible extent.
 */
package com.example.yeastjun.utils.recyclerviewpage;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays items out in pages of rows x columns, the pages side by side, scrolling horizontally. Each
 * item gets an equal cell of the page; items fill a page row by row. Used with PagingScrollHelper,
 * which snaps the scroll to whole pages.
 */
public class HorizontalPageLayoutManager extends RecyclerView.LayoutManager {

    private final int rows;
    private final int columns;
    private final int onePageSize;
    /** Horizontal scroll offset in pixels, 0 at the first page. */
    private int offsetX = 0;
    private final Rect itemRect = new Rect();

    public HorizontalPageLayoutManager(int rows, int columns) {
        // Values below 1 are raised to 1, so onePageSize is at least 1 and dividing by it cannot
        // fail.
        this.rows = Math.max(1, rows);
        this.columns = Math.max(1, columns);
        this.onePageSize = this.rows * this.columns;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    private int pageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int pageHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int pageCount() {
        // Ceiling division: 25 items in 3x4 pages of 12 gives (25+11)/12 = 3 pages.
        return (getItemCount() + onePageSize - 1) / onePageSize;
    }

    private int maxOffset() {
        // Left edge of the last page: 2000 for 3 pages of 1000 px, and 0 for a single page.
        return Math.max(0, (pageCount() - 1) * pageWidth());
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // With no items or no width there is nothing to place, and a zero width would be a divisor
        // in fill.
        if (getItemCount() == 0 || pageWidth() <= 0) {
            removeAndRecycleAllViews(recycler);
            offsetX = 0;
            return;
        }
        // A smaller item count or width can leave the old offset past the last page, so it is
        // pulled back into range.
        offsetX = Math.min(offsetX, maxOffset());
        fill(recycler, state);
    }

    /**
     * Lays out the items whose cells meet the visible page area; the others go back to the pool.
     */
    private void fill(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int width = pageWidth();
        int itemWidth = width / columns;
        int itemHeight = pageHeight() / rows;
        // Content coordinates, where page p spans p*width to (p+1)*width.
        Rect visible = new Rect(offsetX, 0, offsetX + width, pageHeight());
        int firstPage = offsetX / width;
        // Only the pages the viewport overlaps are walked: at offset 1500 with width 1000, these
        // are pages 1 and 2.
        int lastPage = Math.min(pageCount() - 1, (offsetX + width - 1) / width);
        int start = firstPage * onePageSize;
        int end = Math.min(state.getItemCount(), (lastPage + 1) * onePageSize);
        for (int position = start; position < end; position++) {
            int page = position / onePageSize;
            int index = position % onePageSize;
            // Position 14 with 3x4 pages of width 1000 is page 1, index 2, column 2, row 0, so
            // left = 1000 + 2*250 = 1500.
            int left = page * width + (index % columns) * itemWidth;
            int top = (index / columns) * itemHeight;
            itemRect.set(left, top, left + itemWidth, top + itemHeight);
            if (!Rect.intersects(visible, itemRect)) {
                continue;
            }
            View child = recycler.getViewForPosition(position);
            addView(child);
            Rect insets = new Rect();
            calculateItemDecorationsForChild(child, insets);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int widthUsed = insets.left + insets.right + lp.leftMargin + lp.rightMargin;
            int heightUsed = insets.top + insets.bottom + lp.topMargin + lp.bottomMargin;
            // Measured exactly to the cell minus insets and margins, so every child fills its cell
            // whatever size it asks for.
            child.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, itemWidth - widthUsed), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(Math.max(0, itemHeight - heightUsed), View.MeasureSpec.EXACTLY));
            // The offset and padding turn content coordinates into on-screen coordinates.
            int childLeft = getPaddingLeft() + left - offsetX + lp.leftMargin;
            int childTop = getPaddingTop() + top + lp.topMargin;
            layoutDecorated(child, childLeft, childTop,
                    childLeft + getDecoratedMeasuredWidth(child), childTop + getDecoratedMeasuredHeight(child));
        }
        // Views scrapped above and not reused are recycled.
        for (RecyclerView.ViewHolder holder : recycler.getScrapList().toArray(new RecyclerView.ViewHolder[0])) {
            recycler.recycleView(holder.itemView);
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0 || pageWidth() <= 0) {
            return 0;
        }
        // The offset stays within 0..maxOffset. A returned value smaller than dx tells
        // RecyclerView that an edge was reached.
        int newOffset = Math.max(0, Math.min(offsetX + dx, maxOffset()));
        int consumed = newOffset - offsetX;
        offsetX = newOffset;
        fill(recycler, state);
        return consumed;
    }

    /**
     * Jumps to the page holding the position.
     */
    @Override
    public void scrollToPosition(int position) {
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        // Pages start at multiples of the page width. requestLayout lets onLayoutChildren place
        // views at the new offset.
        offsetX = Math.min((position / onePageSize) * pageWidth(), maxOffset());
        requestLayout();
    }

    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        return offsetX;
    }

    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        return pageWidth();
    }

    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        // The range counts whole pages, so a partly filled last page still scrolls a full width.
        return pageCount() * pageWidth();
    }
}
