/*
 * Tracks display rotation through one shared OrientationEventListener and fans each change out to
 * callbacks kept per activity. setOrientationListener stores a callback under the activity's
 * hashCode string and builds the sensor listener only on the first call, bound to that activity.
 * enable and disable switch that listener on and off, and enable must be called before any
 * readings arrive. On each reading the display rotation is read through the stored WindowManager
 * and passed to every callback only when it differs from the last value.
 */
package com.netease.ntunisdk.core.device;

import android.app.Activity;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import com.netease.ntunisdk.core.logs.LoggingCore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 以 Activity 为中心的方向感应器
 *
 */
public final class OrientationProbe {

    private OrientationProbe() {

    }

    private static OrientationProbe instance;

    public static OrientationProbe getInstance() {
        if (instance == null) {
            synchronized (OrientationProbe.class) {
                if (instance == null) {
                    instance = new OrientationProbe();
                }
            }
        }
        return instance;
    }

    public static OrientationProbe peekInstance() {
        return instance;
    }

    /**
     * Last reported rotation, starting at 0 and kept across destroy; each reading is compared
     * against it.
     */
    private int rotation;

    private OrientationEventListener listener;

    private Map<String, OnOrientationListener> listeners = new ConcurrentHashMap<>();

    private WindowManager windowManager;

    /**
     * Disables and drops the shared sensor listener for all callbacks but removes only this
     * activity's callback, so the others remain and a later setOrientationListener builds a new
     * listener.
     */
    public final void destroy(Activity activity) {
        if (listener != null) {
            listener.disable();
        }
        listener = null;
        windowManager = null;
        if (activity == null) {
            return;
        }
        listeners.remove("" + activity.hashCode());
    }

    public final void disable() {
        if (listener != null) {
            listener.disable();
        }
    }

    public final void enable() {
        if (listener != null) {
            listener.enable();
        }
    }

    public final synchronized void setOrientationListener(final Activity activity, OnOrientationListener listener) {
        if (activity == null || listener == null || activity.isFinishing()) {
            return;
        }
        listeners.put("" + activity.hashCode(), listener);
        // Each call replaces the WindowManager with the newest activity's, while an existing
        // sensor listener stays bound to the first activity.
        windowManager = activity.getWindowManager();
        if (this.listener != null) {
            return;
        }
        this.listener = new OrientationEventListener(activity) {

            @Override
            public void onOrientationChanged(int orientation) {
                // -1 is OrientationEventListener.ORIENTATION_UNKNOWN, reported when the device
                // lies flat.
                if(orientation==-1){
                    return;
                }
                // windowManager 为空时重新获取, 仍取不到则释放
                if(windowManager==null){
                    // activity 已结束则直接释放
                    if(activity.isFinishing()){
                        // peekInstance is non-null here because this listener was created by the
                        // instance.
                        OrientationProbe.peekInstance().destroy(activity);
                        return;
                    }else{
                        windowManager = activity.getWindowManager();
                        if(windowManager==null){
                            OrientationProbe.peekInstance().destroy(activity);
                            return;
                        }
                    }
                }
               Display display=windowManager.getDefaultDisplay();
                if(display==null){
                    return;
                }
                int realRotation = display.getRotation();
                // Example: with rotation 0, turning the device so getRotation returns 1 sets
                // rotation to 1 and calls each callback with 1; later readings that still return 1
                // notify nobody.
                if (rotation != realRotation) {
                    rotation = realRotation;
                    LoggingCore.d("onOrientationChanged:"+rotation);
                    for (Map.Entry<String, OnOrientationListener> callback : listeners.entrySet()) {
                        callback.getValue().onOrientationChanged(rotation);
                    }
                }
            }
        };
    }

}
