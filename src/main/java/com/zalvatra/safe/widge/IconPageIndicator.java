/*
 * Shows one small square per page of a ViewPager's adapter in a centred row. The square at the
 * current index is coloured with R.color.sect and every other square with R.color.unsect.
 * setViewPager rebuilds the squares from the adapter count and then marks the pager's current
 * page. It adds no listener to the pager, so later page changes reach the squares only when a
 * caller passes them to setCurrentItem.
 */
package com.zalvatra.safe.widge;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zalvatra.safe.R;

/**
 * 分页指示：每页一个小圆点，当前页高亮
 */
public class IconPageIndicator extends LinearLayout {

    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(android.view.Gravity.CENTER);
    }

    public void setViewPager(ViewPager pager) {
        removeAllViews();
        // 8dp in pixels, e.g. 16 at density 2; every side also gets half that as margin, so
        // neighbouring squares sit a full square apart (8 + 8 = 16).
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(size / 2, size / 2, size / 2, size / 2);
            addView(new View(getContext()), lp);
        }
        setCurrentItem(pager.getCurrentItem());
    }

    public void setCurrentItem(int item) {
        for (int i = 0; i < getChildCount(); i++) {
            // An index outside 0 to count−1 leaves every square unselected.
            getChildAt(i).setBackgroundResource(i == item ? R.color.sect : R.color.unsect);
        }
    }
}
