/*
 * Decides which checkout path an order uses, from SDK properties, the platform string and the
 * payment library's extension config, and keeps the order being paid in one shared static slot.
 * OrderPayInfo makes these decisions once, when it is built. The native-pay tags, the index-pay
 * requirement and the special environments each rule out the H5 checkstand, which is chosen only
 * when none of them apply and isH5Checkstand passes. isCurrentOrder then reads the shared slot to
 * tell whether an order belongs to the current H5 payment.
 */
package com.netease.ntunisdk.netease;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.netease.mpay.MpayApi;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.utils.NeteaseUtils;

public final class CheckstandUtils {
  /**
   * Volatile so every thread sees the latest assignment; while it is null, isCurrentOrder returns
   * false.
   */
  public static volatile OrderPayInfo currentPayInfo;

  /**
   * All three checks must pass: a base version code of at least 196 (a missing property reads as 0
   * and fails), the H5 payment class being present, and the extension flag being exactly "1".
   */
  public static boolean isH5Checkstand() {
    if (SdkMgr.getInst().getPropInt("BASE_VERSION_CODE", 0) < 196) {
      return false;
    }
    if (!NeteaseUtils.isClassInstalled("com.netease.ntunisdk.SdkH5Payment")) {
      return false;
    }
    if ("1".equals(MpayApi.getInst().getMpayExtConfig("isConfigH5Checkstand"))) {
      return true;
    }
    return false;
  }

  /**
   * Matches on order id alone, and TextUtils.equals counts two null ids as equal; a matching order
   * still returns false unless the stored info chose H5 pay.
   */
  public static boolean isCurrentOrder(@NonNull OrderInfo orderInfo) {
    if (currentPayInfo == null) {
      return false;
    }
    if (!TextUtils.equals(currentPayInfo.orderInfo.getOrderId(), orderInfo.getOrderId())) {
      return false;
    }
    return currentPayInfo.isCurrentH5Pay;
  }

  /**
   * True on the "hm" platform except on the channel with flag 1, or when the extension flag
   * isHmCheckstandOpen is "1".
   */
  public static boolean isHmCheckstand() {
    int channelFlag = ChannelInfo.current.channelFlag;
    boolean isChn = NeteaseUtils.isNeteaseChannel() && channelFlag == 1;
    return "hm".equalsIgnoreCase(SdkMgr.getInst().getPlatform()) && !isChn &&
        !"1".equals(MpayApi.getInst().getMpayExtConfig("isHmCheckstandOpen"));
  }

  public static boolean isIosCheckstand() {
    int channelFlag = ChannelInfo.current.channelFlag;
    boolean isChn = NeteaseUtils.isNeteaseChannel() && channelFlag == 1;
    return isIosPlatform() && !isChn &&
        !"1".equals(MpayApi.getInst().getMpayExtConfig("isIosCheckstandOpen"));
  }

  public static boolean isIosPlatform() {
    return "ios".equalsIgnoreCase(SdkMgr.getInst().getPlatform());
  }

  /**
   * Any single condition forces index pay; OrderPayInfo reads this only once, so later config
   * changes do not alter an instance that already exists.
   */
  public static boolean isIndexPayRequired() {
    return isIosCheckstand() || isHmCheckstand()
        || "1".equals(SdkMgr.getInst().getPropStr("TEST_AD_FORCE_INDEX_PAY"))
        || NeteaseUtils.is3rdLoginChannel();
  }

  public static final class OrderPayInfo {
    @NonNull
    public final OrderInfo orderInfo;
    public final boolean isSpecialNativePay;
    public final boolean isQrIndexPay;
    public final boolean isSpecialEnv;
    public boolean isCurrentH5Pay;

    public OrderPayInfo(@NonNull OrderInfo orderInfo) {
      this.orderInfo = orderInfo;
      String orderEtc = orderInfo.getOrderEtc();
      // These tags keep the order on native pay; the match is exact and case-sensitive.
      isSpecialNativePay = "anonymous_pay".equals(orderEtc) ||
          "SIGN_PAY".equals(orderEtc) ||
          "CHANNEL_SIGN_PAY".equals(orderEtc);
      isQrIndexPay = isIndexPayRequired();
      isSpecialEnv =
          "1".equals(SdkMgr.getInst().getPropStr("IS_RUNNING_CLOUD", "0")) ||
              "1".equals(MpayApi.getInst().getMpayExtConfig("isSupportNCGPay"));

      // Example: an order tagged SIGN_PAY gets false here even when isH5Checkstand() is true. This
      // is the only field that is not final, so it can still change after construction.
      isCurrentH5Pay = !isSpecialNativePay && !isQrIndexPay && !isSpecialEnv && isH5Checkstand();
    }

    @NonNull
    @Override
    public final String toString() {
      return "OrderPayInfo{" +
          "order=" + orderInfo +
          ", isCurrentH5Pay=" + isCurrentH5Pay +
          ", isSpecialNativePay=" + isSpecialNativePay +
          ", isQrIndexPay=" + isQrIndexPay +
          ", isSpecialEnv=" + isSpecialEnv +
          '}';
    }
  }
}
