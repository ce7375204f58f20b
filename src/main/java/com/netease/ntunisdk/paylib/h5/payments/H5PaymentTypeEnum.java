package com.netease.ntunisdk.paylib.h5.payments;

/**
 * H5支付类型枚举
 * 用于管理H5支付框架中的各种支付类型标识
 */
public enum H5PaymentTypeEnum {

    // epay支付类型
    EPAY("epay"),
    // ecard支付类型
    ECARD("ecard"),
    // 手机充值卡支付类型
    MCARD("mobilecard"),
    // 银行卡类型
    BANK_CARD("bankcard"),
    // 支付宝支付类型
    ALIPAY("alipay"),
    // 支付宝二维码支付类型
    ALIPAY_QR("alipayqr"),
    // 微信支付类型
    WEIXINPAY("weixinpay"),
    // 微信支付二维码类型
    WEIXINPAY_QR("weixinpayqr"),
    // 财付通支付类型
    TENPAY("tenpay"),
    // 云闪付支付类型
    YUN_SHAN_FU("yunshanfu"),
    // 花呗支付类型
    HUABEI("huabei"),
    // 抖音云支付类型(V2)
    TIKTOK_CLOUD_PAY("tiktokpay_v2"),
    // 抖音支付类型
    DOUYINPAY("douyinpay"),
    // 抖音二维码支付类型
    DOUYINPAY_QR("douyinpayqr"),
    // 未知类型
    UNKNOWN("");

    private final String type;

    H5PaymentTypeEnum(String type) {
        this.type = type;
    }

    /**
     * 获取支付类型字符串值
     * @return 支付类型字符串
     */
    public String getType() {
        return type;
    }

    /**
     * 根据字符串获取对应的枚举值
     * @param type 支付类型字符串
     * @return 对应的枚举值，未找到返回UNKNOWN
     */
    public static H5PaymentTypeEnum fromType(String type) {
        // Null and empty both map to UNKNOWN, so the loop never matches UNKNOWN's empty type.
        if (type == null || type.isEmpty()) {
            return UNKNOWN;
        }
        
        for (H5PaymentTypeEnum paymentType : values()) {
            // The match is exact and case-sensitive, so "Alipay" gives UNKNOWN.
            if (paymentType.type.equals(type)) {
                return paymentType;
            }
        }
        
        return UNKNOWN;
    }

    /**
     * 验证支付类型是否在支持范围内
     * @param type 支付类型字符串
     * @return true表示支持，false表示不支持
     */
    public static boolean isValidType(String type) {
        return fromType(type) != UNKNOWN;
    }

    @Override
    public String toString() {
        // Returns the wire string, not the constant name, so WEIXINPAY prints as "weixinpay".
        return type;
    }
}
