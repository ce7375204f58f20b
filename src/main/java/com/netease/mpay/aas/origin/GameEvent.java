package com.netease.mpay.aas.origin;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * One report about a role to the anti-addiction server. id names the reporting period: copies keep
 * it, so a newer copy replaces an older one still waiting in EventQueue2, and the server counts
 * each period's online time once.
 */
public class GameEvent {
    public EventType type;
    public String id;
    public String clientLoginSn;
    public int aid;
    public String sdkUid;
    public String roleId;
    public int hostId;
    public String appChannel;
    public String loginChannel;
    public String platform;
    public String username;
    public String roleEnterSN;
    public long timeStamp;
    public long onlineTime;
    public int quitReason;

    private GameEvent() {
    }

    public GameEvent(EventType type, AdRecord role) {
        this.type = type;
        id = UUID.randomUUID().toString();
        if (role != null) {
            clientLoginSn = role.title;
            aid = role.type;
            sdkUid = role.name;
            roleId = role.url;
            hostId = role.count;
            appChannel = role.channel;
            loginChannel = role.gameVersion;
            platform = role.category;
            username = role.extra;
        }
    }

    /**
     * A new period of the same role session.
     */
    public GameEvent(EventType type, GameEvent from) {
        this(type, (AdRecord) null);
        clientLoginSn = from.clientLoginSn;
        aid = from.aid;
        sdkUid = from.sdkUid;
        roleId = from.roleId;
        hostId = from.hostId;
        appChannel = from.appChannel;
        loginChannel = from.loginChannel;
        platform = from.platform;
        username = from.username;
        roleEnterSN = from.roleEnterSN;
        timeStamp = from.timeStamp;
    }

    public GameEvent(EventType type, String appChannel, String sdkUid, String loginChannel, String roleId,
                     String platform, String username) {
        this(type, (AdRecord) null);
        this.appChannel = appChannel;
        this.sdkUid = sdkUid;
        this.loginChannel = loginChannel;
        this.roleId = roleId;
        this.platform = platform;
        this.username = username;
    }

    public GameEvent copy() {
        return fromJson(toJson());
    }

    public String getKey() {
        return id;
    }

    /**
     * True when both events belong to the same role of the same user.
     */
    public boolean isRelevant(GameEvent other) {
        return other != null && aid == other.aid && TextUtils.equals(roleId, other.roleId)
                && TextUtils.equals(sdkUid, other.sdkUid);
    }

    public void setOnlineTime(long onlineTime) {
        this.onlineTime = onlineTime;
    }

    public void setRoleEnterSN(String roleEnterSN) {
        this.roleEnterSN = roleEnterSN;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setQuitReason(int quitReason) {
        this.quitReason = quitReason;
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type.name());
            json.put("id", id);
            json.put("client_login_sn", clientLoginSn);
            json.put("aid", aid);
            json.put("sdk_uid", sdkUid);
            json.put("role_id", roleId);
            json.put("host_id", hostId);
            json.put("app_channel", appChannel);
            json.put("login_channel", loginChannel);
            json.put("platform", platform);
            json.put("username", username);
            json.put("role_enter_sn", roleEnterSN);
            json.put("timestamp", timeStamp);
            json.put("online_time", onlineTime);
            json.put("quit_reason", quitReason);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    public String toJson() {
        return toJsonObject().toString();
    }

    /**
     * Returns null for text that is no event.
     */
    public static GameEvent fromJson(String text) {
        try {
            JSONObject json = new JSONObject(text);
            GameEvent event = new GameEvent();
            event.type = EventType.valueOf(json.getString("type"));
            event.id = json.getString("id");
            event.clientLoginSn = json.optString("client_login_sn", null);
            event.aid = json.optInt("aid");
            event.sdkUid = json.optString("sdk_uid", null);
            event.roleId = json.optString("role_id", null);
            event.hostId = json.optInt("host_id");
            event.appChannel = json.optString("app_channel", null);
            event.loginChannel = json.optString("login_channel", null);
            event.platform = json.optString("platform", null);
            event.username = json.optString("username", null);
            event.roleEnterSN = json.optString("role_enter_sn", null);
            event.timeStamp = json.optLong("timestamp");
            event.onlineTime = json.optLong("online_time");
            event.quitReason = json.optInt("quit_reason");
            return event;
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return toJson();
    }
}
