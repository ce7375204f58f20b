// Stand-in for Google Play services' pending result.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/** A result known at once, delivered on the main thread to the callback set. */
public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
