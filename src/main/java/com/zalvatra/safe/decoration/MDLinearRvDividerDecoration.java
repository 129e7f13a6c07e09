/*
 * Draws a light grey line after each visible child of a linear RecyclerView: below the child in
 * vertical mode and to its right otherwise. getItemOffsets reserves that much space per item, so
 * the line sits in the gap and does not overlap the next item.
 */
package com.zalvatra.safe.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表行之间的细分隔线
 */
public class MDLinearRvDividerDecoration extends RecyclerView.ItemDecoration {
    private int orientation;
    private int size;
    private Paint paint = new Paint();

    public MDLinearRvDividerDecoration(Context context, int orientation) {
        this.orientation = orientation;
        // One pixel per density unit, rounded and at least 1: a density of 2.75 gives 3 px, and
        // 0.4 rounds to 0 and is raised to 1.
        size = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
        paint.setColor(Color.LTGRAY);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any orientation other than VERTICAL is treated as horizontal.
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The line starts at the child's bottom edge, inside the gap reserved by
                // getItemOffsets.
                int top = child.getBottom();
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size, paint);
            } else {
                int left = child.getRight();
                c.drawRect(left, parent.getPaddingTop(), left + size, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
