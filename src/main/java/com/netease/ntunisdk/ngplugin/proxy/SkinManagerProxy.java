/*
 * Null-object wrapper around SkinManager. While initialized is false, every call is a no-op or
 * returns a neutral value, so callers need no null checks. initialized becomes true only in the
 * one-argument constructor, when it receives a non-null SkinManager and the PluginManager class
 * loads, and nothing sets it false afterwards.
 */
package com.netease.ntunisdk.ngplugin.proxy;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.skin.SkinManager;

public class SkinManagerProxy {
    private SkinManager skinManager;
    /**
     * Written only in the constructor, so the skin manager it guards is fixed for the life of this
     * proxy.
     */
    private volatile boolean initialized = false;

    /**
     * Default proxy used when the plugin is absent, so every call takes its fallback.
     */
    public SkinManagerProxy() {}

    public SkinManagerProxy(SkinManager skinManager) {
        if (skinManager != null) {
            try {
                Class.forName("com.netease.ntunisdk.ngplugin.PluginManager");
                this.initialized = true;
                this.skinManager = skinManager;
            }catch (ClassNotFoundException e) {
                // If the class is missing, the proxy stays uninitialized and the given skin
                // manager is dropped.
                e.printStackTrace();
            }

        }
    }

    public boolean isInit() {
        return initialized;
    }

    public void init(Context context, Resources resources) {
        if (initialized) this.skinManager.init(context, resources);
    }

    public void updateResourcesConfig(Configuration newConfig, DisplayMetrics displayMetrics) {
        if (initialized) this.skinManager.updateResourcesConfig(newConfig, displayMetrics);
    }

    // 换肤接口
    synchronized public void setForceShutdownSkin(boolean forceShutdownSkin, Context context) {
        // Errors from the skin manager are logged rather than thrown, so the retry in
        // setContentView still runs.
        try {
            if (initialized)
                this.skinManager.setForceShutdownSkin(forceShutdownSkin, context);
        }catch (Exception e) {
            PluginLogger.detail("setForceShutdownSkin, Exception: "+e);
        }
    }

    // 换肤接口
    public void setApplySkin(boolean applySkin) {
        if (initialized) this.skinManager.setApplySkin(applySkin);
    }

    public boolean getApplySkin() {
        if (initialized) return this.skinManager.getApplySkin();
        // Reports skinning off when uninitialized.
        return false;
    }

    public SkinManager getSkinManager() {
        if (initialized) {
            return this.skinManager;
        }
        return null;
    }

    public AssetManager getAssetManager() {
        if (initialized) return this.skinManager.getAssetManager();

        return null;
    }

    public Resources getResources() {
        if (initialized) return this.skinManager.getResources();

        return null;
    }

    public int getId(int id) {
        if (initialized) return this.skinManager.getId(id);

        // Neutral values when uninitialized: the ID and theme pass through unchanged, while
        // getResources, getAssetManager and getSkinManager return null.
        return id;
    }

    public Resources.Theme getTheme(Resources.Theme theme) {
        if (initialized) return this.skinManager.getTheme(theme);

        return theme;
    }
}
