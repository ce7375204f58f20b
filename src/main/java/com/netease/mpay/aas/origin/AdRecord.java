/*
 * Holds one ad or notice record for the anti-addiction SDK. The static factory builds a valid,
 * inactive record from call arguments plus values read from the shared session config, and
 * withFlags then sets the activity flag and delay on the same object.
 */
package com.netease.mpay.aas.origin;

import android.text.TextUtils;

public class AdRecord {
    public String title;
    public String name;
    public String url;
    public String channel;
    public String gameVersion;
    /**
     * Stays "ad" unless create receives a non-empty category.
     */
    public String category = "ad";
    public String extra;
    public int type;
    public int count;
    public boolean valid;
    public boolean active;
    public int delay;
    public int priority;
    /**
     * Starts at -1; isSuccess is true only once this package sets it to exactly 0.
     */
    int status = -1;

    public boolean isSuccess() {
        return status == 0;
    }

    /**
     * Maps the arguments onto fields: adName becomes title, displayName becomes name, and
     * minOnlineTime becomes count. The channel field takes the config's log URL, and gameVersion
     * takes the config's channel, so AntiAddiction must already hold a config.
     */
    public static AdRecord create(String adName, int adType, String displayName, String picUrl, int minOnlineTime, String category, String params) {
        final AasSession sdkConfig = AntiAddiction.getInstance().getConfig();
        AdRecord entry = new AdRecord();
        entry.title = adName;
        entry.name = displayName;
        entry.type = adType;
        entry.url = picUrl;
        entry.count = minOnlineTime;
        entry.channel = sdkConfig.getLogUrl();
        entry.active = false;
        entry.gameVersion = sdkConfig.getChannel();
        if (!TextUtils.isEmpty(category)) {
            entry.category = category;
        }
        entry.extra = params;
        entry.valid = true;
        return entry;
    }

    public AdRecord withFlags(boolean active, int delay) {
        this.active = active;
        this.delay = delay;
        return this;
    }
}
