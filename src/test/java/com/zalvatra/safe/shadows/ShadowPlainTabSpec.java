package com.zalvatra.safe.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Lets TabHost.TabSpec's own code run together with {@link ShadowPlainTabHost}. */
@Implements(TabHost.TabSpec.class)
public class ShadowPlainTabSpec {
}
