package com.netease.mpay.aas.origin.net;

import org.json.JSONObject;

/**
 * Reply to a role check, enter, timing or quit: the session's serial, the seconds of play left and
 * when to report next.
 */
public class TimingResponse extends BaseResponse {
    public int priority;
    public String roleEnterSN;
    public long timeStamp;
    public long leftTime;
    public int tipType;
    public String floatMessage;
    private final long nextInterval;

    public TimingResponse(JSONObject json) {
        super(json);
        priority = json.optInt("priority");
        roleEnterSN = json.optString("role_enter_sn", null);
        timeStamp = json.optLong("timestamp");
        leftTime = json.optLong("left_time");
        tipType = json.optInt("tip_type");
        floatMessage = json.optString("float_message", null);
        nextInterval = json.optLong("next_interval");
    }

    /**
     * Seconds until the next timing report.
     */
    public long getNextInterval() {
        return nextInterval;
    }
}
