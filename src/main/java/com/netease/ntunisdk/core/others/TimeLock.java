/*
 * Throttles repeated calls per string key through one shared instance. lock(key) returns true when
 * that key was accepted less than 50 ms earlier on the elapsed-realtime clock; otherwise it
 * records the time and returns false. clear() forgets every recorded time.
 */
package com.netease.ntunisdk.core.others;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * 基于uniquekey的锁，手动调用时传入uniquekey，或者调用{@link #lock} 自动获取方法名作为uniquekey，50毫秒之内的调用会导致锁住
 */
public class TimeLock {
    private HashMap<String, Long> lockTimes = new HashMap<>();

    public static boolean lock() {
        String methodName = null;
        try {
            // Frame 1 of the new stack trace is the caller of lock(). If reading it fails, the key
            // stays null, and lock(null) always returns false.
            methodName = new Exception().getStackTrace()[1].getMethodName();
        } catch (Throwable ignored) {}
        return getInstance().lock(methodName);
    }

    public synchronized boolean lock(String uniqueKey) {
        if (TextUtils.isEmpty(uniqueKey)) return false;

        Long lockTime = lockTimes.get(uniqueKey);
        if (
                null != lockTime &&
                SystemClock.elapsedRealtime() - lockTime < 50
        ) {
            // The stored time is not refreshed on a rejected call: accepted at 0 ms, then calls at
            // 30 and 60 ms return true and then false.
            return true;
        }

        lockTimes.put(uniqueKey, SystemClock.elapsedRealtime());
        return false;
    }

    private TimeLock() {}

    private static TimeLock instance;
    private synchronized static TimeLock getInstance() {
        if (null == instance) {
            instance = new TimeLock();
        }

        return instance;
    }

    public static void clear() {
        getInstance().iClear();
    }

    public synchronized void iClear() {
        if (null != lockTimes) lockTimes.clear();
        else lockTimes = new HashMap<>();
    }

}
