// Stand-in for the GL auth SDK's callback of an authorized order (sign-in through a key app).
package com.netease.gl.authsdk.auth;

import android.content.Intent;

import java.util.List;

public interface AuthOrderlyClearCallback {
    void onSuccess();

    void onError(List<ErrorResult> errorResults);

    void onCancel();

    /** Several key apps can authorize: the caller picks one of their intents. */
    void onChoose(List<Intent> authIntents);
}
