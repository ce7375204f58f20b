/*
 * Per-plugin-key facade over PluginManager that keeps working when the plugin classes are absent
 * or the SDK is below 21. The constructor decides once, through pluginReady, whether calls
 * delegate to PluginManager or fall back to the host Resources, a local SoundBox and a default
 * SkinManagerProxy. Instances are cached by key in a static map, so activities and dialogs asking
 * for the same key share one proxy and its skin state. The fallbacks that read resources or
 * packageName need initPlugin to have run first, because only initPlugin sets those fields.
 */
package com.netease.ntunisdk.ngplugin.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.netease.ntunisdk.ngplugin.PluginManager;
import com.netease.ntunisdk.ngplugin.common.PluginCallback;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.common.dynamic.DynamicTextLanguage;
import com.netease.ntunisdk.ngplugin.common.res.SoundBox;
import com.netease.ntunisdk.ngplugin.common.skin.SkinCheckInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PluginManagerProxy {
    /**
     * Set only in the constructor and never cleared. The methods below that use PluginManager
     * branch on it.
     */
    private volatile boolean pluginReady = false;

    private String packageName;
    private final String pluginKey;
    private Resources resources;
    private SkinManagerProxy skinManagerProxy;

    private PluginManager pluginManager;
    private final SoundBox soundBox;

    /**
     * Raw map from plugin key to proxy. ConcurrentHashMap rejects null keys.
     */
    private static final Map instances = new ConcurrentHashMap();

    public static PluginManagerProxy getInstance(String pluginKey) {
        try {
            // Double-checked creation: the synchronized re-check stops two threads from both
            // building a proxy for a new key.
            if (!PluginManagerProxy.instances.containsKey(pluginKey)) {     //自动创建实例
                synchronized (PluginManagerProxy.instances) {
                    if (!PluginManagerProxy.instances.containsKey(pluginKey))
                        PluginManagerProxy.instances.put(pluginKey, new PluginManagerProxy(pluginKey));
                }
            }
            return (PluginManagerProxy) PluginManagerProxy.instances.get(pluginKey);
        }catch (Exception e){
            PluginLogger.d( "get PluginManagerProxy Exception" );
            PluginLogger.logStackTrace( e );
        }
        // Reached for a null key, because ConcurrentHashMap throws on containsKey(null). The proxy
        // returned under key "null" is not cached, so each such call builds a new one.
        return new PluginManagerProxy("null");
    }

    public PluginManagerProxy(String pluginKey) {
        this.pluginKey = pluginKey;
        this.soundBox = new SoundBox();

        // Below API 21 the plugin is never used, and the default proxy reports skinning off.
        if (Build.VERSION.SDK_INT < 21) {
            // 使用默认的即可
            this.skinManagerProxy = new SkinManagerProxy();

        } else {  // 不低于 21 的版本

            try {
                Class.forName( "com.netease.ntunisdk.ngplugin.PluginManager");
                pluginManager = PluginManager.getInstance(pluginKey);
                // Only a successful class probe leads to pluginReady being set. Other exceptions
                // from PluginManager.getInstance are not caught here.
                this.skinManagerProxy = new SkinManagerProxy(pluginManager.getSkinManager());
                pluginReady = true;

            }catch (ClassNotFoundException e) {
                // 使用默认的即可
                this.skinManagerProxy = new SkinManagerProxy();
            }

        }
    }

    public SkinManagerProxy getSkinManagerProxy() {
        return skinManagerProxy;
    }

    public int getId(String name, String type) {
        if (pluginReady) return pluginManager.getId(name, type);

        // Without the plugin, getIdentifier returns 0 for an unknown name.
        return resources.getIdentifier(name, type, packageName);
    }

    public int getId(int id) {
        if (pluginReady) return pluginManager.getId(id);

        // Without the plugin the ID is returned unchanged.
        return id;
    }

    public synchronized void reset() {
        if (pluginReady) pluginManager.reset();
    }

    /***
     * @param callback 初始化完成回调
     * */

    public void initPlugin(Activity activity, Resources resources, String pluginKey, SkinCheckInfo checkInfo, PluginCallback callback) {
        // Stored for the fallback paths. It must be set before any fallback getter, setTextColor,
        // getDrawable or getColor is used.
        this.resources = resources;

        if (soundBox != null) soundBox.init(activity);

        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(activity.getPackageName(), 0);
            // If the package lookup fails, packageName keeps its earlier value, which is null on
            // first use.
            packageName = packageInfo.packageName;
        }catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (pluginReady) {
            this.pluginManager.initPlugin(activity, resources, pluginKey, checkInfo, callback);

        }else {
            // Without the plugin nothing loads, so the callback fires at once on the calling
            // thread.
            if (callback != null) callback.onFinish();
        }
    }

    /**
     * Works the same as the five-argument version, plus a plugin file directory that is passed on
     * to PluginManager.
     */
    public void initPlugin(Activity activity, Resources resources, @Nullable String pluginKey, String pluginFileDir, SkinCheckInfo checkInfo, PluginCallback callback) {
        this.resources = resources;
        if (soundBox != null) soundBox.init(activity);

        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(activity.getPackageName(), 0);
            packageName = packageInfo.packageName;
        }catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (pluginReady) {
            this.pluginManager.initPlugin(activity, resources, pluginKey, pluginFileDir, checkInfo, callback);

        }else {
            if (callback != null) callback.onFinish();
        }
    }

    public Typeface getTypeface() {
        if (pluginReady) return pluginManager.getTypeface();
        return null;
    }


    public String getString(Context context, int id) {
        if (pluginReady) return pluginManager.getString(context, id);

        return context.getString(id);
    }

    public String getString(Context context, int id, Object... formatArgs) {
        if (pluginReady) return pluginManager.getString(context, id, formatArgs);

        return context.getString(id, formatArgs);
    }

    public String getString(Context context, String idName) {
        if (pluginReady) return pluginManager.getString(context, idName);

        // An unknown name gives 0, which makes getString throw Resources.NotFoundException.
        // getDimensionPixelOffset(String) below behaves the same way.
        int id = resources.getIdentifier(idName, "string", packageName);
        return resources.getString(id);
    }


    public int getDimensionPixelOffset(int id) {
        if (pluginReady) return pluginManager.getDimensionPixelOffset(id);

        return resources.getDimensionPixelOffset(id);
    }


    public int getDimensionPixelOffset(String idName) {
        if (pluginReady) return pluginManager.getDimensionPixelOffset(idName);

        int id = resources.getIdentifier(idName, "dimen", packageName);
        return resources.getDimensionPixelOffset(id);
    }

    public AssetManager getOriginAssets() {
        if (pluginReady) return pluginManager.getOriginAssets();
        return resources.getAssets();
    }

    public Resources getOriginResources() {
        if (pluginReady) return pluginManager.getOriginResources();

        return resources;
    }

    public Resources getSkinResources() {
        if (pluginReady) return pluginManager.getSkinResources();
        // Null means there are no skin resources without the plugin, as getTypeface returns null
        // in the same case.
        return null;
    }


    /*************************  PluginSound ****************************/
    // 内部声音
    public void playSound(int id) {
        if(pluginReady) {
            pluginManager.playSound(id);
        }else {
            // This SoundBox was initialized with the activity in initPlugin.
            if (soundBox != null) soundBox.playSound(id);
        }
    }

    // 加载声音
    public void loadSounds() {
        // Loads from the skin manager's asset manager. Without the plugin nothing is loaded.
        if (pluginReady) pluginManager.loadSounds(skinManagerProxy.getAssetManager());
    }

    public void setPlaySoundVolume(float playSoundVolume) {
        if (pluginReady) {
            pluginManager.setPlaySoundVolume(playSoundVolume);
        }else {
            if (soundBox != null) soundBox.setPlaySoundVolume(playSoundVolume);
        }
    }


    /*************************  PluginSound ends ****************************/

    /*************************  PluginSkinManager ****************************/
    // 换肤
    public boolean getApplySkin() {
        if (pluginReady) return pluginManager.getApplySkin();
        return false;
    }

    public synchronized Activity getProxyActivity(Activity activity) {
        try {

            if (pluginReady) {
                if (!(activity instanceof PluginActivityProxy)) {
                    // A plain activity is wrapped through PluginManager. An activity that already
                    // extends PluginActivityProxy applies the skin itself and is returned as is.
                    return pluginManager.getProxyActivity(pluginKey, activity);
                }
                return activity;
            }
        }catch (Exception e) {
            PluginLogger.detail("getProxyActivity Failed, Exception: "+e);
        }
        // Without the plugin, or after any exception, the activity comes back unchanged.
        return activity;
    }

    public Activity getOriginActivity(Activity activity) {
        return activity;
    }

    // 换肤设置颜色
    public void setTextColor(View tv, int id) {
        try {
            if (pluginReady) {

                // Goes through the skin manager that the constructor wrapped for this key.
                skinManagerProxy.getSkinManager().setTextColor(tv, id);

            }else {

                // 兼容肤色 and 正常取色
                ColorStateList csl = resources.getColorStateList(id);
                // The null check covers a missing state list, in which case the single color is
                // used. Views that are not TextViews are left unchanged in both branches.
                if (csl != null) {
                    if (tv instanceof TextView) ((TextView) tv).setTextColor(csl);
                }else {
                    int colorValue = resources.getColor(id);
                    if (tv instanceof TextView) ((TextView) tv).setTextColor(colorValue);
                }

            }
        }catch (Exception e) {
            PluginLogger.logStackTrace(e);
        }
    }

    public Drawable getDrawable(int id) {
        try {

            // Any exception on the skin path makes the catch block retry with the host resources.
            // An error during that retry propagates to the caller.
            if (pluginReady) return skinManagerProxy.getSkinManager().getDrawable(id);

            return resources.getDrawable(id);
        }catch (Exception e) {
            return resources.getDrawable(id);
        }
    }

    public Integer getColor(int id) {
        try {

            // Returns a boxed value. The same host-resource retry as in getDrawable applies.
            if (pluginReady) return skinManagerProxy.getSkinManager().getColor(id);
            return resources.getColor(id);
        }catch (Exception e) {
            return resources.getColor(id);
        }
    }

    public View onCreatedViewGroup(Context context, int resource, ViewGroup root, boolean attachToRoot) {

        if(pluginReady) return pluginManager.onCreatedViewGroup(context, resource, root, attachToRoot);

        // Falls back to a plain inflate with the context's own inflater.
        return LayoutInflater.from(context).inflate(resource, root, attachToRoot);
    }

    /*************************  PluginSkinManager ends ****************************/

    // 动态化
    public void setDynamicTextSwitch(boolean enable) {
        if (pluginReady) pluginManager.setDynamicTextSwitch(enable);
    }
    /**
     * Synchronized, unlike setDynamicTextSwitch. Without the plugin it always reports false.
     */
    synchronized public boolean getDynamicTextSwitch() {
        if (pluginReady) return pluginManager.getDynamicTextSwitch();
        return false;
    }
    public void setPluginLanguage (String lang, String country, String variant) {
        if (pluginReady) pluginManager.setPluginLanguage(lang, country, variant);
    }
    public void updatePluginLanguage(String lang, String country, String variant) {
        if (pluginReady) pluginManager.updatePluginLanguage(lang, country, variant);
    }
    public PluginHandler registerDynamic(Context context, String bkUrl, String popUrl, String helpUrl, DynamicTextLanguage textLanguage, PluginCallback callback) {
        if (pluginReady) return pluginManager.registerDynamic(context, bkUrl, popUrl, helpUrl, textLanguage, callback);
        // Without the plugin nothing is registered, and a handler carrying only the key and URLs
        // is returned.
        return new PluginHandler( pluginKey, bkUrl, popUrl, helpUrl );
    }
    public void updateText(PluginHandler pluginHandler, DynamicTextLanguage textLanguage) {
        if (pluginReady) pluginManager.updateText(pluginHandler, textLanguage);
    }
}
