/*
 * Tracks the app's activity lifecycle to find when the game goes to the background, comes back, or
 * quits. One instance from Holder is registered on the Application by init, and countLive counts
 * the activity that already existed. Start and stop counts decide the foreground flag, which is
 * sent to the registered listeners, while create and destroy counts decide when AntiAddiction is
 * told the game has quit. Pause and resume are passed straight on to AntiAddiction.
 */
package com.netease.mpay.aas.origin;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.netease.mpay.Logger2;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ForegroundMonitor implements Application.ActivityLifecycleCallbacks {
    private List listeners;
    private Handler handler;
    /**
     * Number of started but not stopped activities; foreground is true while this stays above 0.
     */
    private int startedCount;
    private boolean foreground;
    private int createdCount;
    /**
     * Set by every init call and cleared when the last created activity is destroyed.
     */
    private static boolean inGame = false;
    private static Application registeredOn;

    private ForegroundMonitor() {
        createdCount = 0;
        listeners = Collections.synchronizedList(new ArrayList());
        handler = new Handler(Looper.getMainLooper());
    }


    public static boolean isInGame() {
        return inGame;
    }

    /**
     * Registers the callbacks once for each application; a new application (a new process) starts
     * the counts from nothing.
     */
    public static void init(Application application) {
        // Set even when the same application is passed again, after a quit has cleared it.
        inGame = true;
        if (registeredOn != application) {
            registeredOn = application;
            instance().createdCount = 0;
            instance().startedCount = 0;
            instance().foreground = false;
            application.registerActivityLifecycleCallbacks(instance());
        }
    }

    /**
     * Counts the activity that was live before init registered the callbacks (the game's, which
     * starts the SDK), unless an activity is counted already.
     */
    public static void countLive(Activity activity) {
        // Acts only while nothing is counted, so a second call, or a call after callbacks have
        // fired, does not count twice.
        if (instance().createdCount == 0) {
            instance().onActivityCreated(activity, null);
            instance().onActivityStarted(activity);
        }
    }

    private static ForegroundMonitor instance() {
        return Holder.getInstance();
    }

    /**
     * Null and duplicate listeners are ignored, and duplicates are matched by equals.
     */
    public static void addListener(ForegroundListener onForegroundListener) {
        if (onForegroundListener == null) {
            return;
        }
        if (instance().listeners.contains(onForegroundListener)) {
            return;
        }
        instance().listeners.add(onForegroundListener);
    }

    public void onActivityCreated(Activity activity, Bundle bundle) {
        createdCount++;
    }

    public void onActivityDestroyed(Activity activity) {
        createdCount--;
        // Reaching zero counts as the game quitting; the next init sets inGame back to true.
        if (createdCount == 0) {
            Logger2.log("game quit!");
            AntiAddiction.getInstance().onGameQuit();
            inGame = false;
        }
    }

    private String activityTag(Activity activity) {
        return activity.getClass().getSimpleName() + " " + activity.hashCode();
    }

    public void onActivityPaused(Activity activity) {
        Logger2.log("FO: onActivityPaused: " + activityTag(activity));
        AntiAddiction.getInstance().onActivityPaused(activity);
    }

    public void onActivityResumed(Activity activity) {
        Logger2.log("FO: onActivityResumed: " + activityTag(activity));
        AntiAddiction.getInstance().onActivityResume(activity);
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        // do nothing
    }

    public void onActivityStarted(Activity activity) {
        StringBuildHelper.appendAndLog(new StringBuilder("FO: onActivityStarted: "), activityTag(activity));
        int i = startedCount + 1;
        startedCount = i;
        // Only the move into the foreground notifies listeners; later starts just raise the count.
        if (!foreground && i > 0) {
            foreground = true;
            notifyState(activity, true);
        }
    }

    public void onActivityStopped(Activity activity) {
        StringBuildHelper.appendAndLog(new StringBuilder("FO: onActivityStopped: "), activityTag(activity));
        startedCount--;
        // The background check waits 500 ms on the main thread. A stop followed by a start within
        // that time brings the count back above 0, so no background event fires.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (foreground && startedCount == 0) {
                    foreground = false;
                    notifyState(activity, false);
                }
            }
        }, 500);
    }

    /**
     * Listeners are called on the main thread, with true meaning foreground and false meaning
     * background.
     */
    private void notifyState(Activity activity, boolean z) {
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            ForegroundListener listener = (ForegroundListener) it.next();
            if (z) {
                listener.onForeground(activity);
            } else {
                listener.onBackground(activity);
            }
        }
    }

    /**
     * Eagerly created singleton shared by all the static methods.
     */
    public static abstract class Holder {
        private static ForegroundMonitor instance = new ForegroundMonitor();

        public static ForegroundMonitor getInstance() {
            return instance;
        }
    }

    public interface ForegroundListener {
        void onForeground(Activity activity);

        void onBackground(Activity activity);
    }
}
