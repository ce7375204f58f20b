package com.netease.ntunisdk.ngplugin.skin;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.utils.SkinUtils;

/**
 * Creates each inflated view (the context's own factory, e.g. the activity, goes first) and puts
 * the dynamic texts into its text attributes.
 */
public class SkinFactory2 implements LayoutInflater.Factory2 {
    private static final String[] PREFIXES = {"android.widget.", "android.webkit.", "android.app.", "android.view."};
    private final String pluginKey;

    public SkinFactory2(String pluginKey) {
        this.pluginKey = pluginKey;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        View view = null;
        if (context instanceof LayoutInflater.Factory2) {
            view = ((LayoutInflater.Factory2) context).onCreateView(parent, name, context, attrs);
        }
        if (view == null) view = createView(name, context, attrs);
        if (view != null) {
            SkinUtils.dynamicText(view, attrs, pluginKey);
            SkinUtils.fixTextSelectHandleBug(view, pluginKey);
        }
        return view;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return onCreateView(null, name, context, attrs);
    }

    private View createView(String name, Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        String[] prefixes = name.indexOf('.') >= 0 ? new String[]{null} : PREFIXES;
        for (String prefix : prefixes) {
            try {
                return Build.VERSION.SDK_INT >= 29 ? inflater.createView(context, name, prefix, attrs)
                        : inflater.createView(name, prefix, attrs);
            } catch (ClassNotFoundException ignored) {
            } catch (Exception e) {
                PluginLogger.detail("SkinFactory2 createView " + name + " failed: " + e);
                return null;
            }
        }
        return null;
    }
}
