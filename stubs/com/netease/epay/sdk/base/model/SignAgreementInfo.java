// Stand-in for the NetEase wallet (epay) SDK's agreement to show before a card is signed (kept as the server sent it).
package com.netease.epay.sdk.base.model;

import org.json.JSONObject;

public class SignAgreementInfo {
    private final JSONObject json;

    public SignAgreementInfo(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }

    public JSONObject toJSONObject() {
        return json;
    }
}
