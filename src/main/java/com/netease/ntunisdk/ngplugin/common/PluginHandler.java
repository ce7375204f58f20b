package com.netease.ntunisdk.ngplugin.common;

import com.netease.ntunisdk.ngplugin.utils.SkinUtils;

/**
 * A host screen's link to its plugin: the plugin key and, for dynamic text, the text URLs. The
 * url key names the texts of these URLs in TextCache.
 */
public class PluginHandler {
    private final String pluginKey;
    private final String bkUrl;
    private final String popUrl;
    private final String helpUrl;
    private final String urlKey;
    private volatile boolean dynamicRegister = false;

    public PluginHandler(String pluginKey) {
        this(pluginKey, null, null, null);
    }

    public PluginHandler(String pluginKey, String bkUrl, String popUrl, String helpUrl) {
        this.pluginKey = pluginKey;
        this.bkUrl = bkUrl;
        this.popUrl = popUrl;
        this.helpUrl = helpUrl;
        this.urlKey = SkinUtils.hexBytesToString(SkinUtils.md5((pluginKey + "|" + bkUrl + "|" + popUrl + "|" + helpUrl).getBytes()));
    }

    public String getPluginKey() {
        return pluginKey;
    }

    /** The text URLs in the order they are merged: later ones win. */
    public String[] getUrls() {
        return new String[]{bkUrl, popUrl, helpUrl};
    }

    public String getUrlKey() {
        return urlKey;
    }

    public boolean isDynamicRegister() {
        return dynamicRegister;
    }

    public void setDynamicRegister(boolean dynamicRegister) {
        this.dynamicRegister = dynamicRegister;
    }
}
