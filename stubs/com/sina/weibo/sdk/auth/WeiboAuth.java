// Stand-in for the Sina Weibo SDK's web sign-in (OAuth2 authorization code dialog).
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

/** A plain sign-in: the person always signs in, and the listener gets a fresh authorization code. */
public class WeiboAuth {
    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
    }

    public void authorize(WeiboAuthListener listener, int type) {
        Bundle values = new Bundle();
        values.putString("code", UUID.randomUUID().toString().replace("-", ""));
        listener.onComplete(values);
    }
}
