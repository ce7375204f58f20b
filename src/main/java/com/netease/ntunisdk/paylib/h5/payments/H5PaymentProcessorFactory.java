/*
 * Lazily creates one shared factory whose constructor registers an EpayProcessor plus
 * UrlHandlerProcessors for weixinpay and alipay, then maps a methodKey to its processor. The
 * registry is keyed by getPaymentType(), so registering a type that is already present replaces
 * the earlier processor, and an unknown key returns null.
 */
package com.netease.ntunisdk.paylib.h5.payments;

import java.util.HashMap;
import java.util.Map;

/**
 * H5支付处理器工厂类
 * 
 * 实现单例模式，负责注册和管理所有支付处理器：
 * - EpayProcessor: 处理epay支付
 * - UrlHandlerProcessor: 处理外部URL跳转（微信支付、支付宝支付）
 * 
 * 支持根据支付类型动态查找对应的处理器
 * 
 */
public class H5PaymentProcessorFactory {

    private static final Map<String, H5PaymentProcessor> processors = new HashMap<>();
    private static H5PaymentProcessorFactory instance;
    
    private H5PaymentProcessorFactory() {
        // 注册所有支付处理器
        registerDefaultProcessors();
    }
    
    /**
     * Synchronized, so concurrent first calls build the factory only once.
     */
    public static synchronized H5PaymentProcessorFactory getInstance() {
        if (instance == null) {
            instance = new H5PaymentProcessorFactory();
        }
        return instance;
    }
    
    private void registerDefaultProcessors() {
        // 注册epay处理器
        registerProcessor(new EpayProcessor());
        // 注册外部应用打开的支付处理器（微信支付、支付宝支付）
        registerProcessor(new UrlHandlerProcessor(H5PaymentTypeEnum.WEIXINPAY.getType()));
        registerProcessor(new UrlHandlerProcessor(H5PaymentTypeEnum.ALIPAY.getType()));
    }
    
    public void registerProcessor(H5PaymentProcessor processor) {
        processors.put(processor.getPaymentType(), processor);
    }
    
    public H5PaymentProcessor getProcessor(String methodKey) {
        return processors.get(methodKey);
    }
}
