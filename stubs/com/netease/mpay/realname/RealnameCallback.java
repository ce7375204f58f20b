// Stand-in for the real-name SDK's result callback.
package com.netease.mpay.realname;

public interface RealnameCallback {
    void onAgeApiFinish(AgeResult result);

    void onVerifyApiFinish(VerifyResult result);
}
