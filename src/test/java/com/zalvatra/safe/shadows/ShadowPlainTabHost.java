package com.zalvatra.safe.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets TabHost's own code run, so tab indicators exist (Robolectric's shadow never adds them). */
@Implements(TabHost.class)
public class ShadowPlainTabHost extends ShadowViewGroup {
}
