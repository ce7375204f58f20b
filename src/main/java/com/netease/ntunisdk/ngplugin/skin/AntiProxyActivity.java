package com.netease.ntunisdk.ngplugin.skin;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;

import androidx.fragment.app.FragmentActivity;

/**
 * The host activity without its skin: everything is forwarded to the host, while theme,
 * resources and layout inflater are the host's own, unskinned ones. Handed to code that must not
 * see the skin, e.g. other makers' SDKs.
 */
public class AntiProxyActivity extends ProxyFragmentActivity {
    private final Resources.Theme theme;
    private final Resources resources;
    private final LayoutInflater layoutInflater;

    public AntiProxyActivity(Resources.Theme theme, Resources resources, LayoutInflater layoutInflater, FragmentActivity activity) {
        super("", activity);
        this.theme = theme;
        this.resources = resources;
        this.layoutInflater = layoutInflater;
    }

    @Override
    public Resources.Theme getTheme() {
        return theme;
    }

    @Override
    public Resources getResources() {
        return resources;
    }

    @Override
    public LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }

    @Override
    public Object getSystemService(String name) {
        return Context.LAYOUT_INFLATER_SERVICE.equals(name) ? layoutInflater : super.getSystemService(name);
    }
}
