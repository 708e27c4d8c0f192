/*
 * Pads RecyclerView items vertically: position 0 gets the top gap above and the between gap below,
 * the final item at any later position gets the end gap below, and every other item gets only the
 * between gap below.
 */
package com.x32.pixel.color.number.coloring.book.helper;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

  private final int mVerticalSpaceHeightTop;
  private final int mVerticalSpaceHeightBetween;
  private final int mVerticalSpaceHeightEnd;

  public VerticalSpaceItemDecoration(int mVerticalSpaceHeightTop, int mVerticalSpaceHeightBetween, int mVerticalSpaceHeightEnd) {
    this.mVerticalSpaceHeightTop = mVerticalSpaceHeightTop;
    this.mVerticalSpaceHeightBetween = mVerticalSpaceHeightBetween;
    this.mVerticalSpaceHeightEnd = mVerticalSpaceHeightEnd;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                             RecyclerView.State state) {
    // With three items, positions 0, 1 and 2 get bottoms of between, between and end. A single
    // item takes this branch, so it gets the between gap below it rather than the end gap.
    if (parent.getChildAdapterPosition(view)==0) {
      outRect.top = mVerticalSpaceHeightTop;
      outRect.bottom = mVerticalSpaceHeightBetween;
    } else if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
      outRect.top = 0;
      outRect.bottom = mVerticalSpaceHeightBetween;
    } else {
      outRect.top = 0;
      outRect.bottom = mVerticalSpaceHeightEnd;
    }
  }
}
