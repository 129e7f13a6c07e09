/*
 * Subclasses ViewPager with only the layout inflation constructor, adding no behaviour.
 */
package com.zalvatra.safe.widge;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class CustomViewpager extends ViewPager {

    public CustomViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
