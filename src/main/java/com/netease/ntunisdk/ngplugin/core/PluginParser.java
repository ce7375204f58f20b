package com.netease.ntunisdk.ngplugin.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.utils.SkinUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads a skin APK: its package info and signatures, and resources on an AssetManager that holds
 * the host APK and the skin APK, so both the host's ids and the skin's resolve.
 */
public class PluginParser {
    private static final String TAG = "PluginParser";
    private final Context context;

    public PluginParser(Context context) {
        this.context = context;
    }

    public PluginInfo loadPlugin(Context context, File apkFile, PluginLanguage pluginLanguage) {
        try {
            String path = apkFile.getAbsolutePath();
            PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            if (packageInfo == null) {
                PluginLogger.d(TAG, "not a package: " + path);
                return null;
            }
            List<String> signatures = new ArrayList<>();
            if (packageInfo.signatures != null) {
                for (Signature signature : packageInfo.signatures) {
                    signatures.add(SkinUtils.hexBytesToString(SkinUtils.md5(signature.toByteArray())));
                }
            }
            AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
            Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
            addAssetPath.invoke(assets, context.getApplicationInfo().sourceDir);
            addAssetPath.invoke(assets, path);
            Resources host = this.context.getResources();
            Configuration config = new Configuration(host.getConfiguration());
            if (pluginLanguage != null) {
                config.setLocale(pluginLanguage.getLocale());
                String font = "fonts/" + pluginLanguage.getLocale().getLanguage() + ".ttf";
                String[] fonts = assets.list("fonts");
                if (fonts != null && Arrays.asList(fonts).contains(pluginLanguage.getLocale().getLanguage() + ".ttf")) {
                    pluginLanguage.setFontPath("assets/" + font);
                }
            }
            Resources resources = new Resources(assets, host.getDisplayMetrics(), config);
            return new PluginInfo(packageInfo, signatures, resources);
        } catch (Exception e) {
            PluginLogger.d(TAG, "loadPlugin failed: " + e);
            return null;
        }
    }
}
