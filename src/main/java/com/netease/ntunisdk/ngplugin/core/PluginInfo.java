package com.netease.ntunisdk.ngplugin.core;

import android.content.pm.PackageInfo;
import android.content.res.Resources;

import java.util.List;

/**
 * A loaded skin package: its package info, the MD5 (hex) of each signing certificate, and its
 * resources, which resolve the host's resources as well as the skin's own.
 */
public class PluginInfo {
    public final PackageInfo mPackageInfo;
    public final List<String> mSignatures;
    public final Resources mResources;

    public PluginInfo(PackageInfo packageInfo, List<String> signatures, Resources resources) {
        this.mPackageInfo = packageInfo;
        this.mSignatures = signatures;
        this.mResources = resources;
    }
}
