/*
 * Separates RecyclerView items with a coloured gap. getItemOffsets makes room before each item,
 * and onDraw paints that room in the paint's colour beneath the items. Both use the same
 * adapter-position test and the same orientation, so the painted strip matches the space reserved.
 */
package com.baidu.gamebox.module.cloudgame.list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A gap of the given size and colour before each item but the first (orientation 0: across, else
 * down).
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final int space;
    private final Paint paint = new Paint();

    public SpaceItemDecoration(Context context, int orientation, int space, int color) {
        this.orientation = orientation;
        this.space = space;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Position 0 gets no gap, and neither does a view without an adapter position
        // (NO_POSITION, -1), such as one being removed.
        if (parent.getChildAdapterPosition(view) > 0) {
            if (orientation == 0) {
                outRect.left = space;
            } else {
                outRect.top = space;
            }
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) <= 0) {
                continue;
            }
            if (orientation == 0) {
                // The strip lies just outside the child: with space 8 and a child whose left edge
                // is 100, it spans x 92 to 100 over the child's height.
                c.drawRect(child.getLeft() - space, child.getTop(), child.getLeft(), child.getBottom(), paint);
            } else {
                c.drawRect(child.getLeft(), child.getTop() - space, child.getRight(), child.getTop(), paint);
            }
        }
    }
}
