package com.netease.mpay.view.subview;

/**
 * Events that any subview may report to its host. A host overrides the ones it handles.
 */
public interface SubViewListener {
    default void onError(String message) {
    }

    default void onPasswordChanged(String password) {
    }

    default void onLinkClicked(String url) {
    }
}
