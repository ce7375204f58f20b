package com.netease.mpay.server.response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A top-up order: its id, the balance before it, the channels it may be paid with, the channel the
 * server preselects and how many channels the strip shows before its "more" entry.
 */
public class DepositOrderResp {
    public String orderId;
    public String balance;
    public List<OrderInit.PayChannel> channels = new ArrayList<>();
    public String defaultChannelId;
    public int channelConfig;

    public DepositOrderResp(JSONObject json) {
        orderId = json.optString("order_id");
        balance = json.optString("balance");
        JSONArray array = json.optJSONArray("channels");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject channel = array.optJSONObject(i);
            if (channel != null) {
                channels.add(new OrderInit.PayChannel(channel));
            }
        }
        defaultChannelId = OrderInit.optString(json, "default_channel");
        channelConfig = json.optInt("shown_channel_count", 4);
    }
}
