// Stand-in for the Sina Weibo SDK's sign-in through the Weibo app (SSO).
package com.sina.weibo.sdk.auth.sso;

import android.content.Intent;

/** The Weibo app is not on this device, so no SSO reply ever comes back to hand on. */
public class SsoHandler {
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
