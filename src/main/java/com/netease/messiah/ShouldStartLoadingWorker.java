package com.netease.messiah;

import java.util.concurrent.CountDownLatch;

/**
 * Asks the game on the UI thread whether the web view may load a url; the answer goes to
 * result[0] (true: the web view must not load it) and the waiting thread is released.
 */
class ShouldStartLoadingWorker implements Runnable {
    private final CountDownLatch mLatch;
    private final boolean[] mResult;
    private final int mTag;
    private final String mUrl;

    ShouldStartLoadingWorker(CountDownLatch latch, boolean[] result, int tag, String url) {
        mLatch = latch;
        mResult = result;
        mTag = tag;
        mUrl = url;
    }

    @Override
    public void run() {
        try {
            mResult[0] = MessiahWebView._shouldStartLoading(mTag, mUrl);
        } finally {
            mLatch.countDown();
        }
    }
}
