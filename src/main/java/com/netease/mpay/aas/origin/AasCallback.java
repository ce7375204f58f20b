package com.netease.mpay.aas.origin;

/**
 * What the anti-addiction module reports to its host.
 */
public interface AasCallback {
    /**
     * leftTimeSec is Integer.MAX_VALUE when no limit applies; applied is false then.
     */
    void onAASLeftTime(boolean applied, long leftTimeSec);

    void onLogout();

    void onCheckResult(boolean isVerifiedAdult, boolean isNeedVerify);

    void onRefillRealname(boolean isForce, boolean isFromAdRecord);

    void onRefreshRealname();

    void onTimeOut();

    void onError(int type, String msg);
}
