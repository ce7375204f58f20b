/*
 * Base FragmentActivity that sends view lookup, layout inflation, resources and theme through a
 * SkinManagerProxy shared per plugin key, so a subclass only has to supply getPluginHandler.
 * initSkinManagerProxy fetches the proxy lazily from PluginManagerProxy.getInstance, and any
 * override may be the first to trigger it, including calls made before onCreate. Skinned resources
 * or inflaters are returned only when a plugin key exists and skinning or dynamic text is on.
 * Otherwise, and after any caught exception, each override returns the plain FragmentActivity
 * result. A failed probe for the PluginManager class clears classAvailable, which then keeps
 * getDynamicEnable and getLayoutInflater on their fallback for this instance.
 */
package com.netease.ntunisdk.ngplugin.proxy;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.dynamic.TextCache;
import com.netease.ntunisdk.ngplugin.skin.AntiProxyActivity;
import com.netease.ntunisdk.ngplugin.skin.SkinFactory2;
import com.netease.ntunisdk.ngplugin.skin.SkinLayoutInflater;
import com.netease.ntunisdk.ngplugin.utils.SkinUtils;

/**
 * Activity 代理类
 */
public abstract class PluginActivityProxy extends FragmentActivity {
    /**
     * PluginManagerProxy shares this object for each plugin key, so settings made through it, such
     * as setApplySkin, reach every activity using the same key. It stays null while the plugin key
     * is empty.
     */
    private SkinManagerProxy skinManagerProxy;
    /**
     * Set false the first time the PluginManager class is missing and never set back, so later
     * getDynamicEnable and getLayoutInflater calls skip the class probe.
     */
    private volatile boolean classAvailable = true;

    /**
     * Built once by createSkinInflater and reused by both getLayoutInflater and getSystemService.
     */
    private SkinLayoutInflater skinLayoutInflater;

    // 需要子类来实现
    public abstract PluginHandler getPluginHandler();

    // 子类有需求可以自行实现
    public boolean forceReset() {
        // The default true makes initSkinManagerProxy turn skinning off when this activity first
        // sets up its proxy. Override it to keep the current skin state.
        return true;
    }
    public boolean isDynamicTextEnable() {
        // Host-side switch. getDynamicEnable ANDs it with the handler and TextCache checks, so
        // returning false turns dynamic text off here even when the text is ready.
        return true;
    }

    // 动态化开启情况
    private boolean getDynamicEnable() {

        try {
            if (!classAvailable) return false;

            PluginHandler handler = getPluginHandler();

            // Throws ClassNotFoundException when the plugin classes are absent, and that case
            // turns these checks off for the rest of this instance's life.
            Class.forName("com.netease.ntunisdk.ngplugin.PluginManager");

            boolean dynamicEnable = false;
            if (handler != null && handler.isDynamicRegister()) { // 动态化开启了
                // True only if the handler registered dynamic text and TextCache reports the text
                // for its URL key as enabled.
                dynamicEnable = TextCache.getInstance().isEnable(handler.getUrlKey()); // 资源准备好
                // 还需要判断 是否有宿主开启了
                boolean hostDynamicEnable = isDynamicTextEnable();

                dynamicEnable = hostDynamicEnable && dynamicEnable;
            }
            return dynamicEnable;

        } catch (ClassNotFoundException e) {
            PluginLogger.detail( "PluginActivityProxy: getDynamicEnable ClassNotFoundException" );
            PluginLogger.logStackTrace( e );
            classAvailable = false;

        }catch (Exception e) {
            // 其他异常按未开启处理
        }
        // Also reached after any caught exception, so a failure counts as dynamic text off.
        return false;
    }

    private String getPluginKey2() {
        String pluginKey = null;
        if (getPluginHandler() != null) pluginKey = getPluginHandler().getPluginKey();
        return pluginKey;
    }

    /***
     *  初始化工作
     * */
    private void initSkinManagerProxy() {

        // Runs its setup only once per activity, so a later change in the plugin key does not swap
        // the proxy.
        if (skinManagerProxy != null) return;

        String pluginKey = getPluginKey2();
        if (!TextUtils.isEmpty(pluginKey)) {

            skinManagerProxy = PluginManagerProxy.getInstance(pluginKey).getSkinManagerProxy();
            // This acts on the shared proxy, so it also turns skinning off for other activities
            // that use the same key.
            if (forceReset()) skinManagerProxy.setApplySkin(false);
            // Passes the base resources rather than those from the overridden getResources, so the
            // skin manager starts from the host's own resources.
            skinManagerProxy.init(this, super.getResources());
        }
    }

    /***
     * 重写 findViewById, 资源 ID 最高字节不小于 126 且开启换肤时,
     * 先按原 ID 查找, 找不到再按换肤后的 ID 查找
     * */
    @Override
    public <T extends View> T findViewById(int id) {
        try {
            initSkinManagerProxy();

            String pluginKey = getPluginKey2();
            // Only the top byte of the ID is tested. 0x7f010001 >> 24 is 127 and takes the skin
            // path, while a framework ID such as 0x01020002 gives 1 and goes straight to the plain
            // lookup. A non-empty key means initSkinManagerProxy has already set skinManagerProxy.
            if (!TextUtils.isEmpty(pluginKey) && (id>>24 >= 126) && skinManagerProxy.getApplySkin()) {

                View result = super.findViewById(id);   // 先获取一下 id 值, 是否在应用已经存在这个 id 了
                if (result != null)	return (T) result;

                // The skin manager maps the ID to its skinned counterpart. Any exception in this
                // block is logged, and the plain lookup at the end runs instead.
                View skinView = super.findViewById(skinManagerProxy.getId(id));
                if (skinView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    // Only views laid out in a RelativeLayout get their params adjusted by
                    // SkinUtils for this key.
                    SkinUtils.updateRelativeLayoutLayoutParams(skinView, pluginKey);
                }
                return (T) skinView;
            }
        }catch(Exception e) {
            PluginLogger.detail("SkinActivity findViewById failed");
            PluginLogger.logStackTrace(e);
        }
        return super.findViewById(id);
    }


    @NonNull
    @Override
    public LayoutInflater getLayoutInflater() {
        try {
            // With classAvailable false this skips straight to the base inflater at the end.
            if (classAvailable) return createSkinInflater(getPluginKey2());

        }catch (ClassNotFoundException e) {
            // This ClassNotFoundException comes from the class probe inside createSkinInflater.
            classAvailable = false;
            PluginLogger.detail("PluginActivityProxy: getLayoutInflater ClassNotFoundException");
            PluginLogger.logStackTrace(e);
            return super.getLayoutInflater();

        }catch (Exception e) {
            // 打印一下异常情况
            PluginLogger.detail("PluginActivityProxy: getLayoutInflater Exception: "+e);
            PluginLogger.logStackTrace(e);
            return super.getLayoutInflater();
        }
        return super.getLayoutInflater();
    }

    @Override
    public Resources getResources() {
        try {
            initSkinManagerProxy();

            // Pushes the current base configuration and display metrics on every call, so the
            // skinned resources follow rotation or density changes before they are returned.
            skinManagerProxy.updateResourcesConfig(super.getResources().getConfiguration(), super.getResources().getDisplayMetrics()); // 更新

            // Skinned resources are used when either dynamic text or skinning is on. A null result
            // from the proxy falls back to the base resources.
            if (getDynamicEnable() || skinManagerProxy.getApplySkin() ) {
                Resources resources = skinManagerProxy.getResources();
                if (resources != null) return resources;
            }
        }catch (Exception e){
            PluginLogger.detail( "PluginActivityProxy: getResources Failed" );
            PluginLogger.logStackTrace( e );
        }
        return super.getResources();
    }

    @Override
    public Resources.Theme getTheme() {
        try {
            initSkinManagerProxy();
            // The proxy passes the base theme through unchanged when it has no skin manager.
            Resources.Theme theme =  skinManagerProxy.getTheme(super.getTheme());
            if (theme != null) return theme;

        }catch (Exception e) { // 如果异常, 原始的
            PluginLogger.detail( "PluginActivityProxy: getTheme Failed" );
            PluginLogger.logStackTrace( e );
        }

        return super.getTheme();
    }

    @Override
    public Object getSystemService(@NonNull String name) {

        // LayoutInflater.from(this) asks for the layout inflater service here, so replacing it
        // sends that common inflation path through the skin inflater too.
        Object obj = super.getSystemService(name);

        if (obj instanceof LayoutInflater) {
            String pluginKey = getPluginKey2();
            try {
                // createSkinInflater returns the base inflater itself when the key is empty or
                // skinning is off.
                obj = createSkinInflater(pluginKey);
            }catch (Exception e) {
                // 失败时保留原始的 LayoutInflater
            }
        }

        return obj;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Base onCreate runs first. The skin setup below runs after it, and any failure there is
        // only logged.
        super.onCreate(savedInstanceState);
        try {
            String pluginKey = getPluginKey2();
            if (!TextUtils.isEmpty(pluginKey)) {
                initSkinManagerProxy();
                skinManagerProxy.updateResourcesConfig(super.getResources().getConfiguration(), super.getResources().getDisplayMetrics()); // 更新

                if (getDynamicEnable()) {
                    // The dynamic text hook is installed only if getDynamicEnable holds at
                    // creation time. Turning it on later does not hook this activity.
                    SkinUtils.hookLayoutInflater(this, pluginKey);
                }
            }
        }catch (Exception e){
            PluginLogger.detail( "PluginActivityProxy: onCreate Failed" );
            PluginLogger.logStackTrace( e );
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        try {
            // Nothing is updated if no proxy has been created yet. newConfig is passed directly
            // because it already holds the new state.
            if (skinManagerProxy != null) {
                skinManagerProxy.updateResourcesConfig(newConfig, super.getResources().getDisplayMetrics());
            }
        }catch (Exception e) {
            PluginLogger.detail( "PluginActivityProxy: onConfigurationChanged Failed" );
            PluginLogger.logStackTrace( e );
        }

    }

    @Override
    public void setContentView(int layoutResID) {
        try {
            super.setContentView(layoutResID);
        }catch (InflateException e) {
            // The skin is shut down for this context and the layout is inflated again without it.
            // Without a skin manager the exception is rethrown.
            if (skinManagerProxy == null) throw e;
            skinManagerProxy.setForceShutdownSkin(true, this); // 异常尝试不换肤
            // A second InflateException from this call is not caught and reaches the caller.
            super.setContentView(layoutResID);
        }
    }

    public Activity getOriginActivity() {
        // Hands out the base theme, resources and inflater, so the caller's view of the activity
        // is not affected by the skin overrides above.
        return new AntiProxyActivity(super.getTheme(), super.getResources(), super.getLayoutInflater(), this);
    }

    public Resources.Theme getOriginTheme() {
        // Like getOriginResources and getOriginLayoutInflater, this calls super directly and
        // bypasses the overrides.
        return super.getTheme();
    }

    public Resources getOriginResources() {
        return super.getResources();
    }

    public LayoutInflater getOriginLayoutInflater() {
        return super.getLayoutInflater();
    }

    private LayoutInflater createSkinInflater(String pluginKey) throws ClassNotFoundException {
        // An empty key means no proxy exists, so the base inflater is returned before
        // initSkinManagerProxy runs.
        if (TextUtils.isEmpty(pluginKey)) return super.getLayoutInflater();

        initSkinManagerProxy(); // 因为此方法可能会在 onCreate 调用前相关方法, 所以在此初始化

        if (!skinManagerProxy.getApplySkin()) return super.getLayoutInflater();


        // Throws ClassNotFoundException to the caller. getLayoutInflater records it in
        // classAvailable, while getSystemService only keeps the original service.
        Class.forName( "com.netease.ntunisdk.ngplugin.PluginManager" );

        final LayoutInflater selfInflater = super.getLayoutInflater();
        // The inflater is built once with the key in use at that moment, then cached and reused.
        if (skinLayoutInflater == null) {
            skinLayoutInflater = new SkinLayoutInflater(selfInflater, this, pluginKey);
            skinLayoutInflater.setFactory2(new SkinFactory2(pluginKey));
        }

        return skinLayoutInflater.getSelf();
    }
}
