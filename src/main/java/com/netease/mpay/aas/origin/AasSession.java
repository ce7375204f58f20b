/*
 * Holds one session's configuration and status: API, log and host addresses, tokens, channel and
 * integer status fields that callers test through small predicates. updateHosts and fillDefaults
 * only fill empty fields, while updateMainHost, setLoginInfo and setChannel overwrite whenever
 * they get a non-empty value. The channel defaults to "netease", which isCustomChannel treats as
 * not custom.
 */
package com.netease.mpay.aas.origin;

import android.text.TextUtils;

import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

public class AasSession {
    private String mainHost;
    private String backupHost;
    public String token;
    public String loginName;
    private String token2;
    String apiUrl;
    private String channel;
    String logUrl;
    private int status = 0;//0为空闲
    int level;
    boolean verified;
    boolean enabled;
    public String sessionKey;
    public String sessionToken;
    int maxRetry;
    int retryCount;
    boolean autoLogin = true;
    int loginStatus = 0;
    int netStatus = 0;

    //仅填充为空的配置
    public void updateHosts(String apiUrl, String token2, String channel, String logUrl, String mainHost, String backupHost) {
        // Example: with apiUrl already set, a new apiUrl is ignored; with it empty, the new value
        // is stored even if it is also empty.
        this.apiUrl = pickValue(this.apiUrl, apiUrl);
        this.token2 = pickValue(this.token2, token2);
        this.channel = pickValue(this.channel, channel);
        this.logUrl = pickValue(this.logUrl, logUrl);
        this.mainHost = pickValue(this.mainHost, mainHost);
        this.backupHost = pickValue(this.backupHost, backupHost);
    }

    public int getNetStatus() {
        return netStatus;
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    /**
     * Returns token2 from updateHosts, not the public token field that setLoginInfo writes.
     */
    public String getToken() {
        return token2;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String getChannel() {
        // Stores the default on first use, so after this the field itself is non-empty.
        if (TextUtils.isEmpty(channel)) {
            channel = "netease";
        }
        return channel;
    }

    public String getMainHost() {
        return mainHost;
    }

    public String getLogUrl() {
        return logUrl;
    }

    public int getMaxRetry() {
        return maxRetry;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public static boolean isCustomChannel(String channel) {
        // Null, empty and "netease" all count as the default channel.
        return !TextUtils.isEmpty(channel) && !"netease".equals(channel);
    }

    public boolean hasChannel() {
        // Reads the raw field, so it is false before any channel is set, even though getChannel
        // would return "netease".
        return isCustomChannel(channel);
    }

    public boolean isIdle() {
        return status == 0;
    }

    public boolean isStatusValid(){
        // Both statuses must lie in 1..3. Example: loginStatus 2 with netStatus 0 is invalid, as
        // are the initial values.
        return loginStatus >= 1 && loginStatus <= 3 && netStatus >= 1 && netStatus <= 3;
    }

    public boolean isMainHostReady() {
        // Needs a non-empty mainHost and ForegroundMonitor.isInGame() returning true.
        return !TextUtils.isEmpty(mainHost) && ForegroundMonitor.isInGame();
    }

    public void setChannel(String channel) {
        if (TextUtils.isEmpty(channel)) {
            this.channel = "netease";
        } else {
            this.channel = channel;
        }
    }

    private String pickValue(String preValue, String newValue) {
        // NOTE: 优选策略，已有值就不被覆盖
        return TextUtils.isEmpty(preValue) ? newValue : preValue;
    }

    public void updateMainHost(String mainHost) {
        // Unlike updateHosts, this overwrites an existing host, but never with an empty one.
        if (!TextUtils.isEmpty(mainHost)) {
            this.mainHost = mainHost;
            StringBuildHelper.appendAndLog(new StringBuilder("updateMainHost to "), this.mainHost);
        }
    }

    public void setLoginInfo(String user, String sessionToken) {
        // Each argument overwrites only when non-empty: user goes to token and sessionToken goes
        // to loginName.
        if (!TextUtils.isEmpty(user)) {
            this.token = user;
        }
        if (!TextUtils.isEmpty(sessionToken)) {
            this.loginName = sessionToken;
        }
    }

    public void fillDefaults(String verifyToken, String loginToken) {
        // Only fills empty fields, so values already set by setLoginInfo take precedence.
        if (TextUtils.isEmpty(this.token)) {
            this.token = verifyToken;
        }
        if (TextUtils.isEmpty(this.loginName)) {
            this.loginName = loginToken;
        }
    }

    public void configure(int level, int minorType, boolean enabled, String sessionKey, String sessionToken, boolean deforcedMinor) {
        // The first argument becomes status, so any non-zero value makes isIdle false.
        this.status = level;
        this.level = minorType;
        this.verified = enabled;
        this.sessionKey = sessionKey;
        this.sessionToken = sessionToken;
        this.enabled = deforcedMinor;
    }
}
