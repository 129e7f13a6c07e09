/*
 * Subclasses FragmentTabHost with the two usual constructors and adds no behaviour, so it acts
 * just like its parent.
 */
package com.zalvatra.safe.widge;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

public class FragmentTabHost2 extends FragmentTabHost {

    public FragmentTabHost2(Context context) {
        super(context);
    }

    public FragmentTabHost2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
