package com.netease.ntunisdk.core.device;

/**
 * Told the display rotation (Surface.ROTATION_*) when it changes.
 */
public interface OnOrientationListener {
    void onOrientationChanged(int rotation);
}
