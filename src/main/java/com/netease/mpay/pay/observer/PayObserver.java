package com.netease.mpay.pay.observer;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a channel's outcome until the pay activity is in front again (the wallet returns while its
 * own screens still cover the activity), then runs it; outcomes still held when the activity is
 * destroyed are dropped.
 */
public class PayObserver implements LifecycleEventObserver {
    private final FragmentActivity activity;
    private final List<Runnable> pending = new ArrayList<>();

    public PayObserver(FragmentActivity activity) {
        this.activity = activity;
        activity.getLifecycle().addObserver(this);
    }

    public void enqueue(Runnable outcome) {
        if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            outcome.run();
        } else {
            pending.add(outcome);
        }
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            List<Runnable> ready = new ArrayList<>(pending);
            pending.clear();
            for (Runnable outcome : ready) {
                outcome.run();
            }
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            pending.clear();
            activity.getLifecycle().removeObserver(this);
        }
    }
}
