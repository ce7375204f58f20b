/*
 * Relays a real-name result onto the given Handler's thread. onFinish wraps the result in a
 * RealnameUpdateTask, which later reads these fields to update the stored account and notify
 * callbacks. The fields are set once at construction and only read afterwards.
 */
package com.netease.mpay;

import android.os.Handler;

import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountRecord;

class PostingRealnameCallback implements SetRealnameCallback {

    final MpayApi api;
    final Handler handler;
    final AccountStorage storage;
    final boolean check;
    final boolean needVerify;
    final SetRealnameCallback callback;
    final AccountRecord oldRecord;


    public PostingRealnameCallback(MpayApi api, Handler handler, AccountStorage storage, boolean check, boolean needVerify, SetRealnameCallback callback, AccountRecord oldRecord ) {
        this.api = api;
        this.handler = handler;
        this.storage = storage;
        this.check = check;
        this.needVerify = needVerify;
        this.callback = callback;
        this.oldRecord = oldRecord;
    }

    @Override
    public void onFinish(int result) {
        // The result code is carried unchanged; all account work is deferred until the handler
        // runs the task.
        handler.post(new RealnameUpdateTask(this, result));
    }
}
