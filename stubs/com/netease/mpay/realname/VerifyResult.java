// Stand-in for the real-name SDK's verify result.
package com.netease.mpay.realname;

public class VerifyResult {
    public final int status;

    public VerifyResult(int status) {
        this.status = status;
    }
}
