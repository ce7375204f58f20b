/*
 * A base activity for plugin screens that routes resources, theme, layout inflation and view
 * lookup through a per-plugin SkinManager. It falls back to the activity's own behavior when the
 * plugin key is empty or a step throws. The subclass supplies a PluginHandler. getPluginKey reads
 * the handler's key and, the first time a key is present, also fetches and initializes the
 * SkinManager, so the overrides call it before using skinManager. Skinned resources are returned
 * while dynamic text is on or a skin is applied. The skinned inflater is built once and cached.
 * Most overrides catch their exceptions, log them and return the base result.
 */
package com.netease.ntunisdk.ngplugin.skin;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.netease.ntunisdk.ngplugin.PluginManager;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.dynamic.TextCache;
import com.netease.ntunisdk.ngplugin.utils.SkinUtils;

public abstract class SkinActivity extends FragmentActivity {

    /**
     * Shared with subclasses. It stays null until a non-empty plugin key has been seen, after
     * which it is the SkinManager that PluginManager holds for that key.
     */
    protected SkinManager skinManager;
    /**
     * Built on first use while a skin is applied, then reused for the life of the activity even if
     * the skin is later switched off.
     */
    private SkinLayoutInflater skinLayoutInflater;

    /**
     * A null handler, or a handler with an empty key, makes most overrides below take the base
     * path.
     */
    public abstract PluginHandler getPluginHandler();

    /**
     * A subclass can return false to keep dynamic text off; getDynamicEnable combines this with
     * the TextCache flag using AND.
     */
    public boolean isDynamicTextEnable() {
        return true;
    }

    /**
     * The result is true only when there is a handler, it reports dynamic registration, TextCache
     * is enabled for its URL key and isDynamicTextEnable agrees. Any exception gives false.
     */
    private boolean getDynamicEnable() {
        boolean dynamicEnable = false;
        try {
            PluginHandler pluginHandler = getPluginHandler();
            if (pluginHandler != null && pluginHandler.isDynamicRegister()) {
                dynamicEnable = TextCache.getInstance().isEnable(pluginHandler.getUrlKey());
                dynamicEnable = isDynamicTextEnable() && dynamicEnable;
            }
        } catch (Exception e) {
            PluginLogger.d("getDynamicEnable throws exception");
            dynamicEnable = false;
        }
        return dynamicEnable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so that the base resources exist for init. A failure here is
        // logged and does not stop the activity from being created.
        try {
            String pluginName = getPluginKey();
            if (!TextUtils.isEmpty(pluginName)) {
                if (skinManager == null) {
                    skinManager = PluginManager.getInstance(pluginName).getSkinManager();
                }
                skinManager.init(this, super.getResources());
                if (skinManager != null) {
                    skinManager.updateResourcesConfig(super.getResources().getConfiguration(), super.getResources().getDisplayMetrics());
                }
                // The LayoutInflater hook is installed only when dynamic text is enabled; an
                // applied skin alone does not install it.
                if (getDynamicEnable()) {
                    SkinUtils.hookLayoutInflater(this, pluginName);
                }
            }
        } catch (Exception e) {
            PluginLogger.detail("in activity hook LayoutInflater Failed");
            PluginLogger.logStackTrace(e);
        }
    }

    @Override
    public Resources getResources() {
        // The configuration and display metrics are pushed into the skin on every call so that
        // they follow the base resources. super.getResources is used here to avoid recursing into
        // this override.
        try {
            if (skinManager != null) {
                skinManager.updateResourcesConfig(super.getResources().getConfiguration(), super.getResources().getDisplayMetrics());
            }
            String pluginKey = getPluginKey();
            // With an empty key the base resources are returned. With a key and an applied skin,
            // the skin's resources are returned, unless they are null, in which case the base
            // resources are returned.
            if (!TextUtils.isEmpty(pluginKey) && (getDynamicEnable() || skinManager.getApplySkin())) {
                Resources dynamicResources = skinManager.getResources();
                if (dynamicResources != null) {
                    return dynamicResources;
                }
            }
            return super.getResources();
        } catch (Exception e) {
            PluginLogger.detail("get Resources failed in plugin");
            PluginLogger.logStackTrace(e);
            return super.getResources();
        }
    }

    @Override
    public Resources.Theme getTheme() {
        try {
            String pkg = getPluginKey();
            if (!TextUtils.isEmpty(pkg)) {
                Resources.Theme theme = skinManager.getTheme(super.getTheme());
                if (theme != null) {
                    return theme;
                }
            }
            return super.getTheme();
        } catch (Exception e) {
            PluginLogger.detail("getTheme failed");
            PluginLogger.logStackTrace(e);
            return super.getTheme();
        }
    }

    @Override
    public <T extends View> T findViewById(int id) {
        try {
            String pluginName = getPluginKey();
            // The top byte of a resource id is its package id. 0x7f0a0012 >> 24 gives 0x7f and
            // goes on to the skin path. A framework id such as 0x01020002 gives 0x01 and goes
            // straight to the base lookup. An id with the top bit set shifts to a negative value
            // and also goes to the base lookup.
            if (TextUtils.isEmpty(pluginName) || id >> 24 < 0x7e || skinManager.getApplySkin() != true) {
                return super.findViewById(id);
            }
            View view = super.findViewById(id);
            if (null != view) {
                return (T) view;
            }
            // Only a missed direct lookup is translated through the skin manager. If the
            // translated lookup also finds nothing, getLayoutParams throws and the catch repeats
            // the base lookup with the original id.
            int realViewId = skinManager.getId(id);
            View dynamicView = super.findViewById(realViewId);
            if (dynamicView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                SkinUtils.updateRelativeLayoutLayoutParams(dynamicView, pluginName);
            }
            return (T) dynamicView;
        } catch (Exception e) {
            PluginLogger.detail("SkinActivity findViewById failed");
            PluginLogger.logStackTrace(e);
            return super.findViewById(id);
        }
    }

    @Override
    public LayoutInflater getLayoutInflater() {
        try {
            PluginLogger.detail("use SkinActivity getLayoutInflater");
            String pluginName = getPluginKey();
            return getLayoutInflater(pluginName);
        } catch (Throwable e) {
            PluginLogger.detail("SkinActivity get LayoutInflater failed");
            PluginLogger.logStackTrace(e);
        }
        return super.getLayoutInflater();
    }

    private LayoutInflater getLayoutInflater(String pluginName) {
        // skinManager is non-null here whenever pluginName is non-empty, because both callers take
        // the name from getPluginKey, which creates it.
        if (skinLayoutInflater == null && !TextUtils.isEmpty(pluginName)) {
            if (!skinManager.getApplySkin()) {
                return super.getLayoutInflater();
            }
            LayoutInflater layoutInflater = super.getLayoutInflater();
            skinLayoutInflater = new SkinLayoutInflater(layoutInflater, this, pluginName);
            skinLayoutInflater.setFactory2(new SkinFactory2(pluginName));
        }
        // Once cached, the skinned inflater is returned whatever getApplySkin reports now.
        if (skinLayoutInflater == null) {
            return super.getLayoutInflater();
        } else {
            return skinLayoutInflater;
        }
    }

    private String getPluginKey() {
        String pluginKey = null;
        if (getPluginHandler() != null) {
            pluginKey = getPluginHandler().getPluginKey();
        }
        // Created lazily and initialized against the base resources, so the overrides that call
        // this method first see a ready manager.
        if (skinManager == null && !TextUtils.isEmpty(pluginKey)) {
            skinManager = PluginManager.getInstance(pluginKey).getSkinManager();
            skinManager.init(this, super.getResources());
        }
        return pluginKey;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            String pluginKey = getPluginKey();
            if(!TextUtils.isEmpty(pluginKey) && skinManager != null) {
                // The new configuration is paired with the base display metrics.
                skinManager.updateResourcesConfig(newConfig, super.getResources().getDisplayMetrics());
            }
        } catch (Exception e) {
            PluginLogger.detail("onConfigurationChanged Failed");
            PluginLogger.logStackTrace(e);
        }

    }

    /**
     * The getOrigin methods bypass every skin override and return the framework's own objects.
     */
    public Resources getOriginResources() {
        return super.getResources();
    }

    public Resources.Theme getOriginTheme() {
        return super.getTheme();
    }

    public LayoutInflater getOriginLayoutInflater() {
        return super.getLayoutInflater();
    }

    @Override
    public Object getSystemService(String name) {
        // While no skin is applied, every service passes through unchanged. Once a skin is
        // applied, only the LayoutInflater service is swapped, so LayoutInflater.from(this)
        // returns the skinned inflater. If building it throws, the base service is kept.
        if (skinManager == null || skinManager.getApplySkin() != true) {
            return super.getSystemService(name);
        }
        PluginLogger.detail("SkinActivity getSystemService ");
        Object systemService = super.getSystemService(name);
        if (systemService instanceof LayoutInflater) {
            String pluginName = getPluginKey();
            try {
                systemService = getLayoutInflater(pluginName);
            } catch (Exception e) {
            }
        }
        return systemService;
    }

    public Activity getOriginActivity() {
        // Each call builds a new AntiProxyActivity from the base theme, resources and inflater,
        // plus this activity.
        return new AntiProxyActivity(super.getTheme(), super.getResources(), super.getLayoutInflater(), this);
    }

    @Override
    public void setContentView(int layoutResId) {
        try {
            // On an inflation failure the skin is forced off and the layout is inflated again
            // without it. Without a skin manager the exception is rethrown.
            super.setContentView(layoutResId);
        } catch (Resources.NotFoundException | InflateException e) {
            if (skinManager == null) throw e;
            skinManager.setForceShutdownSkin(true, this);
            // The retry is not guarded, so a second failure reaches the caller.
            super.setContentView(layoutResId);
        }
    }
}
