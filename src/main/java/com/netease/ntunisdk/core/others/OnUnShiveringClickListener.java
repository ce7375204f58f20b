/*
 * Click listener that forwards to onUnShiveringClick only when at least 500 ms have passed since
 * the last forwarded click and the view's Activity, if any, is not finishing.
 */
package com.netease.ntunisdk.core.others;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import com.netease.ntunisdk.core.logs.LoggingCore;

/**
 * 防抖监听
 */
public abstract class OnUnShiveringClickListener implements View.OnClickListener {

    /**
     * The field is static, so every instance shares the 500 ms window. A forwarded click on one
     * button blocks clicks on any other for that time, and resetClickEvent() clears the window for
     * all of them.
     */
    private static long lastClickTime = 0;

    @Override
    public synchronized void onClick(View v) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            LoggingCore.d("onClick ignore: timeInterval: " + (SystemClock.elapsedRealtime() - lastClickTime));
            return;
        }
        if (v != null) {
            Context context = v.getContext();
            if (context instanceof Activity && ((Activity) context).isFinishing()){
                LoggingCore.d("onClick ignore: invalid click, it's finishing");
            } else {
                // The time is recorded only for forwarded clicks, so ignored clicks never extend
                // the window.
                lastClickTime = SystemClock.elapsedRealtime();
                onUnShiveringClick(v);
            }
        } else {
            LoggingCore.d("onClick ignore: invalid click, it's finishing");
        }
    }

    public abstract void onUnShiveringClick(View v);

    public void resetClickEvent() {
        lastClickTime = 0;
    }
}
