package com.netease.mpay.view.widget;

/**
 * Told when the expanded password editor switches between hidden and plain text.
 */
public interface PassPlainStateListener {
    void onPassPlainStateChanged(boolean plain);
}
