package com.netease.mpay.widget;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.netease.mpay.ActivityTracker;

/**
 * Follows the game's activities from the real-name start until release, so that
 * ActivityTracker.getCurrentActivity names the screen in front (for dialogs such as the
 * sign-in-again prompt) also when no SDK screen is open.
 */
public class LifecycleMonitor implements Application.ActivityLifecycleCallbacks {
    private static final LifecycleMonitor INSTANCE = new LifecycleMonitor();
    private Application registered;

    public static LifecycleMonitor getInstance() {
        return INSTANCE;
    }

    /** Registers once with the activity's application; the activity becomes the current one. */
    public synchronized void register(Activity activity) {
        if (activity == null) {
            return;
        }
        Application application = activity.getApplication();
        if (registered != application) {
            unregister(registered);
            application.registerActivityLifecycleCallbacks(this);
            registered = application;
        }
        ActivityTracker.getInstance().setCurrent(activity, true);
    }

    public synchronized void unregister(Application application) {
        if (application != null && application == registered) {
            application.unregisterActivityLifecycleCallbacks(this);
            registered = null;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ActivityTracker.getInstance().setCurrent(activity, true);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity.isFinishing()) {
            ActivityTracker.getInstance().setCurrent(activity, true);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
