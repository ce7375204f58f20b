/*
 * Fans out activity lifecycle callbacks to a list of registered LifeCycle objects, calling each in
 * registration order with the same arguments. Every dispatch method walks the list with a for-each
 * loop and skips null entries. A callback must not register or unregister during a dispatch,
 * because the iterator would then throw ConcurrentModificationException. onBackPressed is the only
 * method that combines results. The manager itself implements LifeCycle, so it can be passed
 * wherever a single LifeCycle is expected.
 */
package com.netease.ntunisdk.core.life;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.ntunisdk.core.logs.LoggingCore;

import java.util.ArrayList;

public class LifeCycleManager implements LifeCycle {
    /**
     * Dispatch order is insertion order. The same object may appear more than once and is then
     * called once per entry.
     */
    private final ArrayList<LifeCycle> cycles;

    public LifeCycleManager() {
        cycles = new ArrayList<>();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        for (LifeCycle cycle : cycles) {
            if (cycle != null)
                cycle.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onRestoreInstanceState(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        for (LifeCycle cycle : cycles) {
            if (cycle != null)
                cycle.onRestoreInstanceState(savedInstanceState, persistentState);
        }
    }

    /**
     * Drops every registration at once; later callbacks reach nobody until registerLifeCycle is
     * called again.
     */
    public void clear() {
        cycles.clear();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (LifeCycle cycle : cycles) {
            if (cycle != null)
                cycle.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttachedToWindow() {
        for (LifeCycle cycle : cycles) {
            if (cycle != null)
                cycle.onAttachedToWindow();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Every non-null cycle is asked even after one has returned true, so all of them see the
        // back press. Example: results false, true, false give three calls and a return of true;
        // an empty list returns false.
        boolean beEaten = false;
        boolean result;
        for (LifeCycle cycle : cycles) {
            if (cycle != null) {
                result = cycle.onBackPressed();
                if (result) {
                    beEaten = result;
                }
            }
        }
        return beEaten;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        for (LifeCycle cycle : cycles) {
            if (cycle != null)
                cycle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        for (LifeCycle cycle : cycles) {
            if (cycle != null)
                cycle.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onDestroy() {
        // onDestroy does not clear the list, so cycles stay registered afterwards until clear or
        // unRegisterLifeCycle removes them.
        LoggingCore.d("LifeCycleManager#onDestroy:enter");
        for (LifeCycle cycle : cycles) {
            if (cycle != null)
                cycle.onDestroy();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        for (LifeCycle cycle : cycles) {
            if (cycle != null)
                cycle.onNewIntent(intent);
        }
    }

    @Override
    public void onOrientationChanged(int newOrientation) {
        for (LifeCycle cycle : cycles) {
            if (cycle != null)
                cycle.onOrientationChanged(newOrientation);
        }
    }

    @Override
    public void onPause() {
        for (LifeCycle cycle : cycles) {
            if (cycle != null)
                cycle.onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        for (LifeCycle cycle : cycles) {
            if (cycle != null)
                cycle.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        for (LifeCycle cycle : cycles) {
            if (cycle != null)
                cycle.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        for (LifeCycle cycle : cycles) {
            if (cycle != null)
                cycle.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onStart() {
        for (LifeCycle cycle : cycles) {
            if (cycle != null)
                cycle.onStart();
        }
    }

    @Override
    public void onStop() {
        for (LifeCycle cycle : cycles) {
            if (cycle != null)
                cycle.onStop();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        for (LifeCycle cycle : cycles) {
            if (cycle != null)
                cycle.onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * Null is ignored, but duplicates are not checked, so registering the same object twice
     * doubles its callbacks.
     */
    public void registerLifeCycle(LifeCycle lifeCycle) {
        if (lifeCycle == null)
            return;
        cycles.add(lifeCycle);
    }

    public void unRegisterLifeCycle(LifeCycle lifeCycle){
        // Removes only the first entry equal to the argument, so a duplicate registration needs
        // one call per copy; an absent or null argument changes nothing.
        cycles.remove(lifeCycle);
    }
}
