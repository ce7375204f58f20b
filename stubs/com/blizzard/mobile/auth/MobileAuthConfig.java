// Stand-in for the Blizzard mobile sign-in SDK's configuration.
package com.blizzard.mobile.auth;

import com.blizzard.mobile.auth.environment.Environment;

public class MobileAuthConfig {
    private final String appId;
    private final Environment environment;
    private final String customUrlScheme;
    private final String buildId;

    private MobileAuthConfig(Builder builder) {
        this.appId = builder.appId;
        this.environment = builder.environment;
        this.customUrlScheme = builder.customUrlScheme;
        this.buildId = builder.buildId;
    }

    public String getAppId() {
        return appId;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public static class Builder {
        private String appId;
        private Environment environment;
        private String customUrlScheme;
        private String buildId;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setEnvironment(Environment environment) {
            this.environment = environment;
            return this;
        }

        public Builder setCustomUrlScheme(String customUrlScheme) {
            this.customUrlScheme = customUrlScheme;
            return this;
        }

        public Builder setBuildId(String buildId) {
            this.buildId = buildId;
            return this;
        }

        public MobileAuthConfig build() {
            return new MobileAuthConfig(this);
        }
    }
}
