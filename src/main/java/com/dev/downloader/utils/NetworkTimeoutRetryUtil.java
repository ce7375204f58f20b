/*
 * Parks download threads while the network they need is down and releases them when connectivity
 * returns. A thread calling poll first checks connectivity. If the network is down, it counts
 * itself in the wifi-only or normal counter and blocks on the matching queue. Messages handled on
 * the Worker's handler turn a delayed connectivity check into a release, and each release offers
 * one token per counted waiter. Compare-and-set decrements keep the shared counters and queue
 * tokens matched between waiting threads and the handler.
 */
package com.dev.downloader.utils;

import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dev.downloader.model.BaseModel;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.thread.Worker;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class NetworkTimeoutRetryUtil {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile NetworkTimeoutRetryUtil instance;

    private final LinkedBlockingQueue<Byte> normalQueue;
    private final LinkedBlockingQueue<Byte> wifiOnlyQueue;
    /**
     * Number of threads currently blocked in poll on each queue. Each release takes one count and
     * adds one token.
     */
    private static AtomicInteger normalCnt;
    private static AtomicInteger wifiOnlyCnt;

    private NetworkTimeoutRetryUtil() {
        normalQueue = new LinkedBlockingQueue<>();
        wifiOnlyQueue = new LinkedBlockingQueue<>();
        // Hooks the callback onto the Worker, so the -350, -351 and -352 messages below reach it.
        Worker.registerCallback(Worker.getWorkerInstance(), new NtCallback());
        normalCnt = new AtomicInteger(0);
        wifiOnlyCnt = new AtomicInteger(0);
    }

    public static NetworkTimeoutRetryUtil getInstance() {
        if (null == instance) {
            synchronized (NetworkTimeoutRetryUtil.class) {
                if (null == instance) {
                    instance = new NetworkTimeoutRetryUtil();
                }
            }
        }
        return instance;
    }

    private static class NtCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(final Message msg) {
            switch (msg.what) {
                case -352:
                    final ConnectivityManager cm = (ConnectivityManager) msg.obj;
                    final String type = UniBaseUtil.getNetworkType();
                    boolean speedLimit = true;
                    // Traced outcome: on a metered non-wifi network this passes false, which
                    // releases only normal waiters. Otherwise it passes true, which releases
                    // wifi-only waiters and then normal ones.
                    speedLimit = (cm.isActiveNetworkMetered() && !TextUtils.equals("wifi", type)) ? false : speedLimit;
                    getInstance().recover(speedLimit);
                    break;
                // No break here: after releasing the wifi-only waiters, handling falls into the
                // normal case and releases those too.
                case -350:
                    while (decrementIfPositive(wifiOnlyCnt)) {
                        getInstance().offer(true);
                    }
                case -351:
                    while (decrementIfPositive(normalCnt)) {
                        getInstance().offer(false);
                    }
                    break;
            }
            return false;
        }
    }

    /**
     * Takes one count only if it is above zero, retrying the compare-and-set when another thread
     * changed the value meanwhile. Returns false at zero, so counts never go negative.
     */
    private static boolean decrementIfPositive(final AtomicInteger cnt) {
        int c;
        while ((c = cnt.get()) > 0) {
            if (cnt.compareAndSet(c, c - 1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The token's value is unused; only its presence wakes one waiter. The queues are unbounded,
     * so offer does not fail on capacity.
     */
    private boolean offer(final boolean wifiOnly) {
        Byte given = (byte) 0;
        LinkedBlockingQueue<Byte> queue = wifiOnly ? wifiOnlyQueue : normalQueue;
        return queue.offer(given);
    }

    public void recover(final boolean wifiOnly) {
        // The release runs 1200 ms later on the Worker thread.
        Worker.getWorkerInstance().sendEmptyMessageDelayed((wifiOnly ? -350 : -351), 1200);
    }

    public void delayNetworkCheck(final ConnectivityManager cm) {
        // The ConnectivityManager travels as the message object. Handling it 300 ms later decides
        // which waiters to release.
        Message message = Message.obtain(Worker.getWorkerInstance(), -352, cm);
        Worker.getWorkerInstance().sendMessageDelayed(message, 300);
    }

    /**
     * Returns true at once when the required network is up. Otherwise it blocks for up to
     * networkTimeout ms and returns true only if a recovery token arrived. A timeout or interrupt
     * returns false unless a recovery already counted this waiter.
     */
    public boolean poll(final BaseModel base) {
        boolean acquired = true;
        boolean ok1 = ConnectivityUtil.isNetworkAvailableFrequently();
        if (ok1 && (!base.wifionly || ConnectivityUtil.isWifiAvailableFrequently())) {
            return acquired;
        }

        LinkedBlockingQueue<Byte> queue = base.wifionly ? wifiOnlyQueue : normalQueue;
        AtomicInteger cnt = base.wifionly ? wifiOnlyCnt : normalCnt;
        Byte one = null;
        try {
            // Counted before blocking, so a release that arrives during the wait sees this thread.
            cnt.incrementAndGet();
            one = queue.poll(base.networkTimeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Withdraws this waiter so later recoveries do not count it. If a recovery already
        // counted it, its token is taken so none is left behind.
        if (null == one && !decrementIfPositive(cnt)) {
            try {
                // Waits with no timeout for the token that the counting release has offered or is
                // about to offer.
                one = queue.take();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        acquired = (one != null);
        return acquired;
    }

    /**
     * Sleeps 100 ms on the calling thread before checking connectivity. The task is then reported
     * to the Worker as network-lost when general connectivity is down, or when wifi is down for a
     * wifi-only download. No report is made if the task's state is 12.
     */
    public static void onDelayNetworkCheckAndCallback(final ItemTask task) {
        boolean lost;
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            LogUtil.e("NetworkTimeoutRetryUtil", "exp delay err: " + e);
        }
        boolean ok1 = ConnectivityUtil.isNetworkAvailableFrequently();
        lost = !ok1 || (task.downFile.base.wifionly && !ConnectivityUtil.isWifiAvailableFrequently());
        if (lost && 12 != task.state) {
            Worker.getWorkerInstance().onNetworkLost(task);
        }
    }
}
