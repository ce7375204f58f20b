package com.netease.ntunisdk.paylib;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.netease.ntunisdk.paylib.api.ErrorResult;
import com.netease.ntunisdk.paylib.api.PaymentCallback;
import com.netease.ntunisdk.paylib.api.PaymentConfig;
import com.netease.ntunisdk.paylib.api.PaymentRequest;
import com.netease.ntunisdk.paylib.api.PaymentType;
import com.netease.ntunisdk.paylib.strategy.H5PayStrategy;
import com.netease.ntunisdk.paylib.strategy.PaymentStrategyWrapper;

import java.util.EnumMap;
import java.util.Map;

/**
 * 支付库入口：按请求的支付方式交给对应策略。每种方式的策略只建一次，预加载的页面随策略保留。
 */
public class UniPaymentSDK {
    private static final String VERSION = "1.0.4";
    private static final UniPaymentSDK INSTANCE = new UniPaymentSDK();

    private final Map<PaymentType, PaymentStrategyWrapper> strategies = new EnumMap<>(PaymentType.class);
    private PaymentConfig config;

    private UniPaymentSDK() {
    }

    public static UniPaymentSDK getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public void pay(Context context, PaymentRequest request, PaymentCallback callback) {
        if (context == null || request == null || request.getType() == null) {
            if (callback != null) {
                callback.onFailure(ErrorResult.requestParamsIsNull("Invalid parameters"));
            }
            return;
        }
        if (config == null) {
            config = new PaymentConfig((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        strategy(request.getType()).pay(context, request, callback);
    }

    public String getVersion() {
        return VERSION;
    }

    /**
     * @param type 支付方式名，如 "H5"；未知时返回空串
     */
    public String getPaymentStrategyVersion(String type) {
        try {
            return strategy(PaymentType.valueOf(type)).getVersion();
        } catch (IllegalArgumentException | NullPointerException e) {
            return "";
        }
    }

    private synchronized PaymentStrategyWrapper strategy(PaymentType type) {
        PaymentStrategyWrapper strategy = strategies.get(type);
        if (strategy == null) {
            strategy = new H5PayStrategy(config);
            if (config != null) {
                strategies.put(type, strategy);
            }
        }
        return strategy;
    }
}
