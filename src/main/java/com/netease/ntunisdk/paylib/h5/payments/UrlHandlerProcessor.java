/*
 * Serves the payment type given at construction by opening UniHandleUrlActivity with the payment
 * URL in its "url" extra; redirects and external-app launches are handled there. The environment
 * check passes for alipay in every case and for weixinpay only when package com.tencent.mm is
 * installed; any other type fails it.
 */
package com.netease.ntunisdk.paylib.h5.payments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.netease.ntunisdk.paylib.h5.UniH5PayActivity;
import com.netease.ntunisdk.paylib.h5.UniHandleUrlActivity;
import com.netease.ntunisdk.paylib.log.LogHelper;

/**
 * 处理外部URL跳转（覆盖微信支付H5，支付宝H5）
 *
 */
public class UrlHandlerProcessor implements H5PaymentProcessor {
    
    private static final String TAG = "UrlHandlerProcessor";
    
    private final String paymentType;
    
    public UrlHandlerProcessor(String paymentType) {
        this.paymentType = paymentType;
    }
    
    @Override
    public void processPay(UniH5PayActivity activity, String url, String webViewCallBackMethodName, String transParams) {
        // 启动URL处理Activity
        Intent intent = new Intent(activity, UniHandleUrlActivity.class);
        intent.putExtra("url", url);
        // Started from the pay activity, so without extra flags it opens on top of it in the same
        // task.
        activity.startActivity(intent);
    }
    
    @Override
    public String getPaymentType() {
        return paymentType;
    }
    
    @Override
    public boolean checkPaymentEnvironment(Context context) {
        if (H5PaymentTypeEnum.WEIXINPAY.getType().equals(paymentType)) {
            // 微信支付H5 - 检查微信客户端是否安装
            return hasPackageInstalled(context, "com.tencent.mm");
        } else if (H5PaymentTypeEnum.ALIPAY.getType().equals(paymentType)) {
            // 支付宝H5 - 支持WebView内支付
            return true;
        }
        // Types other than weixinpay and alipay fail the check.
        return false;
    }
    
    private boolean hasPackageInstalled(Context appContext, String packageName) {
        try {
            // A missing package makes getPackageInfo throw, which the catch below turns into
            // false.
            PackageInfo info = appContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            if (info != null) {
                return true;
            }
            return false;
        } catch (Exception e) {
            LogHelper.e("UrlHandlerProcessor", "hasPackageInstalled Exception: " + e.getMessage());
            return false;
        }
    }
}
