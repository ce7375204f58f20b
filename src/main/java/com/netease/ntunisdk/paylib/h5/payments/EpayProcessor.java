package com.netease.ntunisdk.paylib.h5.payments;

import android.content.Context;

import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.core.EpayCallBack;
import com.netease.epay.sdk.core.EpayHelper;
import com.netease.ntunisdk.paylib.h5.UniH5PayActivity;
import com.netease.ntunisdk.paylib.log.LogHelper;

/**
 * 网易支付（epay）：在 SDK 内打开支付地址，结果以 result 0 成功、1 失败回传页面
 */
public class EpayProcessor implements H5PaymentProcessor {

    private static final String TAG = "EpayProcessor";

    @Override
    public void processPay(final UniH5PayActivity activity, String url, final String webViewCallBackMethodName,
                           final String transParams) {
        new EpayHelper(new EpayCallBack() {
            @Override
            public void result(EpayEvent epayEvent) {
                LogHelper.d(TAG, "epay result isSucc=" + epayEvent.isSucc + ", code=" + epayEvent.code + ", desp=" + epayEvent.desp);
                H5PaymentCallback.notifyPaymentResult(activity, webViewCallBackMethodName, getPaymentType(),
                        epayEvent.isSucc ? 0 : 1, transParams);
            }
        }).payByUrl(activity, url);
    }

    @Override
    public String getPaymentType() {
        return H5PaymentTypeEnum.EPAY.getType();
    }

    @Override
    public boolean checkPaymentEnvironment(Context context) {
        return true;
    }
}
