/*
 * Holds the settings for loading a payment page in a web view: the URL, a preload flag, a load
 * timeout in milliseconds, whether to run a load-failure callback, and free-form extra string
 * pairs. Instances are immutable and are made through the nested Builder. They can be passed as a
 * Parcelable, so writeToParcel and the Parcel constructor must keep the same field order.
 * toRequestParams flattens everything into a string map, with booleans written as "1" or "0",
 * which H5PayHelper.parsePaymentRequest reads back.
 */
package com.netease.ntunisdk.paylib.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * H5支付参数类
 * 封装H5支付所需的参数
 */
public class H5PayParams extends PaymentRequest.Params {
    /** 支付URL */
    private final String url;
    
    /** 是否预加载 */
    private final boolean preload;
    
    /** 加载超时时间(毫秒) */
    private final long loadTimeout;
    
    /** 是否执行加载失败回调 */
    private final boolean doLoadFailCb;
    
    /** 扩展参数 */
    private final Map<String, String> extraParams;
    
    /**
     * The extras map is taken from the builder without copying, so this instance and the builder
     * share it, and later addExtraParam calls on the same builder show up here.
     */
    private H5PayParams(Builder builder) {
        this.url = builder.url;
        this.preload = builder.preload;
        this.loadTimeout = builder.loadTimeout;
        this.doLoadFailCb = builder.doLoadFailCb;
        this.extraParams = builder.extraParams;
    }
    
    /**
     * Fields are read in exactly the order writeToParcel writes them, and any reordering on one
     * side shifts every later field. Booleans travel as ints, where 1 means true, and the extras
     * arrive as a count followed by key/value pairs.
     */
    protected H5PayParams(Parcel in) {
        url = in.readString();
        preload = in.readInt() == 1;
        loadTimeout = in.readLong();
        doLoadFailCb = in.readInt() == 1;
        extraParams = new HashMap<>();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            String value = in.readString();
            extraParams.put(key, value);
        }
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(preload ? 1 : 0);
        dest.writeLong(loadTimeout);
        dest.writeInt(doLoadFailCb ? 1 : 0);
        // The count goes first so the reading constructor knows how many pairs follow; two extras
        // are written as 2, k1, v1, k2, v2.
        dest.writeInt(extraParams.size());
        for (Map.Entry<String, String> entry : extraParams.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public Map<String, String> toRequestParams() {
        Map<String, String> params = new HashMap<>();
        
        // 基本参数
        params.put("url", url);
        // Booleans become "1" or "0", the exact strings parsePaymentRequest compares against.
        params.put("preload", preload ? "1" : "0");
        params.put("loadTimeout", String.valueOf(loadTimeout));
        params.put("doLoadFailCb", doLoadFailCb ? "1" : "0");
        
        // 扩展参数
        if (extraParams != null && !extraParams.isEmpty()) {
            params.putAll(extraParams);
        }
        
        return params;
    }
    
    /**
     * 获取URL
     */
    public String getUrl() {
        return url;
    }
    
    /**
     * 是否预加载
     */
    public boolean isPreload() {
        return preload;
    }
    
    /**
     * 获取加载超时时间
     */
    public long getLoadTimeout() {
        return loadTimeout;
    }
    
    /**
     * 是否执行加载失败回调
     */
    public boolean isDoLoadFailCb() {
        return doLoadFailCb;
    }
    
    /**
     * 获取扩展参数
     */
    public Map<String, String> getExtraParams() {
        // Hands out a copy, so callers who change the returned map leave this instance unchanged;
        // getExtraParam reads the shared map directly.
        return new HashMap<>(extraParams);
    }
    
    /**
     * 获取指定的扩展参数
     * @param key 参数键
     * @return 参数值
     */
    public String getExtraParam(String key) {
        return extraParams.get(key);
    }
    
    /**
     * Builder类，用于构建H5PayParams
     */
    public static class Builder {
        private final String url;
        private boolean preload = false;
        private boolean doLoadFailCb = false; // 默认不执行失败回调
        /**
         * The default of 5000 ms matches the fallback that parsePaymentRequest uses when the value
         * is missing or cannot be parsed.
         */
        private long loadTimeout = 5000;
        private final Map<String, String> extraParams = new HashMap<>();
        
        /**
         * 构造函数
         * @param url 支付URL
         */
        public Builder(String url) {
            this.url = url;
        }
        
        /**
         * 设置是否预加载
         */
        public Builder setPreload(boolean preload) {
            this.preload = preload;
            return this;
        }
        
        /**
         * 设置是否执行加载失败回调
         */
        public Builder setDoLoadFailCb(boolean doLoadFailCb) {
            this.doLoadFailCb = doLoadFailCb;
            return this;
        }
        
        /**
         * 设置加载超时时间
         */
        public Builder setLoadTimeout(long loadTimeout) {
            this.loadTimeout = loadTimeout;
            return this;
        }
        
        /**
         * 添加扩展参数
         */
        public Builder addExtraParam(String key, String value) {
            extraParams.put(key, value);
            return this;
        }
        
        /**
         * 添加扩展参数Map
         */
        public Builder addExtraParams(Map<String, String> params) {
            // A null map is ignored; keys already present are overwritten by the new values.
            if (params != null) {
                extraParams.putAll(params);
            }
            return this;
        }
        
        /**
         * 构建H5PayParams实例
         */
        public H5PayParams build() {
            return new H5PayParams(this);
        }
    }
    
    /**
     * Android uses this creator to rebuild instances from a Parcel through the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<H5PayParams> CREATOR = new Parcelable.Creator<H5PayParams>() {
        @Override
        public H5PayParams createFromParcel(Parcel in) {
            return new H5PayParams(in);
        }
        
        @Override
        public H5PayParams[] newArray(int size) {
            return new H5PayParams[size];
        }
    };
}
