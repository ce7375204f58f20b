/*
 * Prefetches the device's mobile number through the QuickLogin SDK and reports the number and
 * token to a ResultCallback2. prefetchToCache runs a background prefetch and keeps the result in
 * the static cachedPrefetch, which all instances share. tryCachedPrefetch later uses that entry
 * once if it is still valid, or else runs a fresh prefetch with a progress dialog. doInBackground
 * resolves a carrier string, then blocks on a BlockingResult until the SDK listener fires or the
 * timeout passes, and reports the timing to OnePassLoginManager. setPrefetchOnly must be called
 * before either entry point to suppress the dialog and use the placeholder reporting calls.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;

import com.netease.mpay.AppConfig;
import com.netease.mpay.Logger2;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.login.OnePassLoginManager;
import com.netease.mpay.server.CheckstandFlags;
import com.netease.mpay.server.response.ServerApi;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountConfig;
import com.netease.mpay.task.core.SerialAsyncTask;
import com.netease.mpay.widget.AlipayInstallChecker;
import com.netease.mpay.widget.BlockingResult;
import com.netease.mpay.widget.TextProgressDialog;
import com.netease.mpay.widget.ViewUtils;
import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;

/**
 * 封装一键登录的预获取手机号接口
 */
public class ApiPrefetchMobileTask extends SerialAsyncTask<Void, Void, ApiPrefetchMobileTask.PrefetchData> {

    private final Activity activity;
    private final String userId;
    private final int prefetchTimeoutSeconds;
    private final ResultCallback2 callback;
    /**
     * Created only in onPreExecute for a direct run, then dismissed and cleared in onPostExecute.
     */
    private TextProgressDialog progressDialog;
    /**
     * Selects the run mode. It is true for prefetchToCache, which skips the dialog, uses the
     * device-only carrier check and writes cachedPrefetch.
     */
    private boolean fromCache;
    private boolean prefetchOnly;

    /**
     * Static, so a single entry is shared across instances. tryCachedPrefetch clears it whether or
     * not it was used.
     */
    private static PrefetchData cachedPrefetch;

    public ApiPrefetchMobileTask(Activity activity, String userId, int prefetchTimeoutSeconds, ResultCallback2 callback) {
        this.activity = activity;
        this.userId = userId;
        this.prefetchTimeoutSeconds = prefetchTimeoutSeconds;
        this.callback = callback;
        this.fromCache = false;
        this.prefetchOnly = false;
    }

    /**
     * True only when the stored account list for userId has at least one entry. A missing config
     * or entry list counts as empty.
     */
    private boolean hasCachedAccounts() {
        AccountConfig accounts = new AccountStorage(activity, userId).accounts().read();
        return accounts != null && accounts.entries != null && accounts.entries.size() > 0;
    }

    /**
     * With checkAccountsFirst set and a stored account present, the callback gets (false, null,
     * null) at once. A valid cached entry is used only if the account-level carrier check still
     * passes; for example, a cached entry whose account entry 7 has since been disabled yields
     * (false, null, null). Without useCache, or with no valid entry, the cache is dropped and a
     * fresh prefetch runs.
     */
    public void tryCachedPrefetch(boolean checkAccountsFirst, boolean useCache) {
        fromCache = false;
        if (checkAccountsFirst && hasCachedAccounts()) {
            // 缓存中有账号，不再下发预取任务缓存
            notifyCallback(false, null, null);
            return;
        }
        if (useCache && cachedPrefetch != null && cachedPrefetch.isValid()) {
            String carrierNumber = resolveAccountCarrierNumber(activity, userId);
            if (carrierNumber != null) {
                notifyCallback(true, cachedPrefetch.number, cachedPrefetch.token);
            } else {
                notifyCallback(false, null, null);
            }
            // The cached entry is single-use: it is dropped after being reported, so the next call
            // prefetches again.
            cachedPrefetch = null;
            return;
        }
        cachedPrefetch = null;
        executeSerially();
    }

    /**
     * Fills cachedPrefetch in the background for a later tryCachedPrefetch. If a valid entry
     * already exists, it returns without running a task or calling the callback. After a run, the
     * callback fires from onPostExecute.
     */
    public void prefetchToCache() {
        fromCache = true;
        if (hasCachedAccounts()) {
            Logger2.log("ApiPrefetchMobileTask: account list not empty, ignore");
            notifyCallback(false, null, null);
            return;
        }
        if (cachedPrefetch != null && cachedPrefetch.isValid()) {
            return;
        }
        executeSerially();
    }

    public ApiPrefetchMobileTask setPrefetchOnly() {
        this.prefetchOnly = true;
        return this;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Only a direct run shows the dialog. Cache fills and prefetch-only runs stay silent.
        if (!fromCache && !prefetchOnly) {
            progressDialog = TextProgressDialog.show(activity, false);
            progressDialog.show();
        }
    }

    @Override
    public PrefetchData doInBackground(Void... voids) {
        String carrier;
        PrefetchData prefetchData;
        // A cache fill checks only the device side. A direct run also requires the server's
        // getAccountInfo(7) to be enabled and visible.
        if (fromCache) {
            carrier = resolveCarrierNumber(activity);
        } else {
            carrier = resolveAccountCarrierNumber(activity, userId);
        }
        if (carrier != null) {
            String appKey = (String) SdkFeatureChecker.getConfigValue(activity, 7);
            QuickLogin quickLogin = QuickLogin.getInstance(activity.getApplicationContext(), appKey);
            quickLogin.setPrefetchNumberTotalTimeout(prefetchTimeoutSeconds);
            BlockingResult result = new BlockingResult();
            Logger2.log("ApiPrefetchMobileTask: one prefetch at " + System.currentTimeMillis() + ", version " + quickLogin.getSdkVersion() + ", prefetchCache " + fromCache);
            if (prefetchOnly) {
                OnePassLoginManager.getInstance().startQuickPassApi4Placeholder();
            } else {
                OnePassLoginManager.getInstance().startQuickPassApi0();
            }
            long preFetchStartTime = System.currentTimeMillis();
            final OnePassLoginManager.QuickPassLogInfo logInfo = new OnePassLoginManager.QuickPassLogInfo();
            // Defaults to a timeout failure. Either listener method overwrites these fields, so if
            // they are unchanged after await, neither method fired in time.
            logInfo.isTimeout = true;
            logInfo.result = "fail";
            // Effectively final copy, so the anonymous listener can capture the carrier.
            String finalCarrier = carrier;
            quickLogin.prefetchMobileNumber(new QuickLoginPreMobileListener() {
                @Override
                public void onGetMobileNumberError(String ydToken, int code, String msg) {
                    Logger2.log("ApiPrefetchMobileTask: " + "one prefetch error: at " + System.currentTimeMillis() + ", " + ydToken + ", " + code + ", " + msg);
                    logInfo.isTimeout = false;
                    logInfo.result = "fail";
                    logInfo.ydToken = ydToken;
                    logInfo.ydErrCode = code;
                    logInfo.ydErrMsg = msg;
                    result.set(null);
                }

                @Override
                public void onGetMobileNumberSuccess(String ydToken, String mobileNumber) {
                    Logger2.log("ApiPrefetchMobileTask: " + "one prefetch done: at " + System.currentTimeMillis() + ", " + ydToken + ", " + mobileNumber);
                    logInfo.isTimeout = false;
                    logInfo.result = "success";
                    logInfo.ydToken = ydToken;
                    // The token slot of PrefetchData holds the carrier string. The SDK token ydToken
                    // goes only into the log info.
                    result.set(new PrefetchData(mobileNumber, finalCarrier));
                }
            });

            // Cast to long before multiplying, so the millisecond timeout is computed in long; for
            // example, 5 seconds gives 5000 ms.
            result.setTimeout((long) prefetchTimeoutSeconds * 1000);
            result.await();
            prefetchData = (PrefetchData) result.get();
            // Measured from just before the SDK call to after await returns, so it includes any
            // wait up to the timeout.
            logInfo.consumeTime = System.currentTimeMillis() - preFetchStartTime;
            if (prefetchOnly) {
                OnePassLoginManager.getInstance().reportQuickPassResult4Placeholder(logInfo);
            } else {
                OnePassLoginManager.getInstance().reportQuickPassResult0(logInfo);
            }
        } else {
            prefetchData = null;
        }

        if (fromCache) {
            // A failed cache fill still stores an entry, with a null number. isValid rejects that
            // entry, so a later prefetchToCache runs again instead of returning early.
            cachedPrefetch = (prefetchData != null) ? prefetchData : new PrefetchData(null, carrier);
        }
        return prefetchData;
    }

    @Override
    public void onPostExecute(PrefetchData prefetchData) {
        super.onPostExecute(prefetchData);
        Logger2.log("ApiPrefetchMobileTask: one prefetch task done at " + System.currentTimeMillis());
        // The dialog is dismissed only while the activity is not finishing.
        if (progressDialog != null && progressDialog.isShowing() && !ViewUtils.isFinishing(activity)) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Results from a run always go out with isCached false. With no prefetch result,
        // AppConfig.pendingTask's number and token are used if present; otherwise the callback
        // gets (false, null, null).
        if (prefetchData != null) {
            notifyCallback(false, prefetchData.number, prefetchData.token);
        } else if (AppConfig.pendingTask != null) {
            notifyCallback(false, AppConfig.pendingTask.number, AppConfig.pendingTask.token);
        } else {
            notifyCallback(false, null, null);
        }
    }

    public static class PrefetchData {
        /**
         * Taken from SystemClock.elapsedRealtime, which wall-clock changes do not affect. It is
         * used only to log the entry's age in isValid.
         */
        long timestampMillis;
        public String number;
        String token;

        public PrefetchData(String number, String token) {
            this.timestampMillis = 0;
            this.number = number;
            this.token = token;
            this.timestampMillis = SystemClock.elapsedRealtime();
            Logger2.log("ApiPrefetchMobileTask: " + "PrefetchData currentTimestamp: " + System.currentTimeMillis());
        }

        /**
         * Any Throwable from the SDK check is logged and treated as an invalid result.
         */
        private boolean isPreLoginValid() {
            try {
                return QuickLogin.getInstance().isPreLoginResultValid();
            } catch (Throwable e) {
                Logger2.logError(e);
            }
            return false;
        }

        /**
         * 号码、token 均不为空且预取结果仍有效时才可用
         */
        public boolean isValid() {
            long elapsedTimeMS = SystemClock.elapsedRealtime() - timestampMillis;
            boolean isResultValid = isPreLoginValid();
            Logger2.log("ApiPrefetchMobileTask: " + "PrefetchData isResultValid: " + (isResultValid));
            boolean isValid = !TextUtils.isEmpty(number) && !TextUtils.isEmpty(token) && (isResultValid);
            Logger2.log("ApiPrefetchMobileTask: " +"PrefetchData isValid: " + (isValid) + ", elapsedTimeMillis: " + (elapsedTimeMS));
            return isValid;
        }
    }

    /**
     * Returns null when AlipayInstallChecker.isInstalled() is true or the channel is unavailable.
     * Otherwise it returns the network carrier, or pendingTask.token when none is detected.
     */
    private static String resolveCarrierNumber(Activity activity) {
        if (AlipayInstallChecker.isInstalled()) {
            return null;
        }

        if (!SdkFeatureChecker.isChannelAvailable(activity, 7)) {
            return null;
        }
        String carrierNumber = getCarrierFromNetwork(activity);
        // Logged before the pendingTask fallback, so it records whether network detection alone
        // found a carrier.
        OnePassLoginManager.getInstance().logShouldQuickLogin(!TextUtils.isEmpty(carrierNumber));
        if (TextUtils.isEmpty(carrierNumber)) {
            if (AppConfig.pendingTask != null) {
                carrierNumber = AppConfig.pendingTask.token;
            }
        }
        return carrierNumber;
    }

    /**
     * Both account-level flags for entry 7 must be set before the device-level checks in
     * resolveCarrierNumber run.
     */
    private static String resolveAccountCarrierNumber(Activity activity, String userId) {
        final ServerApi serverApi = ServerApi.load(activity, userId);
        if (!serverApi.getAccountInfo(7).enabled) {
            return null;
        }

        if (!serverApi.getAccountInfo(7).visible) {
            return null;
        }

        String carrierNumber = resolveCarrierNumber(activity);
        return carrierNumber;

    }

    /**
     * Sets OnePassLoginManager's mobile number even when it is null, then calls the callback if
     * one was given.
     */
    private void notifyCallback(boolean isCached, String number, String token) {
        OnePassLoginManager.getInstance().setSnsapiMobile(number);

        if (callback != null) {
            callback.onResult(isCached, number, token);
        }
    }

    public static interface ResultCallback2 {
        void onResult(boolean isCached, String phoneNumber, String token);
    }

    /**
     * True whenever a carrier string can be resolved for the account. It does not look at
     * cachedPrefetch.
     */
    public static boolean hasValidPrefetch(Activity activity, String userId) {
        return null != ApiPrefetchMobileTask.resolveAccountCarrierNumber(activity, userId);
    }

    /**
     * 根据易盾检测到的网络类型获取运营商，不支持时返回 null
     */
    private static String getCarrierFromNetwork(Activity context) {
        String carrier = null;

        int yidunNetwork = QuickLogin.getInstance().checkNetWork(context);
        final boolean networkSupport = CheckstandFlags.NetworkCarrier.isSupported(yidunNetwork);
        Logger2.log("ApiPrefetchMobileTask: getCarrier2: yidunNetwork: " + yidunNetwork + ", networkSupport: " + networkSupport);

        if (networkSupport) {
            carrier = CheckstandFlags.NetworkCarrier.getCarrier(yidunNetwork);
        }
        return carrier;
    }

}
