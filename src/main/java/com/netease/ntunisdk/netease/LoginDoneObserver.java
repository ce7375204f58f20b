/*
 * Passes every login-done code to the payment library; only when the code is 0 does it also report
 * an account login to the data-link helper. NeteaseWebPaySdk.init registers it.
 */
package com.netease.ntunisdk.netease;

import com.netease.mpay.MpayApi;
import com.netease.mpay.bridge.douyin.DataLinkHelper;
import com.netease.ntunisdk.base.OnLoginDoneListener;
import com.netease.ntunisdk.base.UniSdkUtils;

public final class LoginDoneObserver implements OnLoginDoneListener {

    @Override
    public final void loginDone(int code) {
        UniSdkUtils.d("UniSDK netease", "observer loginDone code:" + code);
        MpayApi.getInst().notifyGameLoginDone(code);
        if (code == 0) {
            DataLinkHelper.getInst().onAccountLogin();
        }
    }
}
