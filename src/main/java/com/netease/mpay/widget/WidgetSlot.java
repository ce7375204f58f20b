package com.netease.mpay.widget;

/**
 * One of the places the SDK keeps a long-lived UI object between calls. Nothing in this version
 * fills a slot, so release has nothing to let go of.
 */
public class WidgetSlot {
    public void release() {
    }
}
