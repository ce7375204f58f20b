/*
 * Wraps a single analytics agent for the payment SDK: init configures the agent and starts its
 * session, and the other methods add event data and forward events, page switches and view-click
 * hooks to it. A lazily created singleton holds shared state: the init flag, the app key and
 * channel used to reach the agent, and a map of basic fields sent with every event. The static
 * report helpers build a small value map and pass it through logEvent2, which drops events before
 * init and opens a transaction on demand. stop ends the session and clears the singleton, so the
 * next getInstance call starts from empty state.
 */
package com.netease.mpay.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mcount.ClientLogAgent;
import com.netease.mcount.MCountAgent;
import com.netease.mcount.MCountConfig;
import com.netease.mcount.ViewClickListener;
import com.netease.mpay.AppConfig;
import com.netease.mpay.BaseMpayActivity;
import com.netease.mpay.Logger2;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.UserConfig2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsTracker {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object; stop
     * sets it back to null.
     */
    private static volatile AnalyticsTracker instance = null;
    private boolean initialized = false;

    /**
     * Fields sent with every event; each change to it is pushed to the agent as the whole map.
     */
    private final HashMap basicEventInfo = new HashMap();
    private Context appContext;

    private String appKey;
    private String channel;

    private Handler mainHandler;

    private boolean debugMode = false;

    private AnalyticsTracker() {

    }

    /**
     * Double-checked locking: the unlocked null check avoids taking the lock after creation, and
     * the second check inside the lock stops two threads that both saw null from each building an
     * instance.
     */
    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            synchronized (AnalyticsTracker.class) {
                if (instance == null) {
                    instance = new AnalyticsTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Each call looks the agent up again by appKey and channel; a null appKey before init is
     * replaced with "" so the lookup never gets null.
     */
    private MCountAgent getAgent() {
        if (this.appKey == null)
            this.appKey = "";
        return MCountAgent.getInstance(this.appKey, this.channel);
    }

    /**
     * Maps the app's server mode to the agent's flag: 1 stays 1 and any other value becomes 0.
     */
    private static int getServerMode() {
        return 1 != AppConfig.getServerMode() ? 0 : 1;
    }

    /**
     * Runs only once until stop resets the flag. An Activity is stored as its application context
     * so the singleton does not hold the Activity, but the agent calls below still get the context
     * as passed.
     */
    public void init(final Context context, String appKey, String channel, String udid, String subAppKey) {
        if (initialized)
            return;
        initialized = true;
        this.appKey = appKey;
        this.channel = channel;
        if (context instanceof Activity) {
            this.appContext = context.getApplicationContext();
        } else {
            this.appContext = context;
        }

        // debugMode is read only here, so setDebugMode must be called before init to have any
        // effect.
        getAgent().setDebugMode(debugMode);

        MCountConfig config = new MCountConfig.Builder(this.appKey, channel)
                .subAppKey(subAppKey)
                .appUniqueId(udid)
                .serverMode(getServerMode())
                .mapFileName("mcount_mpay.json")
                .build();

        getAgent().setMapFileEncryptInDebug(true);

        // The agent is set up from the config before onStart begins its session; the click
        // listener is attached last.
        ClientLogAgent.getInst().initMCount(context, config);

        getAgent().onStart(context);

        // Clicks the agent detects on hooked views are shown as a toast; toastClick decides
        // whether anything appears.
        getAgent().setViewClickListener(new ViewClickListener() {
            @Override
            public void onViewClicked(String pageName, String buttonName, Map<String, String> customValues) {
                showClickToast(AnalyticsTracker.this, context, pageName, buttonName);
            }
        });
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /**
     * Replaces all basic fields, including any user_id set earlier by setUserId, with the three
     * given values.
     */
    public void setBasicInfo(String appVer, String gameId, String udid) {
        basicEventInfo.clear();
        basicEventInfo.put("app_ver", appVer);
        basicEventInfo.put("game_id", gameId);
        basicEventInfo.put("udid", udid);

        getAgent().setBasicEventInfoMap(basicEventInfo);
    }

    public void setAppUniqueId(String appUniqueId) {
        getAgent().setAppUniqueId(appUniqueId);
    }

    public void setTimeOffset(long offsetInSecond) {
        getAgent().setTimeOffsetSec(offsetInSecond);
    }

    private void putBasicInfo(String key, Object value) {
        basicEventInfo.put(key, value);
        getAgent().setBasicEventInfoMap(basicEventInfo);
    }

    private void removeBasicInfo(String key) {
        basicEventInfo.remove(key);
        getAgent().setBasicEventInfoMap(basicEventInfo);
    }

    /**
     * Does nothing unless init ran. Clearing the singleton drops appKey, channel and the basic
     * field map, so a later getInstance needs init again.
     */
    public void stop(Context context) {
        if (!this.initialized) return;

        initialized = false;

        getAgent().onStop(context);
        instance = null;
    }

    public void uploadLog2(Context context) {
        getAgent().uploadLog(context);
    }

    public String getAppKey() {
        return this.appKey;
    }

    public String getChannel() {
        return this.channel;
    }

    /**
     * Returns null before init, which logEvent2 uses as its signal to start a transaction.
     */
    public String getCurrentTransactionId2() {
        if (!this.initialized)
            return null;

        return getAgent().getCurrentTransactionId();
    }

    public Context getContext() {
        return this.appContext;
    }

    /**
     * Clears the current id before starting so a new transaction always replaces any open one.
     */
    private void restartTransaction(Context context) {
        getAgent().clearCurrentTransactionId();
        getAgent().startTransaction(context);
    }

    /**
     * Empty or null page tags are dropped without reaching the agent.
     */
    public void logPageSwitch2(Context context, String pageTag) {
        if (TextUtils.isEmpty(pageTag))
            return;

        getAgent().logPageSwitch(context, pageTag);
    }

    public void hookPopupWindowViewsClicked2(PopupWindow popupWindow) {
        getAgent().hookPopupWindowViewsClicked(popupWindow);
    }

    /**
     * Events before init or after stop are dropped silently. Otherwise a transaction is started if
     * none is open, so every logged event has a transaction id.
     */
    public void logEvent2(Context context, String type, HashMap params) {
        if (!this.initialized)
            return;

        if (getCurrentTransactionId2() == null)
            getAgent().startTransaction(context);

        getAgent().logEvent(context, type, params);
    }

    /**
     * Unlike logEvent2, this sends even before init and does not start a transaction.
     */
    public void reportNetworkTest(Context context, String gameId, String deviceId, String report, String cv) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("game_id", gameId);
        map.put("device_id", deviceId);
        map.put("report", report);
        map.put("cv", cv);

        getAgent().logEvent(context, "network-test", map);
    }

    /**
     * Each pair becomes a start/stop object; rows that are null or shorter than two are skipped.
     * Example: {{100,200},{300}} sends one object with start 100 and stop 200. Role and host ids
     * are added only when non-null.
     */
    public void reportOnlineIntervals(Context context, String gameId, String deviceId, String userId, String roleId, String worldId, long[][] arr, String cv) {
        if (arr == null || arr.length == 0)
            return;

        HashMap<String, Object> map = new HashMap<>();
        map.put("game_id", gameId);
        map.put("device_id", deviceId);
        map.put("user_id", userId);
        if (roleId != null)
            map.put("role_id", roleId);
        if (worldId != null)
            map.put("host_id", worldId);

        JSONArray jsonArray = new JSONArray();
        for (long[] ele : arr) {
            if (ele == null || ele.length < 2)
                continue;
            JSONObject obj = new JSONObject();
            try {
                obj.put("start", ele[0]);
                obj.put("stop", ele[1]);
                jsonArray.put(obj);
            } catch (JSONException e) {
                Logger2.logException(e);
            }
        }

        map.put("online_intervals", jsonArray);
        map.put("cv", cv);

        getAgent().logEvent(context, "mpay_online_report", map);
    }

    public static void showClickToast(final AnalyticsTracker self, final Context context, final String pageCode, final String buttonName) {
        self.toastClick(context, pageCode, buttonName);
    }

    /**
     * Shows nothing unless AppConfig.isLegacyMode is set. The toast is posted through a
     * main-looper Handler, created on first use, so callers may be on any thread.
     */
    private void toastClick(final Context context, final String pageCode, final String buttonName) {
        if (!AppConfig.isLegacyMode) {
            return;
        }

        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "页面名：" + pageCode + ", 点击名：" + buttonName, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Requires both names to be non-empty; otherwise neither the toast nor the click event
     * happens. Sends directly to the agent without the init check.
     */
    public void trackButtonClick(final Context context, String pageCode, String buttonName) {
        if (!TextUtils.isEmpty(pageCode) && !TextUtils.isEmpty(buttonName)) {
            toastClick(context, pageCode, buttonName);
            HashMap<String,Object> values = new HashMap<>();
            values.put("page_name", pageCode);
            values.put("button_name", buttonName);
            getAgent().logEvent(context, "click", values);
        }
    }

    public void trackAdapterViewClick(AdapterView viewGroup, List<String> buttonNameList) {
        getAgent().trackAdapterViewClicked(viewGroup, buttonNameList);
    }

    public void trackRecyclerViewClick(RecyclerView viewGroup, List<String> buttonNameList) {
        getAgent().trackRecyclerViewClicked(viewGroup, buttonNameList);
    }

    public void trackViewClick(View viewGroup, String pageCode) {
        getAgent().trackViewClicked(viewGroup, pageCode);
    }

    /**
     * Only contexts that are BaseMpayActivity supply a page code; any other context logs nothing.
     */
    public void logTrackedPage(Context context, String buttonName) {
        if (context instanceof BaseMpayActivity) {
            String pageCode = ((BaseMpayActivity) context).getTrackName(context);
            trackButtonClick(context, pageCode, buttonName);
        }
    }

    /**
     * Each key is the decimal text of its code as produced by codeToName, e.g. key10 is "10".
     */
    public static abstract class EventKeys {
        public static final String key10 = codeToName(10);
        public static final String key9 = codeToName(9);
        public static final String key24 = codeToName(24);
        public static final String key3 = codeToName(3);
        public static final String key22 = codeToName(22);
        public static final String key29 = codeToName(29);
        public static final String key23 = codeToName(23);
        public static final String key21 = codeToName(21);
        public static final String key19 = codeToName(19);
        public static final String key5 = codeToName(5);
        public static final String key4 = codeToName(4);
        public static final String key18 = codeToName(18);
        public static final String key25 = codeToName(25);
        public static final String key30 = codeToName(30);
        public static final String key31 = codeToName(31);
    }

    /** Page names that screens report as their own. */
    public static abstract class PageNames {
        public static final String thirdparty_douyinsdk = "thirdparty_douyinsdk";
    }

    /**
     * Code 10001 maps to "more"; every other code maps to its decimal string.
     */
    public static String codeToName(int code) {
        return code == 10001 ? "more" : String.valueOf(code);
    }

    /**
     * Reports with an empty or null app name are dropped; null result, error fields or extra data
     * are still put in the map as null values.
     */
    private static void sendThirdAppReport(Context context, String app, String result, Integer errorCode, String errorMsg, String extradata) {
        if (TextUtils.isEmpty(app)) {
            return;
        }
        HashMap<String, Object> keys = new HashMap();
        keys.put("app", app);
        keys.put("result", result);
        keys.put("error_code", errorCode);
        keys.put("error_msg", errorMsg);
        keys.put("extradata", extradata);
        getInstance().logEvent2(context, "third_app", keys);
    }

    /**
     * Keys must be Strings and are trimmed; a non-String key throws ClassCastException, which is
     * not caught here. Entries the JSON library rejects are logged and skipped, so the rest still
     * go into the object.
     */
    private static JSONObject toJson(Map<?, ?> map) {
        JSONObject json = new JSONObject();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            try {
                json.put(((String) entry.getKey()).trim(), entry.getValue());
            } catch (JSONException e) {
                Logger2.logException(e);
            }
        }
        return json;
    }

    // Starts a fresh transaction for the entry points that begin a new user flow
    public static void startTransactionFor(Context context, String name) {
        // A null name throws NullPointerException from the String switch; names not listed leave
        // the current transaction untouched.
        switch (name) {
            case "authenticateUser":
            case "bindGuestUser":
            case "externalUserPay":
            case "pay":
            case "prepayNeteaseCoin":
            case "showUserDialog":
            case "quickAuthenticateUser":
            case "showRealnameDialog":
            case "backgroundAuthenticateExternalUser":
            case "backgroundAuthenticateUser":
                getInstance().restartTransaction(context);
                break;
        }
    }

    public static void reportRegisterStart(Context context) {
        getInstance().logEvent2(context, "register_start", null);
    }

    public static void reportRegisterFinish(Context context, String result) {
        HashMap<String, Object> eventValues = new HashMap<>();
        eventValues.put("result", result);
        getInstance().logEvent2(context, "register_finish", eventValues);
    }

    public static void reportLoginStart(Context context) {
        getInstance().logEvent2(context, "login_start", null);
    }

    /**
     * account_num stays 0 if reading the stored account list throws, so the login event is still
     * sent.
     */
    public static void reportLoginFinish(Context context, String gameId, Integer loginMethod, String result) {
        int account_num = 0;
        try {
            AccountStorage accountStorage = new AccountStorage(context, gameId);
            UserConfig2 uc = accountStorage.getGameStorage().getConfig();
            account_num = accountStorage.accounts().getAccountList(uc.accountKey).entries.size();
        } catch (Exception e) {
            Logger2.logException(e);
        }
        HashMap<String, Object> eventValues = new HashMap<>();
        eventValues.put("result", result);
        eventValues.put("login_type", loginMethod);
        eventValues.put("account_num", account_num);
        getInstance().logEvent2(context, "login_finish", eventValues);
    }

    public static void reportH5AuthStart(Context context) {
        getInstance().logEvent2(context, "h5_auth_start", null);
    }

    public static void reportH5AuthFinish(Context context, String result) {
        HashMap<String, Object> eventValues = new HashMap<>();
        eventValues.put("result", result);
        getInstance().logEvent2(context, "h5_auth_finish", eventValues);
    }

    public static void reportOrderStart(Context context, String order) {
        HashMap<String, Object> eventValues = new HashMap<>();
        eventValues.put("order_id", order);
        getInstance().logEvent2(context, "order_start", eventValues);
    }

    public static void reportOrderFinish(Context context, String order, String result) {
        HashMap<String, Object> eventValues = new HashMap<>();
        eventValues.put("order_id", order);
        eventValues.put("result", result);
        getInstance().logEvent2(context, "order_finish", eventValues);
    }

    public static void reportCbgStart(Context context) {
        getInstance().logEvent2(context, "cbg_start", null);
    }

    public static void reportCbgFinish(Context context, String result) {
        HashMap<String, Object> eventValues = new HashMap<>();
        eventValues.put("result", result);
        getInstance().logEvent2(context, "cbg_finish", eventValues);
    }

    public void reportAppNotInstalled(Context context, String app) {
        HashMap<String, Object> eventValues = new HashMap<>();
        eventValues.put("app_name", app);
        getInstance().logEvent2(context, "app_not_installed", eventValues);
    }

    /**
     * A null id removes user_id from the basic fields instead of storing null. Synchronized so
     * concurrent calls do not interleave their changes to the shared map.
     */
    public synchronized void setUserId(String userId) {
        if (userId != null) {
            putBasicInfo("user_id", userId);
        } else {
            removeBasicInfo("user_id");
        }
    }

    public static void reportDoulinkAuthStart(Context context) {
        getInstance().logEvent2(context, "doulink_auth_start", null);
    }

    public static void reportDoulinkAuthFinish(Context context, String result) {
        HashMap<String, Object> eventValues = new HashMap<>();
        eventValues.put("result", result);
        getInstance().logEvent2(context, "doulink_auth_finish", eventValues);
    }

    /**
     * Finish, Result and reportThirdApp each fill the next missing argument with null and end in
     * reportThirdAppData, which calls sendThirdAppReport.
     */
    public static void reportThirdAppFinish(Context context, String app) {
        reportThirdAppResult(context, app, null);
    }

    public static void reportThirdAppResult(Context context, String app, String result) {
        reportThirdApp(context, app, result, null, null);
    }

    /**
     * extradata is sent as given, with no JSON conversion.
     */
    public static void reportThirdAppWithExtra(Context context, String app, String result, String extradata) {
        sendThirdAppReport(context, app, result, null, null, extradata);
    }

    public static void reportThirdApp(Context context, String app, String result, Integer errorCode, String errorMsg) {
        reportThirdAppData(context, app, result, errorCode, errorMsg, null);
    }

    public static void reportThirdAppData(Context context, String app, String result, Map extradata) {
        reportThirdAppData(context, app, result, null, null, extradata);
    }

    /**
     * A map of extra data is turned into a JSON object string; a null map sends null.
     */
    public static void reportThirdAppData(Context context, String app, String result, Integer errorCode, String errorMsg, Map extradata) {
        String data = extradata != null ? toJson(extradata).toString() : null;
        sendThirdAppReport(context, app, result, errorCode, errorMsg, data);
    }

    public static void reportCloudgameLoginStart(Context context) {
        getInstance().logEvent2(context, "cloudgame_login_start", null);
    }

    public static void reportCloudgameLoginFinish(Context context, String result, String loginType) {
        HashMap<String, Object> eventValues = new HashMap<>();
        eventValues.put("result", result);
        eventValues.put("reason", loginType);
        getInstance().logEvent2(context, "cloudgame_login_finish", eventValues);
    }

    public static void reportCloudgamePayStart(Context context, String payMethod, String order) {
        HashMap<String, Object> eventValues = new HashMap<>();
        eventValues.put("payMethod", payMethod);
        eventValues.put("payOrder", order);
        getInstance().logEvent2(context, "cloudgame_pay_start", eventValues);
    }

    public static void reportCloudgamePayFinish(Context context, String payMethod, String order, String result) {
        HashMap<String, Object> eventValues = new HashMap<>();
        eventValues.put("payMethod", payMethod);
        eventValues.put("payOrder", order);
        eventValues.put("result", result);
        getInstance().logEvent2(context, "cloudgame_pay_finish", eventValues);
    }

    /**
     * Goes straight to the agent, so errors are logged even before init.
     */
    public static void logError2(Context context, String errorInfo) {
        getInstance().getAgent().logError(context, errorInfo);
    }
}
