/*
 * Draws a copy of a section row, view type 0, over the top of a RecyclerView. Each frame it walks
 * adapter positions back from the first visible child to the nearest type-0 row and binds that row
 * into one cached holder. It then lays that row out by hand at the list's inner width and draws it
 * under the top padding. When a later visible child is also type 0 and reaches into the copy, the
 * copy is shifted up by the overlap.
 */
package com.zalvatra.safe.widge.sticky;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 把首个可见行所属的章节行（view type 0）固定画在列表顶部，下一章节行到来时将其顶上去
 */
public class StickyItemDecoration extends RecyclerView.ItemDecoration {
    private static final int STICKY_TYPE = 0;
    /**
     * Made once and rebound every frame; it is never added to the RecyclerView, which is why it is
     * measured, laid out and drawn here.
     */
    private RecyclerView.ViewHolder header;

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null || parent.getChildCount() == 0) {
            return;
        }
        int position = parent.getChildAdapterPosition(parent.getChildAt(0));
        // If the first child has no adapter position (-1), the walk is skipped and nothing is
        // drawn; e.g. first visible position 7 with the nearest type-0 row at 4 pins row 4.
        while (position >= 0 && adapter.getItemViewType(position) != STICKY_TYPE) {
            position--;
        }
        if (position < 0) {
            return;
        }
        if (header == null) {
            header = adapter.createViewHolder(parent, STICKY_TYPE);
        }
        adapter.bindViewHolder(header, position);
        View view = header.itemView;
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        // Exact inner width and unspecified height, so the row takes its own natural height.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        int offset = 0;
        // Starts at 1 because child 0 belongs to the pinned section; only the next section row
        // below it can push the copy.
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int p = parent.getChildAdapterPosition(child);
            if (p != RecyclerView.NO_POSITION && adapter.getItemViewType(p) == STICKY_TYPE) {
                // e.g. copy height 60, top padding 0, next section row at top 40: offset min(0, 40
                // − 60) = −20, so the copy is drawn 20px higher and its bottom meets that row; at
                // top 60 or lower the offset stays 0.
                offset = Math.min(0, child.getTop() - parent.getPaddingTop() - view.getMeasuredHeight());
                break;
            }
        }
        // Saving and restoring keeps the translation from shifting whatever is drawn after this
        // decoration.
        c.save();
        c.translate(parent.getPaddingLeft(), parent.getPaddingTop() + offset);
        view.draw(c);
        c.restore();
    }
}
