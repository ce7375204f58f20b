package com.netease.mpay;

import android.app.Activity;

/** Hooks of the SDK settings (AppConfig.sdkConfig) into every mpay screen and API sign-in. */
public interface LoginCallback {
    void apply(Activity activity);

    void onAuthFinish(Activity activity);
}
