package com.netease.ntunisdk.ngplugin;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.Window;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Activity.getLayoutInflater as Android has it: the window's inflater. Robolectric's own shadow
 * asks getSystemService, which an activity overriding getSystemService with its layout inflater
 * (PluginActivityProxy) turns into endless recursion. Before the window exists this throws, as
 * on Android.
 */
@Implements(Activity.class)
public class ShadowWindowInflaterActivity extends ShadowActivity {
    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected LayoutInflater getLayoutInflater() {
        Window window = ReflectionHelpers.getField(activity, "mWindow");
        return window.getLayoutInflater();
    }
}
