// Stand-in for the Blizzard mobile sign-in SDK's region environment (login and sign-up addresses).
package com.blizzard.mobile.auth.environment;

public class Environment {
    private final String loginUrl;
    private final String accountCreationUrl;
    private final EnvironmentType environmentType;

    private Environment(Builder builder) {
        this.loginUrl = builder.loginUrl;
        this.accountCreationUrl = builder.accountCreationUrl;
        this.environmentType = builder.environmentType;
    }

    public EnvironmentType getEnvironmentType() {
        return environmentType;
    }

    public static class Builder {
        private String loginUrl;
        private String accountCreationUrl;
        private EnvironmentType environmentType;

        public Builder setLoginUrl(String loginUrl) {
            this.loginUrl = loginUrl;
            return this;
        }

        public Builder setAccountCreationUrl(String accountCreationUrl) {
            this.accountCreationUrl = accountCreationUrl;
            return this;
        }

        public Builder setEnvironmentType(EnvironmentType environmentType) {
            this.environmentType = environmentType;
            return this;
        }

        public Environment build() {
            return new Environment(this);
        }
    }
}
