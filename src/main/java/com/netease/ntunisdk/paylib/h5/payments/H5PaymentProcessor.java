package com.netease.ntunisdk.paylib.h5.payments;

import android.content.Context;

import com.netease.ntunisdk.paylib.h5.UniH5PayActivity;

/**
 * 一种原生支付方式的处理器，由 H5 页面的 checkNativePay / openNativePay 调用
 */
public interface H5PaymentProcessor {
    /**
     * @param url 支付地址
     * @param webViewCallBackMethodName 页面接收结果的回调方法名
     * @param transParams 原样回传给页面的参数
     */
    void processPay(UniH5PayActivity activity, String url, String webViewCallBackMethodName, String transParams);

    /**
     * @return 支付类型，见 H5PaymentTypeEnum
     */
    String getPaymentType();

    /**
     * @return 当前设备能否使用该支付方式
     */
    boolean checkPaymentEnvironment(Context context);
}
