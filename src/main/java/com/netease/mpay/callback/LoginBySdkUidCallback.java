package com.netease.mpay.callback;

import androidx.annotation.NonNull;

import com.netease.mpay.User;

public interface LoginBySdkUidCallback {
    void onSuccess(@NonNull User user);

    void onFail(int err, @NonNull String errMsg);
}
