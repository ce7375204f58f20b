/*
 * Static lookups over payment channel identifier strings. One check decides whether a channel can
 * run in this build: the channels that need a bundled SDK are tested through SdkFeatureChecker's
 * class-presence checks or the Douyin proxy, and a fixed list is accepted outright. Other helpers
 * group the QR code channels and the Alipay family, give display names, and map an identifier,
 * together with a deposit flag, to the ActivityLauncher screen that handles it. Identifiers are
 * matched exactly and case-sensitively.
 */
package com.netease.mpay;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.bridge.douyin.DouYinProxy;

public abstract class PayChannelUtils {
    /**
     * Comparisons use TextUtils.equals, so a null or unknown name falls through to false without
     * throwing; "alipay" and "huabei" share the Alipay SDK check.
     */
    public static boolean isPayChannelAvailable(Context context, String channelName) {
        if (TextUtils.equals(channelName, "alipay") || TextUtils.equals(channelName, "huabei")) {
            return SdkFeatureChecker.hasAlipaySdk();
        }
        if (TextUtils.equals(channelName, "bankcard")) {
            return SdkFeatureChecker.hasBankCardSdk();
        }
        if (TextUtils.equals(channelName, "yunshanfu")) {
            return SdkFeatureChecker.hasUnionPaySdk();
        }
        if (TextUtils.equals(channelName, "douyinpay")) {
            return SdkFeatureChecker.hasDyPaySdk();
        }
        if (TextUtils.equals(channelName, "tiktokpay_v2")) {
            // Whether this channel is offered is left to DouYinProxy's cloud state, not to a class
            // check.
            return DouYinProxy.getInst().isCloud();
        }
        // These eight channels need no bundled SDK and are always reported available.
        return TextUtils.equals("epay", channelName) ||
                TextUtils.equals("ecard", channelName) ||
                TextUtils.equals("mobilecard", channelName) ||
                TextUtils.equals("alipayqr", channelName) ||
                TextUtils.equals("weixinpay", channelName) ||
                TextUtils.equals("weixinpayqr", channelName) ||
                TextUtils.equals("douyinpayqr", channelName) ||
                TextUtils.equals("tenpay", channelName);
    }

    public static boolean isQrChannel(String channel) {
        // Only the three QR variants match; null gives false.
        return "alipayqr".equals(channel)
                || "weixinpayqr".equals(channel)
                || "douyinpayqr".equals(channel);
    }

    public static boolean isAlipayOrEpay(String channel) {
        // && binds tighter than ||, so "alipay" always returns true while "epay" returns true only
        // when the Epay SDK is present, for example "epay" on API 19 gives false.
        return ("alipay".equals(channel) || "epay".equals(channel) && SdkFeatureChecker.hasEpaySdk());
    }

    public static boolean isAlipayFamily(String channel) {
        return ("alipay".equals(channel) || "huabei".equals(channel));
    }

    public static String getChannelDisplayName(String payType) {
        // Only "alipay" and "epay" have display names; null and every other id give the empty
        // string.
        if (payType == null) {
            return "";
        } else if (payType.equals("alipay")) {
            return "支付宝";
        } else if (payType.equals("epay")) {
            return "网易";
        } else {
            return "";
        }
    }

    public static ActivityLauncher.ActivityName getChannelActivity(String paytype, boolean deposit) {
        ActivityLauncher.ActivityName activityName;
        // A switch on a String throws NullPointerException for null, so callers must pass a
        // non-null type.
        switch (paytype) {
            case "alipay":
                activityName = ActivityLauncher.ActivityName.AlipayActivity;
                break;
            case "huabei":
                activityName = ActivityLauncher.ActivityName.HuaBeiActivity;
                break;
            case "alipayqr":
            case "weixinpayqr":
            case "douyinpayqr":
                // The three QR channels share one QR code screen.
                activityName = ActivityLauncher.ActivityName.PayChannelQrCodeActivity;
                break;
            case "weixinpay":
                activityName = ActivityLauncher.ActivityName.WeixinPayActivity;
                break;
            case "tenpay":
                activityName = ActivityLauncher.ActivityName.TenpayActivity;
                break;
            case "epay":
                activityName = ActivityLauncher.ActivityName.EpayActivity;
                break;

            case "ecard":
                // The deposit flag matters only for ecard and mobilecard, which choose between
                // deposit and normal pay screens.
                if (deposit) {
                    activityName = ActivityLauncher.ActivityName.EcardDepositActivity;
                } else {
                    activityName = ActivityLauncher.ActivityName.EcardActivity;
                }
                break;
            case "mobilecard":
                if (deposit) {
                    activityName = ActivityLauncher.ActivityName.McardDepositActivity;
                } else {
                    activityName = ActivityLauncher.ActivityName.McardActivity;
                }
                break;
            case "bankcard":
                activityName = ActivityLauncher.ActivityName.BankCardPayActivity;
                break;
            case "yunshanfu":
                activityName = ActivityLauncher.ActivityName.YunShanFuPayActivity;
                break;
            case "douyinpay":
                activityName = ActivityLauncher.ActivityName.DouyinPayActivity;
                break;
            default:
                // Unlisted ids, tiktokpay_v2 among them, give null, so callers must handle a
                // missing screen.
                activityName = null;
        }

        return activityName;
    }

}
