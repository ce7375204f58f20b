package com.netease.ntunisdk.paylib.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * 支付请求：支付方式加该方式的参数，可经 Intent 传递。
 * @param <T> 参数类型
 */
public class PaymentRequest<T extends PaymentRequest.Params> implements Parcelable {
    private final PaymentType type;
    private final T params;

    public PaymentRequest(PaymentType type, T params) {
        this.type = type;
        this.params = params;
    }

    @SuppressWarnings("unchecked")
    protected PaymentRequest(Parcel in) {
        String name = in.readString();
        type = name == null ? null : PaymentType.valueOf(name);
        params = (T) in.readParcelable(PaymentRequest.class.getClassLoader());
    }

    public PaymentType getType() {
        return type;
    }

    public T getParams() {
        return params;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type == null ? null : type.name());
        dest.writeParcelable(params, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PaymentRequest> CREATOR = new Parcelable.Creator<PaymentRequest>() {
        @Override
        public PaymentRequest createFromParcel(Parcel in) {
            return new PaymentRequest(in);
        }

        @Override
        public PaymentRequest[] newArray(int size) {
            return new PaymentRequest[size];
        }
    };

    /**
     * 某一支付方式的参数
     */
    public abstract static class Params implements Parcelable {
        /**
         * 转为请求参数表，键如 url、preload、loadTimeout
         */
        public abstract Map<String, String> toRequestParams();
    }
}
