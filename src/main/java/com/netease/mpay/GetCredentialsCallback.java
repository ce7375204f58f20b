package com.netease.mpay;

import java.util.Map;

/** Receives the credentials of a third-party account (name to value). */
public interface GetCredentialsCallback {
    void onSuccess(Map credentialMap);

    void onFail(GetCredentialsErrCode code);
}
