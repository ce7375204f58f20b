/*
 * Before the widget starts an app jump, stores "widget_android_open_" plus the flag under
 * android_ex_info in the Cocos2dxPrefsFile preferences. Then it lets the base callback do the
 * jump, while URL jumps pass straight through.
 */
package com.netease.xyq;

import android.content.Context;
import android.content.SharedPreferences;

import org.belnofen.widget.callback.BaseOnWidgetClickCallback;

public class MyOnWidgetClick extends BaseOnWidgetClickCallback{
    @Override
    public void jumpApp(Context context, int requestCode, String packageName, String appName, String flag,String t)
    {
        SharedPreferences prefs = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("android_ex_info", "widget_android_open_" + flag);
        // commit writes synchronously, so the value is saved before the jump starts.
        editor.commit();
        super.jumpApp(context, requestCode, packageName, appName, flag, t);
    }

    @Override
    public void jumpUrl(Context context, int requestCode, String url, String flag, String t, String para) {
        super.jumpUrl(context, requestCode, url, flag, t, para);
    }
}
