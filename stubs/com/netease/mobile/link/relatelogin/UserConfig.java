// Stand-in for the NetEase mobile link SDK's per-user settings that the host supplies.
package com.netease.mobile.link.relatelogin;

public class UserConfig {
    public final boolean mobileEnabled;
    public final boolean autoLoginEnabled;
    public final boolean guideEnabled;
    public final boolean realnameRequired;

    public UserConfig(boolean mobileEnabled, boolean autoLoginEnabled, boolean guideEnabled, boolean realnameRequired) {
        this.mobileEnabled = mobileEnabled;
        this.autoLoginEnabled = autoLoginEnabled;
        this.guideEnabled = guideEnabled;
        this.realnameRequired = realnameRequired;
    }

    @Override
    public String toString() {
        return "UserConfig{mobileEnabled=" + mobileEnabled + ", autoLoginEnabled=" + autoLoginEnabled
                + ", guideEnabled=" + guideEnabled + ", realnameRequired=" + realnameRequired + "}";
    }
}
