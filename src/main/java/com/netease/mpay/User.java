package com.netease.mpay;

import com.netease.mpay.intent.LoginResultData;
import com.netease.mpay.storage.module.AccountRecord;

/** A logged-in account as the game sees it. */
public class User {
    public String uid;
    public String token;
    public String devId;
    public int type;
    /** The UniSDK data a QR login's confirming phone sent along (null for other logins). */
    public String extraUnisdkData;

    /** The saved account as signed in on this device. */
    public User(String devId, AccountRecord record) {
        this.devId = devId;
        this.uid = record.uid;
        this.token = record.token;
        this.type = record.loginType;
    }

    /** The account a login screen signed in. */
    public User(LoginResultData result) {
        this.devId = result.deviceId;
        this.uid = result.uid;
        this.token = result.token;
        this.type = result.loginType;
        this.extraUnisdkData = result.extraUnisdkData;
    }
}
