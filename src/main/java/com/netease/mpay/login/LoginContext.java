/*
 * Holds process-wide login state behind a lazily created singleton: the activity, app id, channel
 * code and account storage set by init, which must run before any method that reads storage or the
 * activity. The login-type checks each load the server login config and test numbered login types
 * in it. Nested static holders keep a send time for the SMS cooldown, plus single-entry caches for
 * a realname reminder and a welcome message, each keyed by a string that must match on lookup.
 */
package com.netease.mpay.login;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.Logger2;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.bridge.douyin.DouYinMiniProxy;
import com.netease.mpay.bridge.douyin.DouYinProxy;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.response.AccountInfo2;
import com.netease.mpay.server.response.ServerApi;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.UserConfig2;
import com.netease.mpay.widget.AlipayInstallChecker;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import java.util.ArrayList;

public class LoginContext {
    /**
     * volatile together with the double-checked lock in getInstance means concurrent first calls
     * create only one instance and see it fully built.
     */
    private static volatile LoginContext instance;
    private Activity activity;
    private String appId;
    private MpayConfig config;
    private String channelCode;
    private AccountStorage storage;
    private ApiException.ChannelMigrateInfo channelMigrationInfo;

    public static ActivityLauncher.ActivityName getDouYinLoginActivity() {
        if (SdkFeatureChecker.DouyinSdkChecker.isDouyinSdkCompatible(getInstance().activity))
            return ActivityLauncher.ActivityName.DouYinLogin2Activity;
        else
            return ActivityLauncher.ActivityName.DouYinLoginActivity;
    }

    public static LoginContext getInstance() {
        if (instance == null) {
            synchronized (LoginContext.class) {
                if (instance == null) {
                    instance = new LoginContext();
                }
            }
        }
        return instance;
    }

    private LoginContext() {
    }

    public void init(Activity activity, String appId, String channelCode, MpayConfig config) {
        this.activity = activity;
        this.appId = appId;
        this.channelCode = channelCode;
        this.config = config;
        // Storage is built from the activity and app id passed here, and a second init replaces
        // it. Before the first init, storage is null, so getUserInfo and saveAccounts throw
        // NullPointerException.
        this.storage = new AccountStorage(this.activity, this.appId);
    }

    public UserConfig2 getUserInfo() {
        return storage.getGameStorage().getConfig();
    }

    private String douYinOneTimeTicket = "";

    public String getDouYinOneTimeTicket() {
        if (TextUtils.isEmpty(douYinOneTimeTicket)) {
            return "";
        }
        return douYinOneTimeTicket;
    }

    public int getCloudLoginType() {
        // Type 30 is checked before 31, so if both cloud modes are available the result is 30; 0
        // means neither applies.
        if (isDouYinCloud())
            return 30;
        if (isDouYinMiniCloud())
            return 31;
        return 0;
    }

    public ServerApi getLoginConfig() {
        // Every check below goes through this method, so each reads the config through
        // ServerApi.load at call time instead of holding a copy.
        return ServerApi.load(activity, appId);
    }

    public boolean isDouYinCloud() {
        if (!DouYinProxy.getInst().isCloud())
            return false;
        return getLoginConfig().isLoginTypeAvailable(activity, 30);
    }

    /**
     * The account entry's enabled flag for type 21 is checked first, then the availability of
     * that type.
     */
    public boolean isDouYinCloudLogin2() {
        if(!DouYinProxy.getInst().isCloud())
            return false;
        if(!getLoginConfig().getAccountInfo(21).enabled) {
            return false;
        }
        return getLoginConfig().isLoginTypeAvailable(activity, 21);
    }

    public boolean isDouYinMiniCloud() {
        if (!DouYinMiniProxy.getInst().isCloud())
            return false;
        return getLoginConfig().isLoginTypeAvailable(activity, 31);
    }

    public boolean isDouYinQuickLogin() {
        if (!AlipayInstallChecker.isInstalled()) {
            return false;
        }
        ArrayList<AccountInfo2> accountInfos = getLoginConfig().accountInfoList;

        if (accountInfos.isEmpty()) {
            return false;
        }
        // Only the first entry is considered: it must be non-null, available for this activity and
        // of login type 17. A type-17 entry further down the list does not count.
        AccountInfo2 accountInfo = accountInfos.get(0);
        return accountInfo != null && accountInfo.isAvailable(activity) && accountInfo.loginType == 17;
    }

    public boolean isFastLoginEnabled() {
        return getLoginConfig().getAccountInfo(7).fastLoginEnabled;
    }

    public boolean isLoginEnabled() {
        if (!AlipayInstallChecker.isInstalled()) {
            return false;
        }
        return getLoginConfig().loginEnabled;
    }

    public boolean shouldSkipLoginPage() {
        // Either the stored skip flag or the install check is enough, so a passing install check
        // alone skips the page.
        return getUserInfo().skipLoginPage || AlipayInstallChecker.isInstalled();
    }

    public AccountInfo2 getLoginItem(int logintype) {
        return getLoginConfig().getAccountInfo(logintype);
    }

    public void setDouYinOneTimeTicket(String user_ticket) {
        StringBuildHelper.logPair("LoginContext: setDouYinOneTimeTicket: ", user_ticket);
        douYinOneTimeTicket = user_ticket;
    }

    public ApiException.ChannelMigrateInfo getChannelMigrationInfo() {
        if (channelMigrationInfo == null) {
            // A fresh empty object is returned when none is stored, so callers never get null;
            // passing null to the setter brings this back.
            return new ApiException.ChannelMigrateInfo();
        } else {
            return channelMigrationInfo;
        }
    }

    public void setChannelMigrationInfo(ApiException.ChannelMigrateInfo channelMigrationInfo) {
        Logger2.log("LoginContext: setChannelMigrationInfo2: " + channelMigrationInfo);
        this.channelMigrationInfo = channelMigrationInfo;
    }

    public void saveAccounts(ArrayList<AccountRecord> records) {
        for (AccountRecord record : records) {
            if (null == record) {
                continue;
            }
            storage.accounts().saveAccount(record, channelCode, false);
        }
    }

    public static abstract class SmsSendRecorder {
        /**
         * Elapsed-realtime milliseconds of the last recorded send, with 0 after clear. It is
         * volatile so a send recorded on one thread is seen by checks on another.
         */
        public static volatile long lastSendTime = 0;

        private static boolean isRecordEnabled() {
            return getInstance().getUserInfo().smsCooldownEnabled;
        }

        public static void record() {
            if (!isRecordEnabled())
                return;
            Logger2.log("MobileSMSRecorder: record");
            lastSendTime = SystemClock.elapsedRealtime();
        }

        public static void clear() {
            if (!isRecordEnabled())
                return;
            Logger2.log("MobileSMSRecorder: clear");
            lastSendTime = 0;
        }

        public static boolean shouldIntercept() {
            if (!isRecordEnabled())
                return false;

            int leftSecs = getRemainingSeconds();
            StringBuildHelper.logStringInt("MobileSMSRecorder: shouldIntercept: leftSecs: ", leftSecs);
            // Blocks a send only while 2 to 59 seconds remain. Example: sent at 100000 ms and
            // checked at 130500 ms gives 60 - 30 = 30, so it is intercepted. Within the first
            // second the value is 60, and in the last second it is 1, and neither is intercepted.
            return leftSecs > 1 && leftSecs < 60;
        }

        public static int getRemainingSeconds() {
            if (!isRecordEnabled())
                return -1;

            // Integer division truncates elapsed time to whole seconds. Once more than 60 seconds
            // pass, or with lastSendTime 0 on a device up for over a minute, the result is zero or
            // negative.
            return 60 - (int) ((SystemClock.elapsedRealtime() - lastSendTime) / 1000L);
        }
    }

    public static abstract class RealnameRemindCache {
        private static boolean remindFlag = false;
        private static String remindKey = "";

        public static void cacheRealnameRemind(String key, boolean remind) {
            Logger2.log("LoginContext: cacheRealnameRegisterRemind: " + key + ", " + remind);
            if (TextUtils.isEmpty(key))
                return;
            remindKey = key;
            remindFlag = remind;
        }

        public static boolean shouldRemindRealname(String key) {
            // Only the last cached key is kept, so any other key gives false, and reading does not
            // clear the entry.
            return TextUtils.equals(key, remindKey) ? remindFlag : false;
        }
    }

    public static abstract class WelcomeExtraCache {
        private static String welcomeMsg = "";
        private static String welcomeKey = "";

        public static void cacheWelcomeExtraMsg(String key, String msg) {
            Logger2.log("LoginContext: cacheWelcomeExtraMsg: " + key + ", " + msg);
            // Both key and message must be non-empty; otherwise the previous entry stays.
            if (TextUtils.isEmpty(key)
                    || TextUtils.isEmpty(msg))
                return;
            welcomeKey = key;
            welcomeMsg = msg;
        }

        public static String popWelcomeExtraMsg(String key) {
            // The entry is consumed on every pop, even when the key does not match, so a pop with
            // the wrong key discards the message. After a pop both fields are null. A later pop
            // with a null key then matches, reads a null message and returns "" through the final
            // check.
            String ret = TextUtils.equals(key, welcomeKey) ? welcomeMsg : "";
            welcomeKey = null;
            welcomeMsg = null;
            return ret != null ? ret : "";
        }

    }
}
