package com.netease.ntunisdk.ngplugin.common.skin;

import java.util.List;

/**
 * What a skin package must meet to be used: in strict mode its versionName equals the supported
 * version, else its versionCode is at least the minimum; and one of its signatures (MD5, hex) is
 * in the whitelist.
 */
public class SkinCheckInfo {
    private final boolean strictCheckMode;
    private final String skinSupportVersion;
    private final int minVersion;
    private final List<String> signatures;

    public SkinCheckInfo(boolean strictCheckMode, String skinSupportVersion, int minVersion, List<String> signatures) {
        this.strictCheckMode = strictCheckMode;
        this.skinSupportVersion = skinSupportVersion;
        this.minVersion = minVersion;
        this.signatures = signatures;
    }

    public boolean isStrictCheckMode() {
        return strictCheckMode;
    }

    public String getSkinSupportVersion() {
        return skinSupportVersion;
    }

    public int getMinVersion() {
        return minVersion;
    }

    public List<String> getSignatures() {
        return signatures;
    }
}
