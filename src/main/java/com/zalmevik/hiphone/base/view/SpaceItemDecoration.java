/*
 * Adds a fixed gap after each RecyclerView item except the last. The gap goes on the right for
 * horizontally scrolling layouts and at the bottom otherwise.
 */
package com.zalmevik.hiphone.base.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves the given space in pixels between the items of a RecyclerView: after every item but the
 * last.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        // With 5 items, positions 0 to 3 get the gap and 4 does not. NO_POSITION, as for a child
        // being removed, gets none either.
        if (position != RecyclerView.NO_POSITION && position < count - 1) {
            RecyclerView.LayoutManager lm = parent.getLayoutManager();
            // A missing layout manager falls into the vertical case, so the gap goes at the
            // bottom.
            if (lm != null && lm.canScrollHorizontally()) {
                outRect.right = space;
            } else {
                outRect.bottom = space;
            }
        }
    }
}
