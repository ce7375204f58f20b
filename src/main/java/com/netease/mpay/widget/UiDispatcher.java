package com.netease.mpay.widget;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs work such as requests and file reads off the UI thread, on one shared pool. */
public class UiDispatcher {
    private static final UiDispatcher INSTANCE = new UiDispatcher();
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static UiDispatcher getInstance() {
        return INSTANCE;
    }

    public void post(Runnable task) {
        pool.execute(task);
    }

    /** Pauses the calling thread; an interrupt ends the pause early and stays set. */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
