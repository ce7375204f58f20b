/*
 * Receives the result of the background login started by CloudLoginCallback and reports it to
 * analytics. A failure falls back to MpayApi.normalLogin with the originating api and request
 * code. A success is forwarded to the api's auth callback when one is set.
 */
package com.netease.mpay;

import com.netease.mpay.widget.AnalyticsTracker;

class BackgroundLoginCallback implements BackgroundAuthenticationCallback {

    /**
     * Holds the callback that started this login; its api and requestCode are reused for both the
     * fallback and the success path.
     */
    final CloudLoginCallback cloud;

    public BackgroundLoginCallback(CloudLoginCallback cloud) {
        this.cloud = cloud;
    }

    @Override
    public void onLoginFail(String information) {
        Logger2.log("mpay-cloud,loginUserWithExecutor,登录失败，走原有登录流程，错误信息：" + information);
        AnalyticsTracker.reportCloudgameLoginFinish(cloud.api.activity, "fail", "by_urs_cookie failed");
        MpayApi.normalLogin(cloud.api, cloud.requestCode);
    }

    @Override
    public void onLoginSuccess(User user) {
        Logger2.log("mpay-cloud,loginUserWithExecutor,登录成功，走mAuthenticationCallback");
        AnalyticsTracker.reportCloudgameLoginFinish(cloud.api.activity, "success", "");
        if (cloud.api.authCallback != null) {
            cloud.api.authCallback.onLoginSuccess(user);
        }
    }
}
