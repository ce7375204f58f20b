package com.netease.mpay.storage.module;

import java.util.HashMap;

/**
 * The game's settings from the server's config: anti-addiction, login, realname, checkstand and
 * user-center options. Each field is kept under its own numeric key.
 */
public class UserConfig2 extends CloneableModule {
    public int aasStatus;
    public int aasInterval;
    public boolean aasMessage;
    public boolean aasExtra;
    public boolean aasRollback;
    public String accountGroup;
    public String accountKey;
    public String accountListKey;
    public int agreement;
    public int agreementState;
    public int alias;
    public String alipayConfig;
    public boolean authFilter;
    public boolean autoLoginEnabled;
    public int checkstandMode;
    public boolean cloudHistoryEnabled;
    public boolean exitOnSwitchLogout;
    public boolean externalLogout;
    public boolean forceMobileLogin;
    public int forcePlatform;
    public String forumUrl;
    public String gameName;
    public String gmHelpUrl;
    public boolean guideEnabled;
    public String guideIcon;
    public String guideTitle;
    public String guideUrl;
    public int h5CheckstandFlag;
    public boolean hasCachedMobile;
    public int hmCheckstandFlag;
    public int iosCheckstandFlag;
    public String loginNotice;
    public String loginTip;
    public boolean logoutOnSwitch;
    public boolean payStyle2Enabled;
    public int payUiStyle;
    public boolean realnameEnabled;
    public boolean realnameNativeEnabled;
    public int realnameType;
    public boolean recoveryGuestEnabled;
    public String region;
    public boolean reportEventsEnabled;
    public boolean restoreEnabled;
    public boolean skipLoginPage;
    public boolean smsCooldownEnabled;
    public boolean thirdAppInstalled;
    public int uiMode;
    public int userListFilter;
    public boolean rememberUser;
    public boolean prepayEnabled;
    public int uploadRecordType;
    public int quickPassRetryCount;
    /** The QR login page shows its default tips. */
    public boolean qrLoginOption;
    /** The newest device user-info version the server holds; a lower one uploaded is sent again (RefreshUserInfoTask). */
    public int latestUserInfoVersion;
    public boolean roleUploadEnabled;

    @Override
    public void writeFields(HashMap map) {
        writeInt(map, "0", aasStatus);
        writeInt(map, "1", aasInterval);
        writeBoolean(map, "2", aasMessage);
        writeBoolean(map, "3", aasExtra);
        writeBoolean(map, "4", aasRollback);
        writeString(map, "5", accountGroup);
        writeString(map, "6", accountKey);
        writeString(map, "7", accountListKey);
        writeInt(map, "8", agreement);
        writeInt(map, "9", agreementState);
        writeInt(map, "10", alias);
        writeString(map, "11", alipayConfig);
        writeBoolean(map, "12", authFilter);
        writeBoolean(map, "13", autoLoginEnabled);
        writeInt(map, "14", checkstandMode);
        writeBoolean(map, "15", cloudHistoryEnabled);
        writeBoolean(map, "16", exitOnSwitchLogout);
        writeBoolean(map, "17", externalLogout);
        writeBoolean(map, "18", forceMobileLogin);
        writeInt(map, "19", forcePlatform);
        writeString(map, "20", forumUrl);
        writeString(map, "21", gameName);
        writeString(map, "22", gmHelpUrl);
        writeBoolean(map, "23", guideEnabled);
        writeString(map, "24", guideIcon);
        writeString(map, "25", guideTitle);
        writeString(map, "26", guideUrl);
        writeInt(map, "27", h5CheckstandFlag);
        writeBoolean(map, "28", hasCachedMobile);
        writeInt(map, "29", hmCheckstandFlag);
        writeInt(map, "30", iosCheckstandFlag);
        writeString(map, "31", loginNotice);
        writeString(map, "32", loginTip);
        writeBoolean(map, "33", logoutOnSwitch);
        writeBoolean(map, "34", payStyle2Enabled);
        writeInt(map, "35", payUiStyle);
        writeBoolean(map, "36", realnameEnabled);
        writeBoolean(map, "37", realnameNativeEnabled);
        writeInt(map, "38", realnameType);
        writeBoolean(map, "39", recoveryGuestEnabled);
        writeString(map, "40", region);
        writeBoolean(map, "41", reportEventsEnabled);
        writeBoolean(map, "42", restoreEnabled);
        writeBoolean(map, "43", skipLoginPage);
        writeBoolean(map, "44", smsCooldownEnabled);
        writeBoolean(map, "45", thirdAppInstalled);
        writeInt(map, "46", uiMode);
        writeInt(map, "47", userListFilter);
        writeBoolean(map, "48", rememberUser);
        writeBoolean(map, "49", prepayEnabled);
        writeInt(map, "50", uploadRecordType);
        writeInt(map, "51", quickPassRetryCount);
        writeBoolean(map, "52", qrLoginOption);
        writeInt(map, "53", latestUserInfoVersion);
        writeBoolean(map, "54", roleUploadEnabled);
    }

    @Override
    public void readFields(HashMap map, ModuleLoader.LoadContext ctx) {
        aasStatus = readIntOr(map, "0", 0);
        aasInterval = readIntOr(map, "1", 0);
        aasMessage = readBoolean(map, "2");
        aasExtra = readBoolean(map, "3");
        aasRollback = readBoolean(map, "4");
        accountGroup = readString(map, "5");
        accountKey = readString(map, "6");
        accountListKey = readString(map, "7");
        agreement = readIntOr(map, "8", 0);
        agreementState = readIntOr(map, "9", 0);
        alias = readIntOr(map, "10", 0);
        alipayConfig = readString(map, "11");
        authFilter = readBoolean(map, "12");
        autoLoginEnabled = readBoolean(map, "13");
        checkstandMode = readIntOr(map, "14", 0);
        cloudHistoryEnabled = readBoolean(map, "15");
        exitOnSwitchLogout = readBoolean(map, "16");
        externalLogout = readBoolean(map, "17");
        forceMobileLogin = readBoolean(map, "18");
        forcePlatform = readIntOr(map, "19", 0);
        forumUrl = readString(map, "20");
        gameName = readString(map, "21");
        gmHelpUrl = readString(map, "22");
        guideEnabled = readBoolean(map, "23");
        guideIcon = readString(map, "24");
        guideTitle = readString(map, "25");
        guideUrl = readString(map, "26");
        h5CheckstandFlag = readIntOr(map, "27", 0);
        hasCachedMobile = readBoolean(map, "28");
        hmCheckstandFlag = readIntOr(map, "29", 0);
        iosCheckstandFlag = readIntOr(map, "30", 0);
        loginNotice = readString(map, "31");
        loginTip = readString(map, "32");
        logoutOnSwitch = readBoolean(map, "33");
        payStyle2Enabled = readBoolean(map, "34");
        payUiStyle = readIntOr(map, "35", 0);
        realnameEnabled = readBoolean(map, "36");
        realnameNativeEnabled = readBoolean(map, "37");
        realnameType = readIntOr(map, "38", 0);
        recoveryGuestEnabled = readBoolean(map, "39");
        region = readString(map, "40");
        reportEventsEnabled = readBoolean(map, "41");
        restoreEnabled = readBoolean(map, "42");
        skipLoginPage = readBoolean(map, "43");
        smsCooldownEnabled = readBoolean(map, "44");
        thirdAppInstalled = readBoolean(map, "45");
        uiMode = readIntOr(map, "46", 0);
        userListFilter = readIntOr(map, "47", 0);
        rememberUser = readBoolean(map, "48");
        prepayEnabled = readBoolean(map, "49");
        uploadRecordType = readIntOr(map, "50", 0);
        quickPassRetryCount = readIntOr(map, "51", 0);
        qrLoginOption = readBoolean(map, "52");
        latestUserInfoVersion = readIntOr(map, "53", 0);
        roleUploadEnabled = readBoolean(map, "54");
    }

    @Override
    public CloneableModule copy() {
        return cloneShallow();
    }
}
