// Stand-in for the Facebook SDK's access token.
package com.facebook;

public class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;
    private String userId;

    public AccessToken(String token) {
        this.token = token;
    }

    public AccessToken(String token, String applicationId, String userId) {
        this.token = token;
        this.userId = userId;
    }

    /** The Facebook user the token was issued to. */
    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
