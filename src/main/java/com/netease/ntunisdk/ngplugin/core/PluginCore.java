/*
 * Holds a process-wide PluginCore that keeps the host's base context and the most recently loaded
 * plugin. getInstance returns null until init runs, and each init call replaces the instance.
 * loadPlugin hands parsing to PluginParser and caches its result.
 */
package com.netease.ntunisdk.ngplugin.core;

import android.app.Application;
import android.content.Context;

import com.netease.ntunisdk.ngplugin.common.PluginLogger;

import java.io.File;

public class PluginCore {

    private static final String TAG = "PluginCore";

    private static volatile PluginCore sInstance;

    private Context mHostContext;

    private PluginInfo mLoadedPluginInfo;

    private PluginCore() {
    }

    public static void init(Context context) {
        PluginLogger.d(TAG, "start init PluginCore");
        sInstance = new PluginCore();
        sInstance.doInit(context);
    }

    private void doInit(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext != null) {
            // Assumes the application context is an Application and keeps its base context;
            // without an application context the given context is used directly.
            mHostContext = ((Application) appContext).getBaseContext();
        } else {
            mHostContext = context;
        }
    }

    public static PluginCore getInstance() {
        return sInstance;
    }

    public PluginInfo loadPlugin(File apkFile, Context context, PluginLanguage pluginLanguage) {
        PluginLogger.d(TAG, "begin loadPlugin: " + apkFile.getAbsolutePath());
        PluginParser parser = new PluginParser(context);
        // Overwrites the previous result, so getLoadedPluginInfo reports only the last load.
        mLoadedPluginInfo = parser.loadPlugin(context, apkFile, pluginLanguage);
        return mLoadedPluginInfo;
    }

    public PluginInfo getLoadedPluginInfo() {
        return mLoadedPluginInfo;
    }

    public Context getHostContext() {
        return mHostContext;
    }
}
