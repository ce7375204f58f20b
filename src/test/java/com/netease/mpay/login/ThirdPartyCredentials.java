package com.netease.mpay.login;

import com.netease.mpay.CheckAuthValidCallback;
import com.netease.mpay.GetCredentialsCallback;
import com.netease.mpay.GetCredentialsErrCode;
import com.netease.mpay.MpayApi;

import java.util.Map;
import java.util.TreeMap;

/**
 * The game asking the SDK's facade for a third-party account's credentials or whether its sign-in
 * still holds: `call ThirdPartyCredentials.request 18`, `call ThirdPartyCredentials.check 18`.
 */
public final class ThirdPartyCredentials {
    private ThirdPartyCredentials() {
    }

    public static void request(int loginType) {
        MpayApi.getInst().requestCredentials(loginType, new GetCredentialsCallback() {
            @Override
            public void onSuccess(Map credentialMap) {
                System.out.println("[credentials] " + new TreeMap<Object, Object>(credentialMap));
            }

            @Override
            public void onFail(GetCredentialsErrCode code) {
                System.out.println("[credentials] failed: " + code);
            }
        });
    }

    public static void check(int loginType) {
        MpayApi.getInst().checkAuthValid(loginType, new CheckAuthValidCallback() {
            @Override
            public void isAuthValid(int code, boolean valid) {
                System.out.println("[auth] code=" + code + " valid=" + valid);
            }
        });
    }
}
