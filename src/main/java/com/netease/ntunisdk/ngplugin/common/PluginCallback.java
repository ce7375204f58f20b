package com.netease.ntunisdk.ngplugin.common;

/**
 * Told when a plugin step (skin loading, dynamic text loading) has ended, on the main thread.
 */
public interface PluginCallback {
    void onFinish();
}
