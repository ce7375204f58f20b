// Stand-in for the Blizzard mobile sign-in SDK's signed-in account.
package com.blizzard.mobile.auth.account;

import com.blizzard.mobile.auth.environment.EnvironmentType;

public class BlzAccount {
    private String accountId;
    private String authToken;
    private String regionId;
    private EnvironmentType environmentType;
    private String version;
    private String accountName;
    private String battleTag;
    private String bnetGuestId;
    private String displayName;

    public BlzAccount() {
    }

    /** An account the web login signed in: its id, a token for it, its region and its tag. */
    public BlzAccount(String accountId, String authToken, EnvironmentType environmentType, String battleTag) {
        this.accountId = accountId;
        this.authToken = authToken;
        this.environmentType = environmentType;
        this.regionId = environmentType.getValue();
        this.battleTag = battleTag;
        this.displayName = battleTag;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getRegionId() {
        return regionId;
    }

    public EnvironmentType getEnvironmentType() {
        return environmentType;
    }

    public String getVersion() {
        return version;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getBattleTag() {
        return battleTag;
    }

    public String getBnetGuestId() {
        return bnetGuestId;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return "BlzAccount{accountId=" + accountId + ", regionId=" + regionId + ", battleTag=" + battleTag + "}";
    }
}
