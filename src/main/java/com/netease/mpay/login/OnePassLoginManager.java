/*
 * Supports one-tap mobile login: it keeps the context set by init, uploads a passed-through mobile
 * number when the stored upload record allows, and reports quick-pass analytics.
 * handleSnsapiMobile checks the upload record against the configured type, then either uploads at
 * once or first runs a prefetch task and tries the upload from its callback; a successful upload
 * marks and saves the record. Start and result report methods pair up by api_type, and each result
 * event carries a QuickPassLogInfo that includes an MD5 of the APK's first signing certificate.
 */
package com.netease.mpay.login;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.UploadRecord;
import com.netease.mpay.server.response.MobileUploadResponse;
import com.netease.mpay.task.ApiPrefetchMobileTask;
import com.netease.mpay.task.MobileAuthTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.AnalyticsTracker;

import java.security.MessageDigest;
import java.util.HashMap;

/**
 * 一键登录管理
 */
public class OnePassLoginManager {
    private static final int PREFETCH_TIMEOUT_SECONDS = 5;
    /**
     * A lazily created singleton built by double-checked locking in getInstance; init must run
     * before methods that use storage or the activity.
     */
    private static volatile OnePassLoginManager instance;
    private Activity activity;
    private String appId;
    private MpayConfig config;
    private String channelCode;
    private AccountStorage storage;
    private String snsapiMobile; // 透传手机号，用于上报到服务器

    /**
     * Static accessor that lets nested and anonymous classes read the activity; QuickPassLogInfo's
     * constructor uses it to reach the singleton's activity.
     */
    public static Activity getActivity(OnePassLoginManager manager) {
        return manager.activity;
    }

    public static AccountStorage getStorage(OnePassLoginManager manager) {
        return manager.storage;
    }

    public static OnePassLoginManager getInstance() {
        if (instance == null) {
            synchronized (OnePassLoginManager.class) {
                if (instance == null) {
                    instance = new OnePassLoginManager();
                }
            }
        }
        return instance;
    }

    public void init(Activity activity, String appId, String channelCode, MpayConfig config) {
        this.activity = activity;
        this.appId = appId;
        this.channelCode = channelCode;
        this.config = config;
        this.storage = new AccountStorage(this.activity, this.appId);
    }

    public void handleSnsapiMobile() {
        Logger2.log("OnePassLoginMgr: Enter handleSnsapiMobile...");
        UploadRecord uploadRecord = storage.getGameStorage().getUploadRecord();
        // When shouldUpload declines for the configured type, neither the prefetch nor the upload
        // runs.
        if (!uploadRecord.shouldUpload(storage.getGameStorage().getConfig().uploadRecordType)) {
            Logger2.log("OnePassLoginMgr: handleSnsapiMobile: no need to upload, ignore.");
            return;
        }
        if (!TextUtils.isEmpty(snsapiMobile)) {
            doUploadSnsapiMobile(uploadRecord);
        }
        else {
            // The callback ignores success, mobile and sign and always attempts the upload. That
            // upload returns at once unless snsapiMobile has been set by then.
            new ApiPrefetchMobileTask(activity, appId, 5, new ApiPrefetchMobileTask.ResultCallback2() {
                @Override
                public void onResult(boolean success, String mobile, String sign) {
                    uploadSnsapiMobile(OnePassLoginManager.this, uploadRecord);
                }
            }).setPrefetchOnly().tryCachedPrefetch(false, true);
        }
    }

    public void setSnsapiMobile(String snsapiMobile) {
        Logger2.log("OnePassLoginMgr: Enter setSnsapiMobile: " + snsapiMobile);
        // Empty values are ignored, so this setter never clears a stored number.
        if (TextUtils.isEmpty(snsapiMobile)) {
            return;
        }
        this.snsapiMobile = snsapiMobile;
    }

    /**
     * Static wrapper the prefetch callback uses to reach the private upload method.
     */
    public static void uploadSnsapiMobile(final OnePassLoginManager onePassLoginManager, final UploadRecord uploadRecord) {
        onePassLoginManager.doUploadSnsapiMobile(uploadRecord);
    }
    private void doUploadSnsapiMobile(final UploadRecord uploadRecord) {
        if(TextUtils.isEmpty(snsapiMobile)) {
            return;
        }
        new MobileAuthTask(activity, appId, channelCode, new TaskCallback() {
            @Override
            public void onSuccess(Object obj) {
                final MobileUploadResponse resp = (MobileUploadResponse) obj;
                handleUploadResponse(resp);
            }

            public void handleUploadResponse(MobileUploadResponse resp) {
                // The record is marked and saved only on success; on failure nothing is written
                // and the stored record stays as it was.
                uploadRecord.markUploaded();
                getStorage(OnePassLoginManager.this).getGameStorage().saveUploadRecord(uploadRecord);
            }

            @Override
            public void onFailure(TaskError taskError, String msg) {
            }
        }).setMobileSns(snsapiMobile).execute();
    }

    /** The phone-number prefetch timeout in seconds (ApiPrefetchMobileTask); no config sets it, so the default. */
    public int getPrefetchConfig() {
        return PREFETCH_TIMEOUT_SECONDS;
    }

    public int getQuickPassRetryCount() {
        int retry = storage.getGameStorage().getConfig().quickPassRetryCount;
        // Accepts 1 to 100 and falls back to 3 otherwise: 10 stays 10, while 0, a negative value
        // or 150 give 3.
        return retry > 0 && retry <= 100 ? retry : 3;
    }

    public void logShouldQuickLogin(boolean shouldQuickLogin) {
        Logger2.log("OnePassLoginMgr: logShouldQuickLogin: shouldQuickLogin=" + shouldQuickLogin);
        HashMap<String, Object> data = new HashMap<>();
        // api_type 3 is used only by this decision event; 0, 1, 2 and 4 belong to the start and
        // result pairs below.
        data.put("api_type", 3);
        data.put("should_quick_login", shouldQuickLogin ? 1 : 0);
        AnalyticsTracker.reportThirdAppData(activity, "quickpass", null, data);
    }

    public void startQuickPassApi0() {
        logQuickPassStart(0);
    }

    public void reportQuickPassResult0(QuickPassLogInfo logInfo) {
        logQuickPassEnd(0, logInfo);
    }

    public void startQuickPassApi1() {
        logQuickPassStart(1);
    }

    public void reportQuickPassResult1(QuickPassLogInfo logInfo) {
        logQuickPassEnd(1, logInfo);
    }

    public void startQuickPassApi2() {
        logQuickPassStart(2);
    }

    public void reportQuickPassResult2(QuickPassLogInfo logInfo) {
        logQuickPassEnd(2, logInfo);
    }

    public void startQuickPassApi4Placeholder() {
        logQuickPassStart(4);
    }

    public void reportQuickPassResult4Placeholder(QuickPassLogInfo logInfo) {
        logQuickPassEnd(4, logInfo);
    }

    private void logQuickPassStart(int apiType) {
        Logger2.log("OnePassLoginMgr: logQuickPassStart: apiType=" + apiType);
        HashMap<String, Object> data = new HashMap<>();
        data.put("api_type", apiType);
        AnalyticsTracker.reportThirdAppData(activity, "quickpass", null, data);
    }

    private void logQuickPassEnd(int apiType, QuickPassLogInfo logInfo) {
        Logger2.log("OnePassLoginMgr: logQuickPassEnd: apiType=" + apiType + ", logInfo=" + logInfo);
        // The yd error code and message go into the report twice: as its separate code and message
        // arguments and again inside data.
        int errorCode = logInfo.ydErrCode;
        String errorMsg = logInfo.ydErrMsg;
        HashMap<String, Object> data = new HashMap<>();
        data.put("api_type", apiType);
        data.put("fetch_mobile_timeout", logInfo.isTimeout);
        data.put("fetch_mobile_consume_time", logInfo.consumeTime);
        data.put("yd_token", logInfo.ydToken);
        data.put("yd_err_code", logInfo.ydErrCode);
        data.put("yd_err_msg", logInfo.ydErrMsg);
        data.put("yd_md5_sign", logInfo.ydMd5Sign);
        AnalyticsTracker.reportThirdAppData(activity, "quickpass", logInfo.result, Integer.valueOf(errorCode), errorMsg, data);
    }

    /**
     * Collects the outcome of one quick-pass attempt: callers fill the public fields and pass the
     * object to a reportQuickPassResult method. ydErrCode starts at -1 and the strings at "", so
     * unset fields are reported with those values.
     */
    public static class QuickPassLogInfo {
        public String result = "";          // 结果
        public boolean isTimeout;           // 是否超时
        public long consumeTime;            // 耗时
        public String ydToken = "";         // Token
        public int ydErrCode = -1;          // 错误代码
        public String ydErrMsg = "";
        public final String ydMd5Sign;      // MD5 签名（APK 签名）




        // 签名统计区

        private static String cachedSignMd5 = "";

        private static String computeSignMd5(Context ctx) {
            if (!TextUtils.isEmpty(cachedSignMd5))
                return cachedSignMd5;

            // Any exception, including a null context from a manager whose init has not run, is
            // caught and logged, and the result is "".
            try {
                PackageManager pm = ctx.getPackageManager();
                PackageInfo packageInfo;
                String packageName = ctx.getPackageName();
                Signature[] signatures;
                // API levels above 28 read signers from signingInfo; older ones use the signatures
                // field.
                if (Build.VERSION.SDK_INT > 28) {
                    packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                    signatures = packageInfo.signingInfo.getApkContentsSigners();
                }
                else {
                    packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                    signatures = packageInfo.signatures;
                }
                if (signatures == null || signatures.length <= 0)
                    return "";

                // Only the first signer is hashed.
                Signature signature = signatures[0];
                byte[] bytes = signature.toByteArray();
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.reset();
                md.update(bytes);
                byte[] digest = md.digest();
                StringBuilder hexString = new StringBuilder();
                // Each byte is masked to 0–255 and padded to two hex digits: 0x0A gives "a", then
                // "0a", and -1 gives "ff". A 16-byte digest therefore becomes 32 characters,
                // uppercased at the end.
                for (byte d : digest) {
                    String formatted = Integer.toHexString(d & 0xff);
                    if (formatted.length() == 1) {
                        hexString.append('0');
                    }
                    hexString.append(formatted);
                }
                return hexString.toString().toUpperCase();
            } catch (Exception e) {
                Logger2.logException(e);
            }
            return "";
        }

        public QuickPassLogInfo() {
            // Runs the signature lookup on each construction using the singleton's activity, so
            // init should have run first; otherwise the sign is "".
            ydMd5Sign = computeSignMd5(OnePassLoginManager.getActivity(OnePassLoginManager.getInstance()));
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("QuickPassLogInfo{");
            sb.append("result='").append(result).append('\'');
            sb.append(", isTimeout=").append(isTimeout);
            sb.append(", consumeTime=").append(consumeTime);
            sb.append(", ydToken='").append(ydToken).append('\'');
            sb.append(", ydErrCode=").append(ydErrCode);
            sb.append(", ydErrMsg='").append(ydErrMsg).append('\'');
            sb.append(", ydMd5Sign='").append(ydMd5Sign).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }
}
