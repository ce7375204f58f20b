package com.netease.mpay;

import com.netease.mpay.aas.origin.AasCallback;

/**
 * The anti-addiction module's events, passed to the game: left time, time-out and check results to
 * its login callback, a forced quit as the account's logout and the game's exit, and a request for
 * the real name as the real-name screen.
 */
class AasEvents implements AasCallback {
    private final MpayApi api;

    AasEvents(MpayApi api) {
        this.api = api;
    }

    @Override
    public void onAASLeftTime(boolean applied, long leftTimeSec) {
        if (api.authCallback != null) {
            api.authCallback.onAASLeftTime(applied, leftTimeSec);
        }
    }

    @Override
    public void onLogout() {
        api.logout();
        if (api.aasExitGameCallback != null) {
            api.aasExitGameCallback.onAasExitGame();
        }
    }

    @Override
    public void onCheckResult(boolean isVerifiedAdult, boolean isNeedVerify) {
        if (api.authCallback != null) {
            api.authCallback.onCheckResult(isVerifiedAdult, isNeedVerify);
        }
    }

    @Override
    public void onRefillRealname(boolean isForce, boolean isFromAdRecord) {
        api.showRealnameDialog(status -> {
            if (MpayApi.RealnameStatus.isSet(status) && api.authCallback != null) {
                api.authCallback.onRealNameVerified();
            }
        }, !isForce, null, null);
    }

    @Override
    public void onRefreshRealname() {
    }

    @Override
    public void onTimeOut() {
        if (api.authCallback != null) {
            api.authCallback.onReachAASTimeout();
        }
    }

    @Override
    public void onError(int type, String msg) {
        Logger2.log("aas error " + type + ": " + msg);
    }
}
