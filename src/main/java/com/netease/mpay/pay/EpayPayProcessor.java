/*
 * Wraps the Epay SDK for five actions: opening password-free pay, password-free payment, regular
 * payment, adding a card and UE payment. Every action except uePay first feeds the server-issued
 * EpayParams into EpayHelper's static setup: orientation, user, platform, session and business
 * info. It then builds an EpayHelper with a callback, records a start event (pay skips this on its
 * OrderResponse route) and launches the SDK. Each SDK callback logs the event fields, records a
 * finish event tagged biz_type epay, and calls onSuccess or onFailure on the EpayPayResultListener
 * given at construction. Each action has its own set of biztype codes that count as success.
 */
package com.netease.mpay.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.core.EpayCallBack;
import com.netease.epay.sdk.core.EpayHelper;
import com.netease.epay.sdk.core.UserCredentials;
import com.netease.mpay.ActivityTracker;
import com.netease.mpay.Logger2;
import com.netease.mpay.server.response.EpayParams;
import com.netease.mpay.server.response.EpayPayParams;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.server.response.OrderResponse;
import com.netease.mpay.widget.AnalyticsTracker;

import java.util.HashMap;
import java.util.Map;

public class EpayPayProcessor {

    private Activity activity;
    private EpayPayResultListener callback;

    public EpayPayProcessor(Activity activity, EpayPayResultListener listener) {
        this.activity = activity;
        this.callback = listener;
    }

    /**
     * Returns true only for a MockedEpayChannel whose epayInfo.payType is anything other than
     * one_step_pay, including null. Every other channel type gives false.
     */
    public static boolean isNotOneStepPay(OrderInit.PayChannel payChannel) {
        if (payChannel instanceof OrderInit.MockedEpayChannel
                && !"one_step_pay".equals(((OrderInit.MockedEpayChannel) payChannel).epayInfo.payType)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Passes the activity's requested orientation to the SDK so that its screens follow the
     * calling page.
     */
    private void applyScreenOrientation() {
        EpayHelper.configureScreenOrientation(activity.getRequestedOrientation());
    }

    /**
     * A null map is replaced by a fresh one. Otherwise the caller's map is changed in place by
     * adding biz_type.
     */
    private void trackEvent(String eventId, String method, Map eventMap) {
        if (eventMap == null) {
            eventMap = new HashMap();
        }
        eventMap.put("biz_type", "epay");
        ActivityTracker.getInstance().saveClientLog(eventId, method, eventMap);
    }

    /**
     * obj and bundle pass through String.valueOf, so a null becomes the text "null". code and desp
     * are stored as they are.
     */
    private Map buildEventMap(final EpayEvent event) {
        HashMap map = new HashMap();
        map.put("epay_code", event.code);
        map.put("epay_isSucc", String.valueOf(event.isSucc));
        map.put("epay_biztype", String.valueOf(event.biztype));
        map.put("epay_desp", event.desp);
        map.put("epay_obj", String.valueOf(event.obj));
        map.put("epay_bundle", String.valueOf(event.bundle));
        return map;
    }

    private void initSdk(EpayParams params) {
        applyScreenOrientation();
        // Only accountType urs signs in with login id, token and key. Any other type, null
        // included, uses accountId.
        if ("urs".equals(params.accountType)) {
            EpayHelper.initUser(UserCredentials.initWithToken(params.loginId, params.loginToken, params.loginKey));
        } else {
            EpayHelper.initUser(UserCredentials.initWithAccountId(params.accountId));
        }
        // Both times are longs, converted to decimal strings for the SDK.
        EpayHelper.initPlatform(params.platformId, Long.toString(params.platformTime), params.platformSign);
        EpayHelper.initSession(params.sessionId, Long.toString(params.sessionTime));
        // A null or empty bizParamInfo is sent as an empty string.
        EpayHelper.initBizParamInfo(!TextUtils.isEmpty(params.bizParamInfo) ? params.bizParamInfo : "");
    }

    public void openPasswdFreePay(EpayParams params) {
        initSdk(params);
        EpayHelper helper = new EpayHelper(new EpayCallBack() {
            @Override
            public void result(EpayEvent epayEvent) {
                Logger2.debug("EpayCallBack: " + epayEvent.biztype + " " + epayEvent.isSucc + " " +
                        epayEvent.code + " " + epayEvent.desp + " " + epayEvent.obj + " " + epayEvent.bundle);
                trackEvent("epay_open_passwd_free_pay_finish", "openPasswdFreePay", buildEventMap(epayEvent));
                // biztype 1 or 962 together with isSucc counts as success. Anything else fails,
                // including isSucc with a different biztype.
                if ((epayEvent.biztype == 1
                        || epayEvent.biztype == 962) && epayEvent.isSucc) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }
        });
        trackEvent("epay_open_passwd_free_pay_start", "openPasswdFreePay", null);
        helper.openPasswdFreePay(activity);
    }

    public void passwdFreePay(EpayParams params) {
        initSdk(params);
        EpayHelper helper = new EpayHelper(new EpayCallBack() {
            @Override
            public void result(EpayEvent epayEvent) {
                Logger2.debug("EpayCallBack: " + epayEvent.biztype + " " + epayEvent.isSucc + " " +
                        epayEvent.code + " " + epayEvent.desp + " " + epayEvent.obj + " " + epayEvent.bundle);
                trackEvent("epay_passwd_free_pay_finish", "passwdFreePay", buildEventMap(epayEvent));
                // The same rule as openPasswdFreePay, with 963 in place of 962.
                if ((epayEvent.biztype == 1
                        || epayEvent.biztype == 963) && epayEvent.isSucc) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }
        });
        trackEvent("epay_passwd_free_pay_start", "passwdFreePay", null);
        helper.passwdFreePay(activity, params.orderId);
    }

    public void pay(EpayParams params) {
        initSdk(params);
        EpayHelper helper = new EpayHelper(new EpayCallBack() {
            @Override
            public void result(EpayEvent epayEvent) {
                Logger2.debug("EpayCallBack: " + epayEvent.biztype + " " + epayEvent.isSucc + " " +
                        epayEvent.code + " " + epayEvent.desp + " " + epayEvent.obj + " " + epayEvent.bundle);
                trackEvent("epay_pay_finish", "pay", buildEventMap(epayEvent));
                // Success needs isSucc with biztype 1 or 802.
                if ((epayEvent.biztype == 1 || epayEvent.biztype == 802) && epayEvent.isSucc) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }
        });
        // EpayPayParams goes to the regular pay with its payExtra and reports the third-party app
        // launch. An OrderResponse is routed to fakeUnionPay without a start event. Any other
        // params fail immediately with no SDK call, although initSdk has already run.
        if (params instanceof EpayPayParams) {
            trackEvent("epay_pay_start", "pay", null);
            AnalyticsTracker.reportThirdAppFinish(activity, "epay");
            helper.pay(activity, params.orderId, ((EpayPayParams) params).payExtra);
        } else if (params instanceof OrderResponse) {
            helper.fakeUnionPay(activity, params.orderId);
        } else {
            callback.onFailure();
        }
    }

    public void addCard(EpayParams params) {
        initSdk(params);
        EpayHelper helper = new EpayHelper(new EpayCallBack() {
            @Override
            public void result(EpayEvent epayEvent) {
                Logger2.debug("EpayCallBack: " + epayEvent.biztype + " " + epayEvent.isSucc + " " + epayEvent.quickPayId + " " +
                        epayEvent.code + " " + epayEvent.desp + " " + epayEvent.obj + " " + epayEvent.bundle);
                trackEvent("epay_add_card_finish", "addCard", buildEventMap(epayEvent));
                // Success needs biztype 803, isSucc and a non-empty quickPayId.
                if (epayEvent.biztype == 803 && epayEvent.isSucc && !TextUtils.isEmpty(epayEvent.quickPayId)) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }
        });
        trackEvent("epay_add_card_start", "addCard", null);
        helper.addCard(activity, true, null);
    }

    /**
     * Does not run initSdk and passes only ueOrderId to the SDK. Any isSucc result counts as
     * success, whatever its biztype.
     */
    public void uePay(EpayPayParams params) {
        applyScreenOrientation();
        EpayCallBack callBack = new EpayCallBack() {
            @Override
            public void result(EpayEvent epayEvent) {
                Logger2.debug("EpayCallBack: " + epayEvent.biztype + " " + epayEvent.isSucc + " " +
                        epayEvent.code + " " + epayEvent.desp + " " + epayEvent.obj + " " + epayEvent.bundle);
                trackEvent("epay_ue_pay_finish", "uePay", buildEventMap(epayEvent));
                if (epayEvent.isSucc) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }
        };
        trackEvent("epay_ue_pay_start", "uePay", null);
        AnalyticsTracker.reportThirdAppFinish(activity, "epay");
        EpayHelper.uePay(activity, params.ueOrderId, null, callBack);
    }

    /**
     * One of these two is called for each SDK callback, and also when pay is given params of an
     * unsupported type.
     */
    public interface EpayPayResultListener {
        void onFailure();

        void onSuccess();
    }
}
