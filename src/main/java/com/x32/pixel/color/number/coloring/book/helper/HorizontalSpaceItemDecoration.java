/*
 * Sets horizontal gaps for RecyclerView items. The first item gets a leading gap, the last item a
 * trailing end gap, and every other item a gap on its right.
 */
package com.x32.pixel.color.number.coloring.book.helper;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int mHorizontalSpaceTop;
    private final int mHorizontalSpaceBetween;
    private final int mHorizontalSpaceEnd;

    public HorizontalSpaceItemDecoration(int horizontalSpaceTop, int horizontalSpaceBetween, int horizontalSpaceEnd) {
        mHorizontalSpaceTop = horizontalSpaceTop;
        mHorizontalSpaceBetween = horizontalSpaceBetween;
        mHorizontalSpaceEnd = horizontalSpaceEnd;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // Example with 3 items, top 16, between 8 and end 24: item 0 gets left 16 and right 8,
        // item 1 gets 0 and 8, item 2 gets 0 and 24. With a single item, position 0 matches first,
        // so it gets between rather than end on the right.
        if (parent.getChildAdapterPosition(view) == 0) outRect.left = mHorizontalSpaceTop;
        else if (parent.getChildAdapterPosition(view) != (parent.getAdapter().getItemCount() - 1)) outRect.left = 0;
        else outRect.left = 0;
        if (parent.getChildAdapterPosition(view) == 0) outRect.right = mHorizontalSpaceBetween;
        else if (parent.getChildAdapterPosition(view) != (parent.getAdapter().getItemCount() - 1)) outRect.right = mHorizontalSpaceBetween;
        else outRect.right = mHorizontalSpaceEnd;
    }
}
