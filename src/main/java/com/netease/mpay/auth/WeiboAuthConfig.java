package com.netease.mpay.auth;

/**
 * The game's Weibo app key (the OAuth client id) and redirect address (SDK config entry 3).
 */
public class WeiboAuthConfig extends OAuthClientConfig {
    public final String appKey;
    public final String redirectUrl;

    public WeiboAuthConfig(String appKey, String redirectUrl) {
        this.clientId = appKey;
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
    }
}
