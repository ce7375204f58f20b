// Stand-in for the real-name SDK's builder of its API object.
package com.netease.mpay.realname;

public class RealnameBuilder {
    private final String appKey;
    private final String sdkVersion;
    private final String channel;

    public RealnameBuilder(String appKey, String sdkVersion, String channel) {
        this.appKey = appKey;
        this.sdkVersion = sdkVersion;
        this.channel = channel;
    }

    public RealnameApi getApi() {
        return new RealnameApi(appKey, sdkVersion, channel);
    }
}
