/*
 * An exception carrying an integer code, a message, an optional JSON body and an arbitrary data
 * payload. setData and setJsonBody return the same instance, so callers can chain them after
 * construction. The nested subclasses fix the code at 1306 or -1. The nested holders parse
 * migration details out of a "channel_migrate_info" object in a response body, returning null when
 * that object or its required ticket is absent.
 */
package com.netease.mpay.server;

import android.text.TextUtils;

import com.netease.mpay.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiException extends Exception {
    protected int code;
    protected String message;
    protected JSONObject json;
    protected Object data;

    /**
     * The message is kept in its own field and never passed to Exception's constructor, so
     * getErrorMessage returns it while getMessage does not.
     */
    public ApiException(int code, String message) {
        this.code = code;
        this.message = message;
        this.json = null;
        this.data = null;
    }

    public static class StringPair {
        public String first, second;

        public StringPair(String first, String second) {
            this.first = first;
            this.second = second;
        }
    }

    public ApiException setData(Object data) {
        this.data = data;
        return this;
    }

    public String getErrorMessage() {
        return this.message;
    }

    public JSONObject getJsonBody() {
        return this.json;
    }

    public Object getData() {
        return this.data;
    }

    /**
     * Returns the payload only when it is a String; any other type, or null, gives null.
     */
    public String getStringData() {
        if (this.data != null && this.data instanceof String)
            return (String) this.data;
        else
            return null;
    }

    public ApiException setJsonBody(JSONObject json) {
        this.json = json;
        return this;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * Unboxes an Integer payload. Any other type or null gives defaultVal, so a String payload "5"
     * still yields defaultVal.
     */
    public int getIntData(int defaultVal) {
        if (this.data != null && this.data instanceof Integer)
            return (Integer) this.data;
        else
            return defaultVal;
    }

    public static final class FixedCodeException extends ApiException {
        public FixedCodeException(String message) {
            super(1306, message);
        }
    }

    public static final class MessageException extends ApiException {
        /**
         * Starts with code -1 and an empty message. setMessage overwrites the inherited field and
         * returns this for chaining.
         */
        public MessageException() {
            super(-1, "");
        }

        public MessageException setMessage(String message) {
            this.message = message;
            return this;
        }
    }

    public static class ChannelMigrateInfo {
        public List loginChannels;
        public String mobileNickname;
        public String ticket;

        public static class LoginChannel {
            public String nickname;
            public String loginChannel;

            public LoginChannel() {
                this.nickname = "";
                this.loginChannel = "";
            }

            /**
             * Returns the alternate icon only for an exact, case-sensitive match on the checked
             * channel string. Every other value, including the empty default, gets the default
             * icon.
             */
            public int getIconResId() {
                if ("douyin".equals(this.loginChannel)) {
                    return R.drawable.netease_mpay__img_src_icon_douyin_cloudgame;
                } else {
                    return R.drawable.netease_mpay__img_src_icon_netease;
                }
            }
        }

        /**
         * getJSONObject throws when an array entry is not an object, and getString throws when
         * ticket is missing. Either exception is caught and the whole parse returns null,
         * discarding channels already read. Missing nicknames become empty strings through
         * optString.
         */
        public static ChannelMigrateInfo parse(JSONObject json) {
            JSONObject migrateInfo = json.optJSONObject("channel_migrate_info");
            if (migrateInfo != null) {
                try {
                    ChannelMigrateInfo info = new ChannelMigrateInfo();
                    JSONArray channelsJsonArray = migrateInfo.optJSONArray("login_channel_list");

                    if (channelsJsonArray != null) {
                        for (int i = 0; i < channelsJsonArray.length(); i++) {
                            JSONObject channelJsonObject = channelsJsonArray.getJSONObject(i);
                            LoginChannel channel = new LoginChannel();
                            channel.nickname = channelJsonObject.optString("nickname");
                            channel.loginChannel = channelJsonObject.optString("login_channel");
                            info.loginChannels.add(channel);
                        }
                    }

                    info.mobileNickname = migrateInfo.optString("mobile_nickname");
                    info.ticket = migrateInfo.getString("ticket");
                    return info;
                } catch (Exception e) {
                    return null;
                }
            } else {
                return null;
            }
        }

        public ChannelMigrateInfo() {
            this.loginChannels = new ArrayList();
            this.mobileNickname = "";
            this.ticket = "";
        }

        /**
         * Valid only with a non-empty ticket and one or two login channels; three channels or an
         * empty ticket make it invalid.
         */
        public boolean isValid() {
            if (TextUtils.isEmpty(this.ticket)) {
                return false;
            }
            return loginChannels.size() > 0 && loginChannels.size() <= 2;
        }
    }

    public static class AccountMigrateInfo {
        public boolean channelAccountExists;
        public boolean neteaseAccountExists;
        public String nickname;
        public String ticket;
        public String openId;
        public String extAccessToken;

        /**
         * Missing flags default to false and missing ids to empty strings. A missing ticket makes
         * getString throw, so null is returned.
         */
        public static AccountMigrateInfo parse(JSONObject json) {
            JSONObject migrateInfo = json.optJSONObject("channel_migrate_info");
            if (migrateInfo != null) {
                try {
                    AccountMigrateInfo info = new AccountMigrateInfo();
                    info.openId = migrateInfo.optString("open_id", "");
                    info.extAccessToken = migrateInfo.optString("ext_access_token", "");

                    info.channelAccountExists = migrateInfo.optBoolean("is_channel_account_exists", false);
                    info.neteaseAccountExists = migrateInfo.optBoolean("is_netease_account_exists", false);

                    info.nickname = migrateInfo.optString("nickname");
                    info.ticket = migrateInfo.getString("ticket");
                    return info;
                } catch (Exception e) {
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    public static class LoginInfo {
        public String first;
        public String second;
        public String third;
        public String fourth;
        public boolean enabled;

        /**
         * Parameter order differs from field order: the third argument, ticket, goes to third, and
         * the fifth, openId, goes to fourth.
         */
        public LoginInfo(String first, String second, String ticket, boolean enabled, String openId) {
            this.first = first;
            this.second = second;
            this.third = ticket;
            this.enabled = enabled;
            this.fourth = openId;
        }
    }
}
