/*
 * Draws a drawable divider across the RecyclerView width, inside its padding, over the visible
 * children. It can also add an outer space above the first adapter item and below the last.
 */
package com.x32.pixel.color.number.coloring.book.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable mDivider;
    private final int mVerticalSpaceHeightEnd;
    private boolean isFirstDivider;

    /**
     * Gives no extra spacing, because the space is 0 and getItemOffsets then does nothing.
     * firstDivider selects whether dividers sit above each child or below them.
     */
    public SimpleDividerItemDecoration(Context context, int dividerResourceId, boolean firstDivider) {
        mDivider = ContextCompat.getDrawable(context, dividerResourceId);
        mVerticalSpaceHeightEnd = 0;
        isFirstDivider = firstDivider;
    }

    /**
     * Always draws dividers below children, and pads the ends of the list by verticalSpaceHeight.
     */
    public SimpleDividerItemDecoration(Context context, int dividerResourceId, int verticalSpaceHeight) {
        mDivider = ContextCompat.getDrawable(context, dividerResourceId);
        mVerticalSpaceHeightEnd = verticalSpaceHeight;
        isFirstDivider = false;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        // getChildCount counts only attached children. Without firstDivider, the last attached
        // child gets no divider, even if it is not the adapter's last item. With firstDivider,
        // every attached child gets one at its top.
        for (int i = 0; i < childCount - (isFirstDivider ? 0 : 1); i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            int top, bottom;
            if (isFirstDivider) {
                // The divider starts at the outer edge of the top margin and extends downward by
                // its intrinsic height.
                top = child.getTop() - params.topMargin;
                bottom = top + mDivider.getIntrinsicHeight();
            }
            else {
                top = child.getBottom() + params.bottomMargin;
                bottom = top + mDivider.getIntrinsicHeight();
            }


            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mVerticalSpaceHeightEnd > 0) {
            // Add space above the first item and below the last one
            if (parent.getChildAdapterPosition(view) == 0) outRect.top = mVerticalSpaceHeightEnd;
            else if (parent.getChildAdapterPosition(view) == (parent.getAdapter().getItemCount() - 1)) outRect.bottom = mVerticalSpaceHeightEnd;

        }

    }

}
