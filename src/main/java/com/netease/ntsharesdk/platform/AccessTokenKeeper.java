package com.netease.ntsharesdk.platform;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/** Keeps the Weibo access token and its expiry time in SharedPreferences. */
public class AccessTokenKeeper {
    private static final String PREFS = "ntsharesdk_weibo";
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_EXPIRES = "expires_time";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_TOKEN, token.getToken())
                .putLong(KEY_EXPIRES, token.getExpiresTime())
                .commit();
    }

    /** The stored token; with none stored, a token that is not valid. */
    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Oauth2AccessToken token = new Oauth2AccessToken(sp.getString(KEY_TOKEN, ""), "");
        token.setExpiresTime(sp.getLong(KEY_EXPIRES, 0));
        return token;
    }
}
