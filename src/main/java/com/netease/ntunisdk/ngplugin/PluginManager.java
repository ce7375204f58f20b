package com.netease.ntunisdk.ngplugin;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.netease.ntunisdk.ngplugin.common.PluginCallback;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.common.dynamic.DynamicTextLanguage;
import com.netease.ntunisdk.ngplugin.common.res.SoundBox;
import com.netease.ntunisdk.ngplugin.common.skin.SkinCheckInfo;
import com.netease.ntunisdk.ngplugin.core.PluginCore;
import com.netease.ntunisdk.ngplugin.core.PluginFile;
import com.netease.ntunisdk.ngplugin.core.PluginFileCallBack;
import com.netease.ntunisdk.ngplugin.core.PluginInfo;
import com.netease.ntunisdk.ngplugin.core.PluginLanguage;
import com.netease.ntunisdk.ngplugin.dynamic.TextCache;
import com.netease.ntunisdk.ngplugin.skin.ProxyFragmentActivity;
import com.netease.ntunisdk.ngplugin.skin.SkinLayoutInflater;
import com.netease.ntunisdk.ngplugin.skin.SkinManager;
import com.netease.ntunisdk.ngplugin.utils.SkinUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The plugin of one key: its skin (loaded from a skin package, see PluginFile), its sounds, its
 * language and its dynamic texts.
 */
public class PluginManager {
    private static final String VERSION = "1.5.6(3)";
    private static final Map<String, PluginManager> instances = new ConcurrentHashMap<>();
    private static volatile String textServerFlag = "";

    private final String pluginKey;
    private final SkinManager skinManager;
    private final SoundBox soundBox = new SoundBox();
    private final PluginFile pluginFile;
    private volatile PluginLanguage pluginLanguage;
    private volatile boolean dynamicTextSwitch = true;

    private PluginManager(String pluginKey) {
        this.pluginKey = pluginKey;
        this.skinManager = new SkinManager(pluginKey);
        this.pluginFile = new PluginFile(pluginKey);
    }

    public static PluginManager getInstance(String pluginKey) {
        return instances.computeIfAbsent(pluginKey, PluginManager::new);
    }

    public static String getVersion() {
        return VERSION;
    }

    /** The text server's area flag, sent with every dynamic text request. */
    public static void setTextServerFlag(String flag) {
        textServerFlag = flag == null ? "" : flag;
    }

    /**
     * Applies the game's settings: "dynamicTextSwitch" and "applySkin", to the plugin named by
     * "pluginKey" or, without one, to every plugin.
     */
    public static void updateConfig(JSONObject config) {
        String key = config.optString("pluginKey");
        for (PluginManager manager : instances.values()) {
            if (!TextUtils.isEmpty(key) && !key.equals(manager.pluginKey)) continue;
            if (config.has("dynamicTextSwitch")) manager.setDynamicTextSwitch(config.optBoolean("dynamicTextSwitch"));
            if (config.has("applySkin")) manager.skinManager.setApplySkin(config.optBoolean("applySkin"));
        }
    }

    public SkinManager getSkinManager() {
        return skinManager;
    }

    public int getId(String name, String type) {
        return skinManager.getIdentifier(name, type);
    }

    public int getId(int id) {
        return skinManager.getId(id);
    }

    /** Drops the skin: the host's resources and sounds are used again. */
    public synchronized void reset() {
        skinManager.setPluginInfo(null);
        pluginFile.setPluginFileName("");
        soundBox.loadSounds(skinManager.getOriginResources() == null ? null : skinManager.getOriginResources().getAssets());
    }

    /** Loads the skin package asset named pluginName; the callback runs on the main thread. */
    public void initPlugin(Activity activity, Resources resources, String pluginName, SkinCheckInfo checkInfo, PluginCallback callback) {
        prepare(activity, resources);
        if (TextUtils.isEmpty(pluginName)) {
            finish(callback);
            return;
        }
        pluginFile.init(activity, pluginName, pluginLanguage, checkInfo, fileCallBack(callback));
    }

    /**
     * Loads the skin package file pluginName in pluginFileDir (or the file pluginFileDir when the
     * name is empty), taking the skin APK named after the host package when it holds several.
     */
    public void initPlugin(Activity activity, Resources resources, String pluginName, String pluginFileDir, SkinCheckInfo checkInfo, PluginCallback callback) {
        prepare(activity, resources);
        if (TextUtils.isEmpty(pluginFileDir)) {
            finish(callback);
            return;
        }
        String path = TextUtils.isEmpty(pluginName) ? pluginFileDir : new File(pluginFileDir, pluginName).getAbsolutePath();
        pluginFile.init(activity, path, activity.getPackageName(), pluginLanguage, checkInfo, fileCallBack(callback));
    }

    private void prepare(Activity activity, Resources resources) {
        if (PluginCore.getInstance() == null) PluginCore.init(activity);
        skinManager.init(activity, resources);
        soundBox.init(activity);
    }

    private PluginFileCallBack fileCallBack(final PluginCallback callback) {
        return new PluginFileCallBack() {
            @Override
            public void onFinish(boolean success, PluginInfo info) {
                PluginLogger.d("PluginManager", pluginKey + " skin loaded: " + success);
                skinManager.setPluginInfo(success ? info : null);
                if (success) soundBox.loadSounds(skinManager.getAssetManager());
                finish(callback);
            }
        };
    }

    private static void finish(final PluginCallback callback) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFinish();
            }
        });
    }

    public Typeface getTypeface() {
        return SkinUtils.getTypeface(skinManager.getAssetManager(), null, pluginLanguage);
    }

    public String getString(Context context, int id) {
        return resources(context).getString(id);
    }

    public String getString(Context context, int id, Object... formatArgs) {
        return resources(context).getString(id, formatArgs);
    }

    public String getString(Context context, String idName) {
        return getString(context, getId(idName, "string"));
    }

    public int getDimensionPixelOffset(int id) {
        return skinManager.getResources().getDimensionPixelOffset(id);
    }

    public int getDimensionPixelOffset(String idName) {
        return getDimensionPixelOffset(getId(idName, "dimen"));
    }

    private Resources resources(Context context) {
        Resources resources = skinManager.getResources();
        return resources != null ? resources : context.getResources();
    }

    public AssetManager getOriginAssets() {
        return skinManager.getOriginResources().getAssets();
    }

    public Resources getOriginResources() {
        return skinManager.getOriginResources();
    }

    public Resources getSkinResources() {
        return skinManager.getSkinResources();
    }

    public void playSound(int id) {
        soundBox.playSound(id);
    }

    public void loadSounds(AssetManager assetManager) {
        soundBox.loadSounds(assetManager);
    }

    public void setPlaySoundVolume(float playSoundVolume) {
        soundBox.setPlaySoundVolume(playSoundVolume);
    }

    public boolean getApplySkin() {
        return skinManager.getApplySkin();
    }

    /** The activity seen through the skin, for code that was handed a plain host activity. */
    public Activity getProxyActivity(String pluginKey, Activity activity) {
        if (activity instanceof FragmentActivity && getInstance(pluginKey).getApplySkin()) {
            return new ProxyFragmentActivity(pluginKey, (FragmentActivity) activity);
        }
        return activity;
    }

    /** Inflates a layout through the skin, whatever the context. */
    public View onCreatedViewGroup(Context context, int resource, ViewGroup root, boolean attachToRoot) {
        return new SkinLayoutInflater(LayoutInflater.from(context), context, pluginKey).inflate(resource, root, attachToRoot);
    }

    public void setDynamicTextSwitch(boolean enable) {
        dynamicTextSwitch = enable;
    }

    public boolean getDynamicTextSwitch() {
        return dynamicTextSwitch;
    }

    /** The language of the next skin loaded. */
    public void setPluginLanguage(String lang, String country, String variant) {
        pluginLanguage = new PluginLanguage(lang, country, variant);
    }

    /** Sets the language and applies it to the skin in use. */
    public void updatePluginLanguage(String lang, String country, String variant) {
        setPluginLanguage(lang, country, variant);
        skinManager.setLocale(pluginLanguage.getLocale());
    }

    /** Registers the dynamic texts of the URLs and starts fetching them. */
    public PluginHandler registerDynamic(Context context, String bkUrl, String popUrl, String helpUrl, DynamicTextLanguage textLanguage, PluginCallback callback) {
        PluginHandler handler = new PluginHandler(pluginKey, bkUrl, popUrl, helpUrl);
        handler.setDynamicRegister(true);
        updateText(handler, textLanguage, callback);
        return handler;
    }

    /** Fetches the handler's texts again in another language. */
    public void updateText(PluginHandler pluginHandler, DynamicTextLanguage textLanguage) {
        updateText(pluginHandler, textLanguage, null);
    }

    private void updateText(PluginHandler handler, DynamicTextLanguage textLanguage, PluginCallback callback) {
        TextCache.getInstance().load(handler, textLanguage == null ? null : textLanguage.getLanguage(), textServerFlag, callback);
    }
}
