package com.netease.ntunisdk.ngplugin.core;

/**
 * Result of loading a skin package file; info is null when the load failed or was rejected.
 */
public interface PluginFileCallBack {
    void onFinish(boolean success, PluginInfo info);
}
