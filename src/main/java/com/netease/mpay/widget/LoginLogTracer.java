/*
 * Records the steps of a login as JSON events and passes each one to ClientLogAgent under the step
 * name channel_login_flow. Events are named for the phases start, spec type, token fetch, token
 * verify and done, and login done resets SdkContext. Two static fields carry state between calls.
 * specTypeData remembers an open spec-type step. errData holds the last error code pushed through
 * setErrData, which failure reports consume. The spec-type, token fetch and token verify start
 * events and login done each first close any open spec-type step with a supplemented failure.
 */
package com.netease.mpay.widget;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mcount.ClientLogAgent;
import com.netease.mpay.Logger2;
import com.netease.mpay.runtime.SdkContext;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoginLogTracer {

    /**
     * Holds one pending error code from the moment setErrData records it until a failure report
     * reads it.
     */
    public static class ErrDataHolder {
        private int errCode = 0;
        private String errMessage = "";

        private ErrDataHolder(){}

        private void storeErrData(int errCode, String errMessage) {
            Logger2.log("MpayClientLog MpayReqErrData push: " + errCode + ", " + errMessage);
            this.errCode = errCode;
            this.errMessage = errMessage;
        }

        // returns the stored code and clears it
        private int takeErrCode() {
            int errCode = this.errCode;
            this.errCode = 0;

            return errCode;
        }

        public static void pushErrData(ErrDataHolder holder, int errCode, String errMessage) {
            holder.storeErrData(errCode, errMessage);
        }

        /**
         * Static accessors let the outer class reach the private instance methods; since reading
         * clears the code, a second call returns 0 until new data is pushed.
         */
        public static int getErrCode(ErrDataHolder holder) {
            return holder.takeErrCode();
        }
    }

    /**
     * A single shared holder: setErrData writes it, and the failure branches of the done reports
     * read it.
     */
    private static final ErrDataHolder errData = new ErrDataHolder();

    public static String getTransId2() {
        return ClientLogAgent.getInst().getTransId();
    }

    /**
     * Maps a null id from the agent to an empty string, so callers always get a non-null value.
     */
    public static String getUniTransactionId2() {
        String transactionId = ClientLogAgent.getInst().getUniTransactionId();
        if (transactionId == null) {
            return "";
        }

        return transactionId;
    }

    /**
     * Marks the login scene before logging; this event has no status or event_data and does not
     * close an open spec-type step.
     */
    public static void traceLoginStart() {
        SdkContext.getInstance().setLoginScene();

        JSONObject obj = buildEventJson(
                "login_start",
                null,
                null
        );

        saveChannelLoginFlow(AnalyticsTracker.getInstance().getContext(), obj);
    }

    /**
     * Status carries the raw errCode, while result collapses it to 0 for success or 1 for any
     * nonzero code, so errCode 1001 logs status 1001 and result 1. SdkContext is reset only after
     * the login type has been read for the event.
     */
    public static void traceLoginDone(int errCode) {
        supplementSpecTypeDone();

        JSONObject loginJson = buildLoginJson(
                currentLoginType(),
                errCode == 0 ? 0 : 1,
                null,
                null
        );

        JSONObject eventJson = buildEventJson(
                "login_done",
                errCode,
                loginJson
        );

        saveChannelLoginFlow(AnalyticsTracker.getInstance().getContext(), eventJson);

        SdkContext.getInstance().reset();
    }

    public static void traceLoginSpecTypeStart() {
        supplementSpecTypeDone();

        String loginType = currentLoginType();
        // Marks the step as open, so a later done can match it or the next phase can supplement a
        // failure for it.
        specTypeData = new SpecTypeData(loginType);

        JSONObject obj = buildEventJson(
                "login_spec_type_start",
                null,
                buildLoginJson(
                        loginType,
                        null,
                        null,
                        null
                )
        );

        saveChannelLoginFlow(AnalyticsTracker.getInstance().getContext(), obj);
    }

    private static String currentLoginType() {
        return LoginTypeNames.loginTypeName(SdkContext.getInstance().getLastLoginType());
    }

    /**
     * Reports an open spec-type step as failed with code 0, which reportSpecTypeDone may replace
     * with the stored error for mobile or netease types. The field is cleared before reporting so
     * the step is closed exactly once.
     */
    private static void supplementSpecTypeDone() {
        SpecTypeData temp = specTypeData;
        if (temp != null) {
            Logger2.log("MpayClientLog checkSpecTypeData: " + temp.loginType + " start with no done, supplement one.");

            String loginType = specTypeData.loginType;
            specTypeData = null;
            reportSpecTypeDone(loginType, 1, 0);
        }
    }

    /**
     * Ignored when no start is open. A type mismatch is only logged, and the event uses the
     * current login type, not the one cached at start.
     */
    public static void traceLoginSpecTypeDone(int loginDetailResult, int loginDetailCode) {
        if (specTypeData == null) {
            Logger2.log("MpayClientLog traceLoginSpecTypeDone: no cached specTypeData, ignore.");
            return;
        }

        String loginType = currentLoginType();

        if (!TextUtils.equals(specTypeData.loginType, loginType)) {
            Logger2.log("MpayClientLog traceLoginSpecTypeDone: specTypeData mismatch, may be a bug.");
        }

        specTypeData = null;
        reportSpecTypeDone(loginType, loginDetailResult, loginDetailCode);
    }

    /**
     * For result 1 with a mobile, mobile2 or netease type, the passed code is replaced by the
     * pending error code, which is consumed; 0 is logged if none was pushed. Other types keep
     * systemCode.
     */
    private static void reportSpecTypeDone(String loginType, int result, int systemCode) {
        if (result == 1 && (
                LoginTypeNames.MOBILE.equals(loginType)
                        || LoginTypeNames.MOBILE2.equals(loginType)
                        || LoginTypeNames.NETEASE.equals(loginType))
        ) {
            systemCode = ErrDataHolder.getErrCode(errData);
        }

        JSONObject obj = buildEventJson(
                "login_spec_type_done",
                null,
                buildLoginJson(
                        loginType,
                        result,
                        systemCode,
                        null
                )
        );

        saveChannelLoginFlow(AnalyticsTracker.getInstance().getContext(), obj);
    }

    /**
     * The webview flag is written as is_webview 1 or 0 by buildLoginJson.
     */
    public static void traceLoginGetTokenStart(boolean isWebviewLogin) {
        supplementSpecTypeDone();

        JSONObject obj = buildEventJson(
                "login_get_token_start",
                null,
                buildLoginJson(
                        currentLoginType(),
                        null,
                        null,
                        isWebviewLogin
                )
        );

        saveChannelLoginFlow(AnalyticsTracker.getInstance().getContext(), obj);
    }

    /**
     * Any failure (result 1) takes its code from the pending error, whatever the login type;
     * unlike the start events, this does not touch the spec-type step.
     */
    public static void traceLoginGetTokenDone(int result, int systemCode, boolean isWebviewLogin) {
        if (result == 1) {
            systemCode = ErrDataHolder.getErrCode(errData);
        }

        JSONObject obj = buildEventJson(
                "login_get_token_done",
                null,
                buildLoginJson(
                        currentLoginType(),
                        result,
                        systemCode,
                        isWebviewLogin
                )
        );

        saveChannelLoginFlow(AnalyticsTracker.getInstance().getContext(), obj);
    }

    public static void traceLoginTokenVerifyStart() {
        supplementSpecTypeDone();

        JSONObject obj = buildEventJson(
                "login_token_verify_start",
                null,
                buildLoginJson(
                        currentLoginType(),
                        null,
                        null,
                        null
                )
        );

        saveChannelLoginFlow(AnalyticsTracker.getInstance().getContext(), obj);
    }

    /**
     * Follows the same error-code rule as traceLoginGetTokenDone, without the webview flag.
     */
    public static void traceLoginTokenVerifyDone(int result, int systemCode) {
        if (result == 1) {
            systemCode = ErrDataHolder.getErrCode(errData);
        }

        JSONObject obj = buildEventJson(
                "login_token_verify_done",
                null,
                buildLoginJson(
                        currentLoginType(),
                        result,
                        systemCode,
                        null
                )
        );

        saveChannelLoginFlow(AnalyticsTracker.getInstance().getContext(), obj);
    }

    /**
     * Drops the event when AnalyticsTracker has no context, so such events are not saved.
     */
    private static void saveChannelLoginFlow(Context context, JSONObject eventData) {
        if (context == null || eventData == null) {
            return;
        }

        Logger2.log("MpayClientLog channelLoginFlow: " + eventData);

        HashMap<String, Object> extraData = new HashMap<String, Object>();
        extraData.put("step", "channel_login_flow");
        extraData.put("raw_info", eventData);
        ClientLogAgent.getInst().saveClientLog(context, extraData);
    }

    /**
     * putOpt skips null values, so a null status or eventData leaves that key out of the event
     * instead of writing JSON null.
     */
    private static JSONObject buildEventJson(String name, Integer status, JSONObject eventData) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("event_name", name);
            obj.putOpt("status", status);
            obj.putOpt("event_data", eventData);
        } catch (JSONException e) {
            Logger2.logException(e);
        }
        return obj;
    }

    /**
     * A null result or code is omitted; a null webview flag leaves out is_webview entirely, while
     * true and false become 1 and 0.
     */
    private static JSONObject buildLoginJson(String loginType, Integer result, Integer code, Boolean isWebviewLogin) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("login_type", loginType);
            obj.putOpt("result", result);
            obj.putOpt("code", code);
            if (isWebviewLogin != null) {
                obj.put("is_webview", isWebviewLogin.booleanValue() ? 1 : 0);
            }
        } catch (JSONException e) {
            Logger2.logException(e);
        }
        return obj;
    }

    public static abstract class LoginTypeNames {
        private static final String NETEASE = "netease";
        private static final String WEIBO = "weibo";
        private static final String WECHAT = "wechat";
        private static final String GOOGLE = "google";
        private static final String FACEBOOK = "facebook";
        private static final String MOBILE = "mobile";
        private static final String MOBILE2 = "mobile2";

        /**
         * Any id not listed maps to unknown; only the mobile, mobile2 and netease names affect
         * error-code substitution in reportSpecTypeDone.
         */
        public static String loginTypeName(int loginType) {
            switch (loginType) {
                case 1:
                    return NETEASE;
                case 3:
                    return WEIBO;
                case 7:
                    return MOBILE;
                case 14:
                    return MOBILE2;
                case 9:
                    return WECHAT;
                case 5:
                    return GOOGLE;
                case 4:
                    return FACEBOOK;
                case 2:
                    return "guest";
                case 10:
                    return "qq";
                case 19:
                    return "yixin";
                case 18:
                    return "battlenet";
                case 17:
                    return "qrcode";
                case 24:
                    return "dashen";
                case 25:
                    return "urs_oauth";
                case 21:
                    return "douyin";
                case 29:
                    return "kk";
                case 22:
                    return "apple";
                case 30:
                    return "douyin_cloud_game";
                case 31:
                    return "douyin_mini_game";
                default:
                    return "unknown";
            }
        }
    }

    public static class SpecTypeData {
        public final String loginType;

        public SpecTypeData(String loginType) {
            this.loginType = loginType;
        }
    }

    /**
     * Non-null only between a spec-type start and its done or supplemented done.
     */
    private static SpecTypeData specTypeData;

    /**
     * Records an error code and message for the next failure report; a later call before that
     * report overwrites the earlier one.
     */
    public static void setErrData(final int errCode, final String errMessage) {
        ErrDataHolder.pushErrData(errData, errCode, errMessage);
    }
}
