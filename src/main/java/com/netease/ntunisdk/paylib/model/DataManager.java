package com.netease.ntunisdk.paylib.model;

/**
 * 支付库进程内状态
 */
public class DataManager {
    private static final DataManager INSTANCE = new DataManager();

    private volatile boolean preloaded;

    public static DataManager getInstance() {
        return INSTANCE;
    }

    /**
     * 是否已有支付页预加载完成
     */
    public boolean isPreloaded() {
        return preloaded;
    }

    public void setPreloaded(boolean preloaded) {
        this.preloaded = preloaded;
    }
}
