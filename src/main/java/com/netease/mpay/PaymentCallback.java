/*
 * Contract for reporting a finished payment. onFinish receives a result code, a PaymentResult and
 * a PayData carrying the order serial number. PayData is Serializable, so it can be stored in a
 * Bundle.
 */
package com.netease.mpay;

import java.io.Serializable;

/**
 * 警告!!! 不要更改本文件 !!!
 * 警告!!! 不要更改本文件 !!!
 * 警告!!! 不要更改本文件 !!!
 */

public interface PaymentCallback {
    void onFinish(int result, PaymentResult paymentResult, PayData data);

    class PayData implements Serializable {
        public String orderSn;

        public PayData(String orderSn) {
            this.orderSn = orderSn;
        }

        @Override
        public String toString() {
            return "PayData{" +
                    "orderSn='" + orderSn + '\'' +
                    '}';
        }
    }
}
