package com.netease.mpay.task.core;

import android.os.AsyncTask;

/**
 * An AsyncTask that runs on the serial executor: one such task at a time, in the order started.
 */
public abstract class SerialAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @SafeVarargs
    public final void executeSerially(Params... params) {
        executeOnExecutor(SERIAL_EXECUTOR, params);
    }
}
