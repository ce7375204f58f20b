// Stand-in for the NetEase mobile link SDK's check-guide answer (whether to guide the person to related login).
package com.netease.mobile.link.relatelogin;

import org.json.JSONObject;

public class CheckGuideResp {
    private static final int GUIDE_NON_FORCE = 1;
    private static final int GUIDE_SWITCH = 2;

    public String id;
    public int guideType;
    public long guideTimeStamp;

    /** Reads id, guide_type and guide_timestamp (ms); a null object gives an empty answer. */
    public static CheckGuideResp parse(JSONObject json) {
        CheckGuideResp resp = new CheckGuideResp();
        if (json != null) {
            resp.id = json.optString("id", null);
            resp.guideType = json.optInt("guide_type");
            resp.guideTimeStamp = json.optLong("guide_timestamp");
        }
        return resp;
    }

    public boolean isNonForceGuide() {
        return guideType == GUIDE_NON_FORCE;
    }

    public boolean isGuideSwitch() {
        return guideType == GUIDE_SWITCH;
    }

    @Override
    public String toString() {
        return "CheckGuideResp{id=" + id + ", guideType=" + guideType + ", guideTimeStamp=" + guideTimeStamp + "}";
    }
}
