package com.netease.mpay.view.content;

import com.netease.mpay.view.subview.SubViewListener;

/**
 * Host of a content page: leaving the page back or closing the flow, plus the subview events.
 */
public interface ContentCallback extends SubViewListener {
    void onBack();

    default void onClose() {
        onBack();
    }
}
