package com.netease.ntunisdk.ngplugin.skin;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.ntunisdk.ngplugin.PluginManager;
import com.netease.ntunisdk.ngplugin.utils.SkinUtils;

/**
 * Inflates the skin's layout for a host layout id while the skin is applied, then gives the views
 * of the skin's ids the host's ids, so the host finds them under its own R.id values.
 */
public class SkinLayoutInflater extends LayoutInflater {
    private static final String[] PREFIXES = {"android.widget.", "android.webkit.", "android.app."};
    private final String pluginKey;

    public SkinLayoutInflater(LayoutInflater original, Context newContext, String pluginKey) {
        super(original, newContext);
        this.pluginKey = pluginKey;
    }

    public LayoutInflater getSelf() {
        return this;
    }

    @Override
    public LayoutInflater cloneInContext(Context newContext) {
        return new SkinLayoutInflater(this, newContext, pluginKey);
    }

    @Override
    protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
        for (String prefix : PREFIXES) {
            try {
                View view = createView(name, prefix, attrs);
                if (view != null) return view;
            } catch (ClassNotFoundException ignored) {
            }
        }
        return super.onCreateView(name, attrs);
    }

    @Override
    public View inflate(int resource, ViewGroup root, boolean attachToRoot) {
        SkinManager skinManager = PluginManager.getInstance(pluginKey).getSkinManager();
        if (!skinManager.getApplySkin()) return super.inflate(resource, root, attachToRoot);
        XmlResourceParser parser = skinManager.getResources().getLayout(resource);
        try {
            View view = inflate(parser, root, attachToRoot);
            SkinUtils.replaceId(view, pluginKey);
            return view;
        } finally {
            parser.close();
        }
    }
}
