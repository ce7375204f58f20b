// Stand-in for the Facebook SDK's version constant (its presence tells that the SDK is in the app).
package com.facebook;

public final class FacebookSdkVersion {
    public static final String BUILD = "stand-in";

    private FacebookSdkVersion() {
    }
}
