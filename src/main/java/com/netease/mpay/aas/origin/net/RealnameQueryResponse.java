package com.netease.mpay.aas.origin.net;

import org.json.JSONObject;

/**
 * Reply to a realname query: the account's anti-addiction and realname status.
 * realnameStatus: 0 unverified, 1 verified adult, 2 verified minor, 3 verifying, 4 exempt.
 */
public class RealnameQueryResponse extends BaseResponse {
    public int aasStatus;
    public int realnameStatus;
    private final int verifyType;

    public RealnameQueryResponse(JSONObject json) {
        super(json);
        aasStatus = json.optInt("aas_status");
        realnameStatus = json.optInt("realname_status");
        verifyType = json.optInt("verify_type");
    }

    public boolean isVerifiedAdult() {
        return realnameStatus == 1;
    }

    public boolean needVerify() {
        return realnameStatus == 0 && verifyType != 3;
    }

    public boolean isMinor() {
        return realnameStatus == 2;
    }

    /**
     * 3 means verification is optional for this account.
     */
    public int getVerifyType() {
        return verifyType;
    }
}
