/*
 * Measures per-domain download throughput during patch downloads and, once per period, compares
 * mirror speeds against the configured slow-mirror limits. Each transfer's SpeedRecord is
 * registered as in-flight, merged into its domain's StatisticsRecord by update(), or dropped and
 * restarted by checkIngTasks(). start() posts a delayed -400 message to the logger worker;
 * SpeedCheckCallback then records the period total, checks every config's mirrors, calls reset()
 * and posts itself again with the same delay. stop() removes the pending message and posts -401,
 * which only resets. init() registers the callback, and the static maps are shared under the class
 * lock by the synchronized methods.
 */
package com.dev.downloader.model;

import android.os.Handler;
import android.os.Message;

import com.dev.downloader.task.GroupTask;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.thread.Worker;
import com.dev.downloader.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class SpeedStatistics
{
    private static final String TAG             = "SpeedStatistics";

    /**
     * Set on the first init() call so that later calls do not register a second callback.
     */
    private static boolean      init            = false;

    /**
     * Average item size, 4 MiB, below which start() skips measuring.
     */
    private static final int    THRESHOLD       = 4 * 1024 * 1024;

    /**
     * Completed totals per domain, created lazily by update() and cleared by reset().
     */
    private static HashMap<String, StatisticsRecord> records = null;
    /**
     * In-flight records per domain, filled by register() and emptied by update() or
     * checkIngTasks().
     */
    private static HashMap<String, HashSet<SpeedRecord>>    ingRecords = null;
    /**
     * Period totals from updateHistory(), holding at most MAX_QUEUE entries.
     */
    private static Queue<Long>     maxSpeedHistory= null;
    private static final int MAX_QUEUE = 3;

    public static void init() {
        if (init) {
            return;
        }
        init = true;
        Worker handler = Worker.getLoggerInstance();
        Worker.registerCallback(handler, new SpeedCheckCallback());
    }

    /**
     * Callers reach this only with a non-null removable section; a missing config gives 0, which
     * is raised to the 10 s floor.
     */
    private static int getSlowCDNTime(ConfigModel2 config) {
        int time = config != null ? config.removable.SlowCDNTime : 0;
        if (time < 10 * 1000) {
            LogUtil.w(TAG, "SlowCDNTime should not less than 10s");
            time = 10 * 1000;
        }
        return time;
    }

    public static void start(final GroupTask task) {
        BaseModel base = task.base;
        if (!base.isPatchType()) {
            LogUtil.i(TAG, "not patch type, no statistics");
            return;
        }

        if (GlobalOptions.netlimit > 0) {
            LogUtil.i(TAG, "netlimit set, no statistics");
            return;
        }

        // Only items with a positive size count toward the average: sizes 2 MiB, 0 and 10 MiB give
        // all 12 MiB, cnt 2 and average 6 MiB, which passes the threshold.
        long all = 0L;
        int cnt = 0;
        for (final ItemTask itemTask : task.itemTasks) {
            final long fsize = itemTask.downFile.size();
            if (0 < fsize) {
                all += fsize;
                cnt++;
            }
        }

        if (0 >= cnt) {
            LogUtil.i(TAG, "no valid cnt calculated, no statistics");
            return;
        }

        long average = all/cnt;

        if (THRESHOLD > average) {
            LogUtil.i(TAG, "pre file size limit, no statistics");
            return;
        }

        ConfigModel2 config = base.config;
        if (config == null || config.removable == null) {
            return;
        }

        Handler handler = Worker.getLoggerInstance();

        // Removing the pending message first leaves at most one scheduled check when start() runs
        // again. The period is also stored in arg1 so the callback can reschedule with the same
        // delay.
        handler.removeMessages(-400);
        int t = getSlowCDNTime(config);
        Message msg = Message.obtain(handler, -400, t, 0);
        handler.sendMessageDelayed(msg, t);
    }

    public static void stop(final GroupTask task) {
        BaseModel base = task.base;
        if (!base.isPatchType()) {
            return;
        }

        ConfigModel2 config = base.config;
        if (config == null) {
            return;
        }

        Handler handler = Worker.getLoggerInstance();
        handler.removeMessages(-400);
        // The callback answers -401 with reset(), so the next session starts from empty totals.
        handler.sendEmptyMessage(-401);
    }

    /**
     * Returns bytes per second for the domain. An unknown domain uses a fresh record with zero
     * bytes, so its result comes only from in-flight records, or is 0.
     */
    public static synchronized long speed(String domain) {
        StatisticsRecord record = records != null ? records.get(domain) : null;
        if (null == record) {
            record = new StatisticsRecord();
        }

        return ingRecords != null ?
                record.speed(ingRecords.get(domain)) :
                record.speed();
    }

    /**
     * Moves a record's bytes into the domain total and removes it from the in-flight set so it is
     * not counted twice. SpeedRecord keeps Object equality, so removal only works when the same
     * instance was passed to register().
     */
    public static synchronized void update(SpeedRecord record) {
        if (records == null) {
            records = new HashMap<String, StatisticsRecord>();
        }
        StatisticsRecord srecord = records.get(record.domain);
        if (srecord == null) {
            srecord = new StatisticsRecord();
            records.put(record.domain, srecord);
        }
        srecord.update(record);

        if (ingRecords != null) {
            HashSet<SpeedRecord> set = ingRecords.get(record.domain);
            if (set != null) {
                set.remove(record);
            }
        }
    }

    public static synchronized void register(SpeedRecord record) {
        if (ingRecords == null) {
            ingRecords = new HashMap<String, HashSet<SpeedRecord>>();
        }
        HashSet<SpeedRecord> set = ingRecords.get(record.domain);
        if (set == null) {
            set = new HashSet<SpeedRecord>();
            ingRecords.put(record.domain, set);
        }
        set.add(record);
    }

    /**
     * Removes the domain's in-flight set and restarts each ItemTask that is still reachable; the
     * bytes of these records are never added to the totals.
     */
    public static synchronized void checkIngTasks(String domain) {
        if (ingRecords == null) {
            return;
        }

        HashSet<SpeedRecord> set = ingRecords.remove(domain);
        if (set == null) {
            return;
        }

        // discard ing tasks
        for (SpeedRecord record : set) {
            if (record.taskRef != null &&
                    record.taskRef.get() != null) {
                record.taskRef.get().restart();
            }
        }
        set.clear();
    }

    /**
     * Returns {now, max}. now adds each domain's speed, including its in-flight records, plus the
     * speed of each in-flight record on a domain with no totals. max stays 0 until MAX_QUEUE
     * periods exist: totals 100, 300, 200 give 300, and a fourth total of 50 evicts 100 and still
     * gives 300.
     */
    private static synchronized long[] updateHistory() {
        if (maxSpeedHistory == null) {
            maxSpeedHistory = new LinkedList<Long>();
        }

        long now = 0L, max = 0L;
        if (records != null) {
            for (Map.Entry<String, StatisticsRecord> entry :
                    records.entrySet()) {
                String domain = entry.getKey();
                StatisticsRecord record = entry.getValue();
                long speed = ingRecords != null &&
                        ingRecords.containsKey(domain) ?
                        record.speed(ingRecords.get(domain)) :
                        record.speed();
                now += speed;
            }
        }

        if (ingRecords != null) {
            for (String domain : ingRecords.keySet()) {
                if (records == null || !records.containsKey(domain)) {
                    for (SpeedRecord record :
                            ingRecords.get(domain)) {
                        now += record.speed();
                    }
                }
            }
        }

        maxSpeedHistory.offer(now);
        if (MAX_QUEUE < maxSpeedHistory.size()) {
            maxSpeedHistory.poll();
        }

        if (MAX_QUEUE > maxSpeedHistory.size()) {
            LogUtil.i(TAG, "no result due to period num less than " + MAX_QUEUE);
        } else {
            for (Long speed : maxSpeedHistory) {
                max = Math.max(max, speed);
            }
        }

        return new long[] {now, max};
    }

    /**
     * The in-flight sets are kept, but each record is cut so the next period counts only bytes and
     * time after this point.
     */
    private static synchronized void reset() {
        if (null != records) {
            records.clear();
        }

        if (ingRecords != null) {
            for (HashSet<SpeedRecord> set : ingRecords.values()) {
                for (SpeedRecord record : set) {
                    record.cut();
                }
            }
        }
    }

    /**
     * Checking runs only when the removable section exists and is enabled, once per mirror unit.
     */
    private static void checkSpeed(ConfigModel2 config) {
        if (config == null) {
            return;
        }

        if (config.removable == null ||
                !config.removable.enable) {
            return;
        }

        for (ConfigModel2.Mirror.Unit unit : config.mirror.units) {
            check(unit.validCnt, unit.items, config, unit.tag);
        }
    }

    /**
     * Flags a mirror only in the log, when its speed is below both max × SlowCDNPercent and
     * SlowCDNSpeed. With speeds 1000000 and 200000, a percent of 0.5 and a floor of 300000, the
     * threshold is 500000 and 200000 is flagged.
     */
    private static void check(int cnt, ConfigModel2.Mirror.Item[] items, ConfigModel2 config, String tag) {
        if (0 >= cnt) {
            return;
        }

        // With several mirrors but only one valid mirror left, no mirror is compared.
        if (1 == cnt && 1 != items.length) {
            LogUtil.w(TAG, "channel [" + tag + "] with only" +
                            " one mirror left, low speed control will not run(1)");
            return;
        }

        long[] speeds = new long[items.length];
        for (int k = 0; k != items.length; k++) {
            speeds[k] = 0;
        }

        // get max speed
        int idx = 0;
        long max = 0L;
        for (ConfigModel2.Mirror.Item item : items) {
            // The index advances even for skipped items, which keeps speeds aligned with items.
            int k = idx++;

            if (0 >= item.score || null == item.address) {
                continue;
            }
            long speed = SpeedStatistics.speed(item.address);
            max = Math.max(max, speed);
            speeds[k] = speed;
        }

        long threshold = (long)(max * config.removable.SlowCDNPercent);
        long minspeed = config.removable.SlowCDNSpeed;

        // no available threshold configuration
        if (0L >= threshold ||
            0L >= minspeed) {
            return;
        }

        // check SlowCDN
        for (int k = items.length -1 ; k >= 0; k--) {
            ConfigModel2.Mirror.Item item = items[k];

            if (0 >= item.score || null == item.address) {
                continue;
            }

            long speed = speeds[k];
            if (0L >= speed) {
                continue;
            }

            LogUtil.i(TAG, item.address + " # " + speed + " # " + threshold + " : " + minspeed);
            if (speed < threshold &&
                    speed < minspeed) {
                LogUtil.w(TAG, "channel [" + item.address + "] speed may be lower than expected");
            }

            // should only one mirror left at most for this channel
            if (1 == cnt) {
                LogUtil.w(TAG, "channel [" + tag + "] with only" +
                        " one mirror left, low speed control will not run(2)");
                return;
            }
        }
    }

    /**
     * Returning false means the message is also passed on to the Handler's own handling.
     */
    private static class SpeedCheckCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            if (-401 == msg.what) {
                reset();
            } else if (-400 == msg.what) {
                long[] speeds = updateHistory();
                LogUtil.i(TAG, "updated speed for this period is " + Arrays.toString(speeds));

                Collection<ConfigModel2> configs = ConfigModel2.getAll();
                if (configs == null || configs.isEmpty()) {
                    // With no configs, the callback neither resets nor reschedules, so periodic
                    // checks stop until start() posts again.
                    return false;
                }

                for (ConfigModel2 config : configs) {
                    checkSpeed(config);
                }

                reset();
                // Reposts the same message after the arg1 period, which keeps the check cycle
                // running.
                Message nmsg = Message.obtain(msg.getTarget(), msg.what, msg.arg1, msg.arg2);
                Worker.getLoggerInstance().sendMessageDelayed(nmsg, nmsg.arg1);
            }
            return false;
        }
    }

    /**
     * Combined bytes and time span for one domain. Start and end begin at creation, so the span
     * always covers at least the time since then.
     */
    private static class StatisticsRecord {

        public long startTime = 0;
        public long endTime = 0;

        public long amount = 0;

        StatisticsRecord() {
            this.startTime = this.endTime = System.currentTimeMillis();
        }

        public final void update(SpeedRecord record) {
            // Adds only the bytes since the record's last cut, and widens the span back to the
            // record's effective start, which is the later of its start and its cut.
            amount += record.edSize - record.cutSize;
            startTime = Math.min(startTime, Math.max(record.cutTime, record.startTime));
            endTime = Math.max(endTime, record.endTime);
        }

        public final long speed() {
            long duration = endTime - startTime;
            if (0 >= duration) {
                return 0;
            }
            // For example, 5000000 bytes over 2000 ms give 2500000 bytes per second.
            return (1000 * amount) / duration;
        }

        /**
         * Folds in-flight records into local copies, leaving the stored totals unchanged. Records
         * with no progress yet, where endTime is not after startTime, are skipped.
         */
        public final long speed(HashSet<SpeedRecord> records) {
            if (records == null) {
                return speed();
            }
            long amount = this.amount, startTime = this.startTime, endTime = this.endTime;
            for (SpeedRecord record : records) {
                if (record.endTime <= record.startTime) {
                    continue;
                }
                startTime = Math.min(startTime, Math.max(record.startTime, record.cutTime));
                endTime = Math.max(endTime, record.endTime);
                amount += record.edSize - record.cutSize;
            }
            if (startTime >= endTime) {
                return 0;
            }
            return (1000 * amount) / (endTime - startTime);
        }

    }

    /**
     * Progress of one transfer from one domain, holding its task only weakly so the record does
     * not keep it alive.
     */
    public static class SpeedRecord {
        public String domain;
        public long cutSize;
        public long edSize;
        public long cutTime;
        public long startTime;
        public long endTime;
        public WeakReference<ItemTask> taskRef;

        public SpeedRecord(String domain, ItemTask task) {
            this.domain = domain;
            this.startTime = System.currentTimeMillis();
            this.taskRef = new WeakReference<ItemTask>(task);
        }

        /**
         * newsize is the total downloaded so far, not a delta, and the time of this call becomes
         * endTime.
         */
        public final void update(final long newsize) {
            edSize = newsize;
            endTime = System.currentTimeMillis();
        }

        /**
         * Sets a baseline so that later speeds count only bytes and time after the cut.
         */
        public final void cut() {
            cutSize = edSize;
            cutTime = System.currentTimeMillis();
        }

        /**
         * Start 0, cut at 1000 ms with 400000 bytes, then 1000000 bytes at 3000 ms gives 600000 ×
         * 1000 / 2000 = 300000 bytes per second. Before any cut, cutTime is 0 and startTime is
         * used.
         */
        public final long speed() {
            long startTime = Math.max(this.startTime, this.cutTime);
            if (this.endTime <= startTime) {
                return 0;
            }
            return (1000 * (this.edSize - this.cutSize)) / (this.endTime - startTime);
        }

    }

}
