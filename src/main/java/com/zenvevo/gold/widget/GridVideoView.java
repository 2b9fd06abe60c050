/*
 * Adds rowCount times columnCount cells once in the constructor, all reporting to the same pager.
 * Measuring takes the parent's size and gives every cell the same exact size. Layout then places
 * cell i at column i % columns and row i / columns, the order getCell indexes by. invalidateCells
 * asks every cell to redraw its channel's latest frame.
 */
package com.zenvevo.gold.widget;

import android.content.Context;
import android.view.ViewGroup;

/**
 * One page of the video grid: rows x columns cells of equal size with margins between them. The cells of a
 * page's channels show those channels; the rest stay empty.
 */
public class GridVideoView extends ViewGroup {
    final int mRowCount;
    final int mColumnCount;
    final int mHorizontalMargin;
    final int mVerticalMargin;
    final int mPageIndex;

    GridVideoView(Context context, VideoGridPagerView pager, int pageIndex, int rowCount, int columnCount,
                  int horizontalMargin, int verticalMargin) {
        super(context);
        mPageIndex = pageIndex;
        mRowCount = rowCount;
        mColumnCount = columnCount;
        mHorizontalMargin = horizontalMargin;
        mVerticalMargin = verticalMargin;
        for (int i = 0; i < rowCount * columnCount; i++) {
            addView(new GesturePlaySurfaceView(context, pager));
        }
    }

    GesturePlaySurfaceView getCell(int index) {
        return (GesturePlaySurfaceView) getChildAt(index);
    }

    int cellWidth(int width) {
        // Margins go only between cells, and integer division leaves the remainder at the right
        // edge: width 1001, 3 columns and margin 8 give (1001 - 16) / 3 = 328 with one pixel
        // spare.
        return (width - mHorizontalMargin * (mColumnCount - 1)) / mColumnCount;
    }

    int cellHeight(int height) {
        return (height - mVerticalMargin * (mRowCount - 1)) / mRowCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size of the parent's spec with no size of its own, so the page fills whatever
        // it is given.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int cellWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth(width), MeasureSpec.EXACTLY);
        int cellHeightSpec = MeasureSpec.makeMeasureSpec(cellHeight(height), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cellWidthSpec, cellHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellWidth = cellWidth(r - l);
        int cellHeight = cellHeight(b - t);
        for (int i = 0; i < getChildCount(); i++) {
            // With 3 columns, cell 4 is in column 1, row 1, so with 328-wide cells and margin 8
            // its left edge is at 336.
            int left = (i % mColumnCount) * (cellWidth + mHorizontalMargin);
            int top = (i / mColumnCount) * (cellHeight + mVerticalMargin);
            getChildAt(i).layout(left, top, left + cellWidth, top + cellHeight);
        }
    }

    void invalidateCells() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).invalidate();
        }
    }
}
