/*
 * Queries the real-name status for api.gameId through CheckRealnameTask and passes the answer to
 * RealnameCheckListener. That listener reads this task's fields to either finish the callback or
 * launch the real-name screen. NEED_SKIP and NEED_CONTINUE are the result codes given to the
 * callback.
 */
package com.netease.mpay;

import com.netease.mpay.task.CheckRealnameTask;

class RealnameCheckTask implements ActivityTracker.PermissionGrantedAction {

    // 不需要继续进行实名。
    public final static int NEED_SKIP = 0;
    // 需要继续进行的实名。
    public final static int NEED_CONTINUE = 1;

    final MpayApi api;
    final SetRealnameCallback callback;
    final boolean allowSkip;
    final String token;
    final Integer requestCode;

    public RealnameCheckTask(MpayApi api, SetRealnameCallback callback, boolean allowSkip, String token, Integer requestCode) {
        this.api = api;
        this.callback = callback;
        this.allowSkip = allowSkip;
        this.token = token;
        this.requestCode = requestCode;
    }

    @Override
    public void run() {
        new CheckRealnameTask(api.activity, api.gameId, new RealnameCheckListener(this)).execute();
    }
}
