/*
 * Runs a single Runnable in the SerialAsyncTask background and returns null. A null Runnable
 * throws a NullPointerException there.
 */
package com.netease.mpay.task;

import com.netease.mpay.task.core.SerialAsyncTask;

public class  RunnableTask extends SerialAsyncTask<Void, Void, Void> {

    private Runnable runnable;

    public RunnableTask(Runnable shutdownRunnable){
        this.runnable = shutdownRunnable;
    }

    @Override
    public Void doInBackground(Void... voids) {
        runnable.run();

        return null;
    }
}
