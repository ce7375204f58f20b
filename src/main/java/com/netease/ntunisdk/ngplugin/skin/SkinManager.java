package com.netease.ntunisdk.ngplugin.skin;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;

import com.netease.ntunisdk.ngplugin.PluginManager;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.core.PluginInfo;
import com.netease.ntunisdk.ngplugin.dynamic.TextCache;
import com.netease.ntunisdk.ngplugin.utils.SkinUtils;

import java.util.Locale;
import java.util.Map;

/**
 * The skin of one plugin key. Host resource ids (top byte 0x7e or more) map to the skin's
 * resource of the same type and name; getResources hands out resources that do this mapping while
 * the skin is applied, and that put the dynamic texts in place of string resources.
 */
public class SkinManager {
    private final String pluginKey;
    private String hostPackage;
    private Resources originResources;
    private volatile PluginInfo skin;
    private volatile boolean applySkin = true;
    private Locale locale;
    private Configuration lastConfig;
    private DisplayMetrics lastMetrics;
    private SkinResources resources;
    private Resources.Theme themeIn;
    private Resources.Theme themeOut;

    public SkinManager(String pluginKey) {
        this.pluginKey = pluginKey;
    }

    public synchronized void init(Context context, Resources resources) {
        hostPackage = context.getPackageName();
        if (originResources != resources) {
            originResources = resources;
            this.resources = null;
        }
    }

    public synchronized void updateResourcesConfig(Configuration newConfig, DisplayMetrics displayMetrics) {
        if (newConfig.equals(lastConfig) && displayMetrics.equals(lastMetrics)) return;
        lastConfig = new Configuration(newConfig);
        lastMetrics = new DisplayMetrics();
        lastMetrics.setTo(displayMetrics);
        PluginInfo info = skin;
        if (info != null) info.mResources.updateConfiguration(skinConfig(newConfig), displayMetrics);
        if (resources != null) resources.updateConfiguration(resources.skinned ? skinConfig(newConfig) : newConfig, displayMetrics);
    }

    private Configuration skinConfig(Configuration config) {
        Configuration result = new Configuration(config);
        if (locale != null) result.setLocale(locale);
        return result;
    }

    /** Sets the language of the skin's resources. */
    public synchronized void setLocale(Locale locale) {
        this.locale = locale;
        PluginInfo info = skin;
        if (info != null && lastConfig != null) info.mResources.updateConfiguration(skinConfig(lastConfig), lastMetrics);
    }

    /** Puts a loaded skin in use, or drops the skin with null. */
    public synchronized void setPluginInfo(PluginInfo info) {
        skin = info;
        resources = null;
        themeIn = null;
        themeOut = null;
        if (info != null && lastConfig != null) info.mResources.updateConfiguration(skinConfig(lastConfig), lastMetrics);
    }

    public void setForceShutdownSkin(boolean forceShutdownSkin, Context context) {
        SkinUtils.saveForceShutdownSkin(context, forceShutdownSkin);
        if (forceShutdownSkin) applySkin = false;
    }

    public void setApplySkin(boolean applySkin) {
        this.applySkin = applySkin;
    }

    public boolean getApplySkin() {
        return applySkin && skin != null;
    }

    /** The skin's assets while a skin is loaded, else null. */
    public AssetManager getAssetManager() {
        PluginInfo info = skin;
        return info == null ? null : info.mResources.getAssets();
    }

    public synchronized Resources getResources() {
        Resources base = getApplySkin() ? skin.mResources : originResources;
        if (base == null) return null;
        if (resources == null || resources.base != base) {
            resources = new SkinResources(base, getApplySkin());
        }
        return resources;
    }

    public Resources getOriginResources() {
        return originResources;
    }

    public Resources getSkinResources() {
        PluginInfo info = skin;
        return info == null ? null : info.mResources;
    }

    /** The host's id of a resource name. */
    public int getIdentifier(String name, String type) {
        return originResources.getIdentifier(name, type, hostPackage);
    }

    /** The skin's id for a host id, or the id itself when the skin has no such resource. */
    public int getId(int id) {
        PluginInfo info = skin;
        if (info == null || (id >> 24) < 0x7e || originResources == null) return id;
        try {
            int skinId = info.mResources.getIdentifier(originResources.getResourceEntryName(id),
                    originResources.getResourceTypeName(id), info.mPackageInfo.packageName);
            return skinId != 0 ? skinId : id;
        } catch (Resources.NotFoundException e) {
            return id;
        }
    }

    /** The host's id for a skin id, or the id itself when the host has no such resource. */
    public int antiGetIdentifier(int id) {
        PluginInfo info = skin;
        if (info == null || (id >> 24) < 0x7e || originResources == null) return id;
        try {
            int hostId = originResources.getIdentifier(info.mResources.getResourceEntryName(id),
                    info.mResources.getResourceTypeName(id), hostPackage);
            return hostId != 0 ? hostId : id;
        } catch (Resources.NotFoundException e) {
            return id;
        }
    }

    /** A theme of the skin's resources holding the given theme's attributes; the given one without a skin. */
    public synchronized Resources.Theme getTheme(Resources.Theme theme) {
        if (!getApplySkin() || theme == null) return theme;
        if (theme != themeIn) {
            try {
                Resources.Theme skinTheme = skin.mResources.newTheme();
                skinTheme.setTo(theme);
                themeOut = skinTheme;
            } catch (Exception e) {
                PluginLogger.detail("SkinManager getTheme failed: " + e);
                themeOut = theme;
            }
            themeIn = theme;
        }
        return themeOut;
    }

    public Integer getColor(int id) {
        return getResources().getColor(id);
    }

    public Drawable getDrawable(int id) {
        return getResources().getDrawable(id);
    }

    public void setTextColor(View view, int id) {
        SkinUtils.setTextColor(view, getResources().getColorStateList(id));
    }

    private CharSequence dynamicText(int id) {
        Map<String, String> texts = TextCache.getInstance().textHashMap;
        if (texts == null || (id >> 24) < 0x7e || !PluginManager.getInstance(pluginKey).getDynamicTextSwitch()) return null;
        try {
            String value = texts.get(originResources.getResourceEntryName(id));
            return value == null ? null : SkinUtils.parseString(value);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /** Resources that read the skin's resource for a host id when skinned, and dynamic texts. */
    private class SkinResources extends Resources {
        final Resources base;
        final boolean skinned;

        SkinResources(Resources base, boolean skinned) {
            super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
            this.base = base;
            this.skinned = skinned;
        }

        private int map(int id) {
            return skinned ? getId(id) : id;
        }

        @Override
        public CharSequence getText(int id) throws NotFoundException {
            CharSequence text = dynamicText(id);
            return text != null ? text : super.getText(map(id));
        }

        @Override
        public XmlResourceParser getLayout(int id) throws NotFoundException {
            return super.getLayout(map(id));
        }

        @Override
        public Drawable getDrawable(int id, Theme theme) throws NotFoundException {
            return super.getDrawable(map(id), theme);
        }

        @Override
        public int getColor(int id, Theme theme) throws NotFoundException {
            return super.getColor(map(id), theme);
        }

        @Override
        public ColorStateList getColorStateList(int id, Theme theme) throws NotFoundException {
            return super.getColorStateList(map(id), theme);
        }

        @Override
        public float getDimension(int id) throws NotFoundException {
            return super.getDimension(map(id));
        }

        @Override
        public int getDimensionPixelOffset(int id) throws NotFoundException {
            return super.getDimensionPixelOffset(map(id));
        }

        @Override
        public int getDimensionPixelSize(int id) throws NotFoundException {
            return super.getDimensionPixelSize(map(id));
        }
    }
}
