// Stand-in for the mcount analytics SDK's configuration.
package com.netease.mcount;

public class MCountConfig {
    final String appKey;
    final String channel;
    final String subAppKey;
    final String appUniqueId;
    final int serverMode;
    final String mapFileName;

    private MCountConfig(Builder builder) {
        this.appKey = builder.appKey;
        this.channel = builder.channel;
        this.subAppKey = builder.subAppKey;
        this.appUniqueId = builder.appUniqueId;
        this.serverMode = builder.serverMode;
        this.mapFileName = builder.mapFileName;
    }

    public static class Builder {
        private final String appKey;
        private final String channel;
        private String subAppKey;
        private String appUniqueId;
        private int serverMode;
        private String mapFileName;

        public Builder(String appKey, String channel) {
            this.appKey = appKey;
            this.channel = channel;
        }

        public Builder subAppKey(String subAppKey) {
            this.subAppKey = subAppKey;
            return this;
        }

        public Builder appUniqueId(String appUniqueId) {
            this.appUniqueId = appUniqueId;
            return this;
        }

        public Builder serverMode(int serverMode) {
            this.serverMode = serverMode;
            return this;
        }

        public Builder mapFileName(String mapFileName) {
            this.mapFileName = mapFileName;
            return this;
        }

        public MCountConfig build() {
            return new MCountConfig(this);
        }
    }
}
