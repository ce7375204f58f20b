package com.netease.mpay.storage.module;

import android.app.Activity;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.netease.mpay.server.response.LoginResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * One saved account of a game: who it is, its tokens, how it logged in, its real-name and deposit
 * state, and how it is listed. Each field is stored under its own numeric key; keys this version
 * does not know are kept and written back.
 */
public class AccountRecord extends CloneableModule {
    public String uid;
    public String token;
    public String account;
    public String displayAccount;
    public String username;
    public String displayName;
    public String nickname;
    public String avatarUrl;
    public int iconType;
    public int loginType;
    /** How the guest's save prompts are limited: 0 never shown, 2 at every login, else by the server's intervals. */
    public int loginMode = 1;
    public int verifyType;
    public int platform;
    public String extra;
    public String extraInfo;
    public String accessToken;
    public String payToken;
    public String extAccessToken;
    public String authCode;
    public String thirdAccountId;
    public String ticket;
    public String mobile;
    public String mobileNickname;
    public boolean mobileLinked;
    public String guestPhotoUrl;
    public boolean loggedIn;
    public boolean remembered;
    public boolean valid = true;
    public boolean verified;
    public boolean deletable;
    public boolean inDeletion;
    public boolean mpayAccountSelected;
    public long lastLoginTime;

    public boolean realnameRequired;
    public boolean realnameOptional;
    public boolean realnameSet;
    public boolean realnameVerified;
    public boolean canReverify;
    public int realNameFlag = -1;
    public int realnameStatus;
    public String realnameMessage;
    /** The account's age level as AAS takes it (0: unknown). */
    public int realnameData;
    public String flags;
    public boolean flagOne;
    public boolean flagTwo;
    public int countOne;
    public int countTwo;
    public String textValue;
    public boolean depositEnabled;
    public boolean depositLimited;

    /** The entry's place when AccountConfig picks a name: higher priority first, then order. */
    public String name;
    public int priority;
    public int order;

    public HashMap rawData = new HashMap();

    public AccountRecord() {
    }

    public AccountRecord(LoginResponse response) {
        this(response, false);
    }

    /** The account a login reply names (a server-checked login: verified); remembered marks it for the next automatic login. */
    public AccountRecord(LoginResponse response, boolean remembered) {
        uid = response.uid;
        token = response.token;
        account = response.account;
        username = response.account;
        displayAccount = response.displayAccount;
        displayName = response.displayAccount;
        nickname = response.nickname;
        avatarUrl = response.photoUrl;
        loginType = response.loginType;
        platform = response.platform;
        realNameFlag = response.realNameFlag;
        ticket = response.ticket;
        verified = true;
        this.remembered = remembered;
    }

    /** A login type whose accounts have no platform to pick on the maker's emulator: the guest (2), made for the device. */
    public static boolean skipsPlatformCheck(int loginType) {
        return loginType == 2;
    }

    /** Deposits are closed to the account for its real name, by the same rules as a prepay: required but not verified, or no longer valid. */
    public boolean isDepositBlocked() {
        return realnameRequired && (!realnameVerified || isRealnameInvalid());
    }

    /** The extra a login of this account sends: its saved extra (a JSON object), with its user name added when asked. */
    public String buildExtra(boolean withUsername) {
        JSONObject json;
        try {
            json = TextUtils.isEmpty(extra) ? new JSONObject() : new JSONObject(extra);
            if (withUsername && !TextUtils.isEmpty(username)) {
                json.put("username", username);
            }
        } catch (JSONException e) {
            return extra;
        }
        return json.toString();
    }

    /** A copy of the record to save, marked signed in or not. */
    public AccountRecord toSummary(boolean loggedIn) {
        AccountRecord summary = copy();
        summary.loggedIn = loggedIn;
        return summary;
    }

    /** The mobile number a verification code goes to. */
    public String getVerifyMobile() {
        return mobile;
    }

    /** The token a login with this account sends: the third party's access token (external) or the account's own. */
    public String getToken(boolean external) {
        return external ? extAccessToken : token;
    }

    /** The server's last status for the account's real name (UserStatusTask) reports it as not usable. */
    public boolean isRealnameInvalid() {
        return realnameStatus != 0;
    }

    public boolean hasRealnameInfo() {
        return realnameSet;
    }

    /** The date and time of the last login in the device's format, or "" when none is known. */
    public String getLastLoginTime(Activity activity) {
        if (lastLoginTime <= 0) {
            return "";
        }
        return DateFormat.getDateFormat(activity).format(lastLoginTime) + " "
                + DateFormat.getTimeFormat(activity).format(lastLoginTime);
    }

    @Override
    public void writeFields(HashMap map) {
        writeAll(map, rawData);
        writeString(map, "0", uid);
        writeString(map, "1", token);
        writeString(map, "2", account);
        writeString(map, "3", displayAccount);
        writeString(map, "4", username);
        writeString(map, "5", displayName);
        writeString(map, "6", nickname);
        writeString(map, "7", avatarUrl);
        writeInt(map, "8", iconType);
        writeInt(map, "9", loginType);
        writeInt(map, "10", loginMode);
        writeInt(map, "11", verifyType);
        writeInt(map, "12", platform);
        writeString(map, "13", extra);
        writeString(map, "14", extraInfo);
        writeString(map, "15", accessToken);
        writeString(map, "16", payToken);
        writeString(map, "17", extAccessToken);
        writeString(map, "18", authCode);
        writeString(map, "19", thirdAccountId);
        writeString(map, "20", ticket);
        writeString(map, "21", mobile);
        writeString(map, "22", mobileNickname);
        writeBoolean(map, "23", mobileLinked);
        writeString(map, "24", guestPhotoUrl);
        writeBoolean(map, "25", loggedIn);
        writeBoolean(map, "26", remembered);
        writeBoolean(map, "27", valid);
        writeBoolean(map, "28", verified);
        writeBoolean(map, "29", deletable);
        writeBoolean(map, "30", inDeletion);
        writeBoolean(map, "31", mpayAccountSelected);
        writeLong(map, "32", lastLoginTime);
        writeBoolean(map, "33", realnameRequired);
        writeBoolean(map, "34", realnameOptional);
        writeBoolean(map, "35", realnameSet);
        writeBoolean(map, "36", realnameVerified);
        writeBoolean(map, "37", canReverify);
        writeInt(map, "38", realNameFlag);
        writeInt(map, "39", realnameStatus);
        writeString(map, "40", realnameMessage);
        writeInt(map, "41", realnameData);
        writeString(map, "42", flags);
        writeBoolean(map, "43", flagOne);
        writeBoolean(map, "44", flagTwo);
        writeInt(map, "45", countOne);
        writeInt(map, "46", countTwo);
        writeString(map, "47", textValue);
        writeBoolean(map, "48", depositEnabled);
        writeBoolean(map, "49", depositLimited);
        writeString(map, "50", name);
        writeInt(map, "51", priority);
        writeInt(map, "52", order);
    }

    @Override
    public void readFields(HashMap map, ModuleLoader.LoadContext ctx) {
        uid = readString(map, "0");
        token = readString(map, "1");
        account = readString(map, "2");
        displayAccount = readString(map, "3");
        username = readString(map, "4");
        displayName = readString(map, "5");
        nickname = readString(map, "6");
        avatarUrl = readString(map, "7");
        iconType = readIntOr(map, "8", 0);
        loginType = readIntOr(map, "9", 0);
        loginMode = readIntOr(map, "10", 1);
        verifyType = readIntOr(map, "11", 0);
        platform = readIntOr(map, "12", 0);
        extra = readString(map, "13");
        extraInfo = readString(map, "14");
        accessToken = readString(map, "15");
        payToken = readString(map, "16");
        extAccessToken = readString(map, "17");
        authCode = readString(map, "18");
        thirdAccountId = readString(map, "19");
        ticket = readString(map, "20");
        mobile = readString(map, "21");
        mobileNickname = readString(map, "22");
        mobileLinked = readBoolean(map, "23");
        guestPhotoUrl = readString(map, "24");
        loggedIn = readBoolean(map, "25");
        remembered = readBoolean(map, "26");
        valid = readBooleanOr(map, "27", true);
        verified = readBoolean(map, "28");
        deletable = readBoolean(map, "29");
        inDeletion = readBoolean(map, "30");
        mpayAccountSelected = readBoolean(map, "31");
        lastLoginTime = readLongOr(map, "32", 0L);
        realnameRequired = readBoolean(map, "33");
        realnameOptional = readBoolean(map, "34");
        realnameSet = readBoolean(map, "35");
        realnameVerified = readBoolean(map, "36");
        canReverify = readBoolean(map, "37");
        realNameFlag = readIntOr(map, "38", -1);
        realnameStatus = readIntOr(map, "39", 0);
        realnameMessage = readString(map, "40");
        realnameData = readIntOr(map, "41", 0);
        flags = readString(map, "42");
        flagOne = readBoolean(map, "43");
        flagTwo = readBoolean(map, "44");
        countOne = readIntOr(map, "45", 0);
        countTwo = readIntOr(map, "46", 0);
        textValue = readString(map, "47");
        depositEnabled = readBoolean(map, "48");
        depositLimited = readBoolean(map, "49");
        name = readString(map, "50");
        priority = readIntOr(map, "51", 0);
        order = readIntOr(map, "52", 0);
        rawData = map;
    }

    @Override
    public AccountRecord copy() {
        AccountRecord ret = (AccountRecord) cloneShallow();
        if (ret != null) {
            ret.rawData = copyMap(rawData);
        }
        return ret;
    }
}
