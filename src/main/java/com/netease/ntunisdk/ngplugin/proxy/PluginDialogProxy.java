/*
 * Base Dialog that hooks its context's layout inflater for dynamic text while it is being built,
 * and that resolves skinned view IDs in findViewById through the per-key PluginManagerProxy. Both
 * constructors run the same steps: probe for the PluginManager class, read the plugin key from
 * getPluginHandler, and hook only when that key's dynamic text switch is on. A missing class
 * clears dynamicHookEnabled, after which this dialog skips both the hook and the skin ID mapping.
 */
package com.netease.ntunisdk.ngplugin.proxy;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.netease.ntunisdk.ngplugin.PluginManager;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.utils.SkinUtils;

public abstract class PluginDialogProxy extends Dialog {


    public PluginDialogProxy(@NonNull Context context) {
        super(context);
        PluginLogger.detail("create PluginDialogProxy");
        try {
            // Field initializers run after super(context) returns, so dynamicHookEnabled is
            // already true here. getPluginHandler is called during construction, before any
            // subclass field initializers run, so an implementation must not depend on subclass
            // fields.
            if (dynamicHookEnabled) {
                Class.forName( "com.netease.ntunisdk.ngplugin.PluginManager" );
                String pluginKey = getPluginKey3();
                if (pluginKey != null && !TextUtils.isEmpty( pluginKey ) && PluginManager.getInstance(pluginKey).getDynamicTextSwitch()) {
                    SkinUtils.hookLayoutInflater(context, pluginKey);
                }
            }
        }catch (ClassNotFoundException e) {
            PluginLogger.detail( "PluginDialogProxy: PluginDialogProxy ClassNotFoundException" );
            PluginLogger.logStackTrace( e );
            dynamicHookEnabled = false;
        }catch (Exception e) {
            PluginLogger.detail( "PluginDialogProxy hook LayoutInflater Failed" );
            PluginLogger.logStackTrace( e );
        }
    }

    public PluginDialogProxy(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        PluginLogger.detail("create PluginDialogProxy");
        try {
            if (dynamicHookEnabled) {
                Class.forName( "com.netease.ntunisdk.ngplugin.PluginManager" );
                String pluginKey = getPluginKey3();

                if (pluginKey != null && !TextUtils.isEmpty( pluginKey ) && PluginManager.getInstance(pluginKey).getDynamicTextSwitch()) {
                    SkinUtils.hookLayoutInflater(context, pluginKey);
                }
            }
        }catch (ClassNotFoundException e) {
            PluginLogger.detail( "PluginDialogProxy: PluginDialogProxy ClassNotFoundException" );
            PluginLogger.logStackTrace( e );
            dynamicHookEnabled = false;
        }catch (Exception e) {
            PluginLogger.detail( "PluginDialogProxy hook LayoutInflater Failed" );
            PluginLogger.logStackTrace( e );
        }
    }

    // query pluginHandler
    public abstract PluginHandler getPluginHandler();

    // query pluginKey
    private String getPluginKey3() {
        String pluginKey = null;
        // Returns null when there is no handler, and both callers treat null like an empty key.
        if (getPluginHandler() != null) pluginKey = getPluginHandler().getPluginKey();
        return pluginKey;
    }

    // 是否有 hook动态化
    private volatile boolean dynamicHookEnabled = true;

    /***
     * 重写 findViewById, 资源 ID 最高字节不小于 126 且开启换肤时,
     * 先按原 ID 查找, 找不到再按换肤后的 ID 查找
     * */

    @Override
    public <T extends View> T findViewById(int id) {
        try {
            if (dynamicHookEnabled) {
                Class.forName( "com.netease.ntunisdk.ngplugin.PluginManager" );
                String pluginKey = getPluginKey3();
                // Uses the same high-byte test as the activity. An ID such as 0x7f0a0001 gives
                // 127, and the skin mapping is tried only if the plain lookup finds nothing.
                if (!TextUtils.isEmpty(pluginKey) && (id>>24 >= 126) && PluginManagerProxy.getInstance(pluginKey).getApplySkin()) {
                    View result = super.findViewById(id);   // 先获取一下 id 值, 是否在应用已经存在这个 id 了
                    if (result != null)	return (T) result;

                    // Unlike the activity version, no layout params are adjusted here, and a null
                    // result is returned as is.
                    return (T) super.findViewById(PluginManagerProxy.getInstance(pluginKey).getId(id));
                }
            }
        }catch(ClassNotFoundException e) {
            PluginLogger.detail( "PluginDialogProxy: PluginDialogProxy findViewById ClassNotFoundException" );
            PluginLogger.logStackTrace( e );
            // After this, every call skips the probe and goes straight to the plain lookup.
            dynamicHookEnabled = false;
        }catch(Exception e) {
            PluginLogger.detail("PluginDialogProxy findViewById has Failed");
            PluginLogger.logStackTrace(e);
        }
        return super.findViewById(id);
    }
}
