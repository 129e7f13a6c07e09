/*
 * Callback contract: the implementer moves its display to the screen at the given position.
 */
package com.zalvatra.safe.activity;

public interface TopicFragmentCallBacks {
    void snapToScreen(int position);
}
