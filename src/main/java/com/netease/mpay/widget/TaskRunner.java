/*
 * Submits runnables to an executor supplied by the caller. For tasks tied to an Activity, it keeps
 * their futures so they can be cancelled once the activity finishes. FutureCanceller holds these
 * entries and, while any remain, reruns itself every 2000 ms on the looper of the thread that
 * scheduled it. Each run interrupts unfinished tasks whose activity is null or finishing and drops
 * completed ones. The canceller is created on the first activity-bound submit, which must come
 * from a thread with a Looper.
 */
package com.netease.mpay.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.netease.mpay.Logger2;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class TaskRunner {
    private ExecutorService executor;

    private FutureCanceller canceller;

    public class TaskEntry {
        Future future;
        Activity activity;
    }

    public class FutureCanceller implements Runnable {
        private ArrayList entries = null;
        private boolean scheduled = false;

        public synchronized void addFuture(Activity activity, Future future) {
            if (entries == null) {
                entries = new ArrayList();
            }

            TaskEntry entry = new TaskEntry();
            entry.activity = activity;
            entry.future = future;

            entries.add(entry);

            // The scheduled flag keeps a single pending check, so later additions join the running
            // cycle instead of posting another.
            if (!scheduled) {
                scheduled = true;
                new Handler(Looper.myLooper()).postDelayed(this, 2000);
            }
        }

        @Override
        public synchronized void run() {
            // Removals are collected first, because removing during the for-each loop would throw
            // ConcurrentModificationException.
            ArrayList toRemove = new ArrayList();
            for (Object obj : entries) {
                TaskEntry entry = (TaskEntry) obj;
                if (entry.future != null && !entry.future.isDone()) {
                    if (entry.activity == null || ViewUtils.isFinishing(entry.activity)) {
                        Logger2.log("finished, cancel the job");
                        // cancel(true) interrupts the worker thread if the task has already
                        // started.
                        entry.future.cancel(true);
                        toRemove.add(entry);
                    }
                } else {
                    // Futures that are null or already done are dropped without cancelling.
                    toRemove.add(entry);
                }
            }

            for (Object obj : toRemove) {
                TaskEntry entry = (TaskEntry) obj;
                entries.remove(entry);
            }

            // The check keeps polling while any entry remains; once the list empties, the flag
            // resets so the next addFuture starts a new cycle.
            if (entries != null && entries.size() > 0) {
                new Handler(Looper.myLooper()).postDelayed(this, 2000);
            } else {
                Logger2.log("stop check");
                scheduled = false;
            }
        }
    }

    public TaskRunner(ExecutorService executor) {
        this.executor = executor;
        canceller = null;
    }

    public void submit(Runnable task) {
        // Tasks submitted here are not tracked and are never cancelled for an activity.
        executor.submit(task);
    }

    public synchronized void submitForActivity(Activity activity, Runnable task) {
        if (canceller == null) {
            canceller = new FutureCanceller();
        }
        canceller.addFuture(activity, executor.submit(task));
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
