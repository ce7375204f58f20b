// Stand-in for the OAuth client settings a game may hand mpay as a login channel's config value.
package com.netease.mpay.auth;

public class OAuthClientConfig {
    public String clientId;

    public boolean isValid() {
        return clientId != null && !clientId.isEmpty();
    }
}
