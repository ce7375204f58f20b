package com.netease.mpay.widget;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Hands one value from a callback to a waiting thread. Only the first set counts; await returns
 * once it is set or the timeout (0: none) has passed, and get then gives the value or null.
 */
public class BlockingResult {
    private final CountDownLatch latch = new CountDownLatch(1);
    private volatile Object value;
    private long timeoutMs;

    public BlockingResult setTimeout(long timeoutMs) {
        this.timeoutMs = timeoutMs;
        return this;
    }

    public synchronized void set(Object result) {
        if (latch.getCount() > 0) {
            value = result;
            latch.countDown();
        }
    }

    public Object get() {
        return value;
    }

    public void await() {
        try {
            if (timeoutMs > 0) {
                latch.await(timeoutMs, TimeUnit.MILLISECONDS);
            } else {
                latch.await();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
