/*
 * Packs small patch items that share a URL prefix into combined edgecombo requests, so several
 * files are fetched through one URL. process first filters eligible items from the GroupTask. It
 * then buckets them by the prefix up to the first path slash after the scheme and sorts each
 * bucket by simpleHashCode. Next it greedily fills groups bounded by a byte budget, an item count
 * and a URL length. Each group of two or more goes to markGroup, which wraps the group's first
 * item in an EdgeComboItemTask, and that wrapper replaces the item in gt.itemTasks. The static cnt
 * and totals only feed the closing log line and are reset on each call.
 */
package com.dev.downloader.utils;

import com.dev.downloader.constant.MultiRangeState;
import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.task.EdgeComboItemTask;
import com.dev.downloader.task.GroupTask;
import com.dev.downloader.task.ItemTask;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class EdgeComboMerger {
    private static final String STUPID_PATTERN = "://";

    private static final String TAG = EdgeComboMerger.class.getSimpleName();
    /**
     * Upper bound on the combined URL's characters. A suffix that would push the builder past it
     * starts a new group.
     */
    private static final int MAX_URL_LENGTH = 4 * 1024;                 // 4k
    private static final int MAX_SIZE_LIMIT = 4 * 1024 * 1024;          // 4M
    /**
     * Byte budget per group: mergemax, capped at 4 * 1024 * 1024 = 4194304.
     */
    private static int getSizeLimit(GroupTask gt) {
        return Math.min(gt.base.mergemax, MAX_SIZE_LIMIT);
    }
    private static int getCntLimit(GroupTask gt) {
        return gt.base.mergefile;
    }

    private static int cnt = 0;
    private static long totals = 0;
    public static void process(GroupTask gt) {
        BaseModel base = gt.base;
        // Runs only for patch downloads outside ram mode, with merge mode on and a positive
        // mergefile; otherwise gt is untouched.
        if (!base.isPatchType() || base.rammode || !base.mergemode || !(base.mergefile > 0)) {
            return;
        }
        cnt = 0;
        totals = 0;
        int MaxChLimit = getSizeLimit(gt);      // 最多聚合m兆以内的数据
        int MaxNfLimit = getCntLimit(gt);       // 最多聚合n个子请求
        List<ItemTask> originTasks = gt.itemTasks;
        List<ItemTask> reducedTasks = new LinkedList<>();

        // 筛选出合并项目
        for (ItemTask task: originTasks) {
            long fileLength = task.downFile.size();
            // Skips ranged first/last items, and also non-renew items whose fmFileLength is
            // already positive. Because && binds tighter than ||, those last two tests form one
            // pair.
            if (task.downFile.isFirstLastType() || !task.downFile.isRenew() && task.downFile.fmFileLength() > 0) {
                continue;
            }
            // Items at or above the byte budget, and items of zero or negative size, cannot be
            // packed and keep their original task.
            if (fileLength >= MaxChLimit || fileLength <= 0) {
                continue;
            }
            reducedTasks.add(task);
        }
        if (reducedTasks.isEmpty()) {
            LogUtil.w(TAG, "no valid item for edge combo mode");
            return;
        }

        Map<String, List<ItemTask>> pathTasks = new HashMap<>();
        Comparator<ItemTask> comparator = new Comparator<ItemTask>() {
            @Override
            public int compare(ItemTask o1, ItemTask o2) {
                int h1 = o1.downFile.simpleHashCode();
                int h2 = o2.downFile.simpleHashCode();
                // Explicit comparisons rather than subtraction, so widely separated hash values
                // cannot overflow the sign.
                return h1 < h2 ? -1 : h1 == h2 ? 0 : 1;
            }
        };
        // 按url库分类
        for (ItemTask task: reducedTasks) {
            String host = stupidGetHost(task.downFile.targeturl);
            List<ItemTask> list = pathTasks.get(host);
            if (null == list) {
                list = new LinkedList<>();
                pathTasks.put(host, list);
            }
            list.add(task);
        }
        // 在各个url库中, 再按simpleHashCode从小到大排列
        for (List<ItemTask> list: pathTasks.values()) {
            if (1 >= list.size()) {
                continue;
            }
            Collections.sort(list, comparator);
        }

        HashMap<ItemTask, EdgeComboItemTask> itemTasks = new HashMap<>();
        boolean isParent;
        int remainCnt = 0;
        long remainSize = 0;
        long totalSize;
        List<ItemTask> tasks = null;
        StringBuilder urlSB = null;
        // 对各个url库,进行合并
        for (Map.Entry<String, List<ItemTask>> cardEntry: pathTasks.entrySet()) {
            String path = cardEntry.getKey();
            List<ItemTask> list = cardEntry.getValue();
            if (1 >= list.size()) {
                continue;
            }
            remainSize = 0;
            remainCnt = 0;
            tasks = null;
            urlSB = null;
            for (ItemTask task: list) {
                totalSize = task.downFile.size();
                // The suffix is targeturl with every occurrence of the prefix removed; only that
                // remainder is appended to the combo URL.
                String suffix = task.downFile.targeturl.replace(path, "");
                // A new group starts when the item does not fit strictly below the remaining
                // bytes, or when the count budget is spent. With a 4194304 budget and 3145728
                // used, a 1048576 item gives 1048576 >= 1048576, so it opens a new group.
                if (totalSize >= remainSize || remainCnt <= 0) {
                    isParent = true;
                    if (null != tasks) {
                        // Closing the previous group: a lone item reverts to None, and a larger
                        // group is registered with its bytes used, that is MaxChLimit minus what
                        // remains.
                        if (1 == tasks.size()) {
                            tasks.get(0).multiRangeState = MultiRangeState.None;
                        } else {
                            markGroup(tasks, urlSB.toString(), MaxChLimit - remainSize, itemTasks);
                        }
                    }
                    tasks = new LinkedList<>();
                    remainCnt = getCntLimit(gt);
                    remainSize = MaxChLimit;
                    urlSB = new StringBuilder();
                    urlSB.append(path);
                    urlSB.append("edgecombo?");
                }
                else if (urlSB.length() + suffix.length() <= MAX_URL_LENGTH) {
                    isParent = false;
                } else {
                    isParent = true;
                    if (null != tasks) {
                        if (1 == tasks.size()) {
                            tasks.get(0).multiRangeState = MultiRangeState.None;
                        } else {
                            markGroup(tasks, urlSB.toString(), MaxChLimit - remainSize, itemTasks);
                        }
                    }
                    tasks = new LinkedList<>();
                    remainCnt = getCntLimit(gt);
                    remainSize = MaxChLimit;
                    urlSB = new StringBuilder();
                    urlSB.append(path);
                    urlSB.append("edgecombo?");
                }
                task.multiRangeState = isParent ? MultiRangeState.Parent: MultiRangeState.Child;
                // Both budgets are charged for every item, including the one that opened the
                // group.
                remainSize -= totalSize;
                --remainCnt;
                urlSB.append(isParent ? "": "&");
                urlSB.append(suffix);
                tasks.add(task);
            }
            // The last open group of the prefix is closed after the loop; tasks is set here
            // because the list holds at least two items.
            if (1 == tasks.size()) {
                tasks.get(0).multiRangeState = MultiRangeState.None;
            } else {
                markGroup(tasks, urlSB.toString(), MaxChLimit - remainSize, itemTasks);
            }
        }

        // itemTasks is keyed by each group's first item only, so other members stay in
        // gt.itemTasks at their positions.
        ListIterator<ItemTask> iterator = originTasks.listIterator();
        while (iterator.hasNext()) {
            ItemTask data = iterator.next();
            EdgeComboItemTask tmp = itemTasks.get(data);
            if (tmp != null) {
                iterator.set(tmp);
            }
        }
        LogUtil.e(TAG, cnt + ", " + totals + ", " + (cnt == 0 ? 0 : totals / cnt));
    }

    /**
     * Groups with fewer than two items are ignored. The combined DownFile is placed in the first
     * item's directory and named by the hex hashCode of the combo URL. Its declared size is the
     * group's byte total.
     */
    private static void markGroup(List<ItemTask> tasks, String baseUrl, long totalSize, HashMap<ItemTask, EdgeComboItemTask> itemTasks) {
        if (null == tasks || 2 > tasks.size()) {
            return;
        }
        ++cnt;
        totals += totalSize;
        ItemTask parent = tasks.get(0);
        parent.multiRangeState = MultiRangeState.Child;
        DownFile base = parent.downFile;
        File file = new File(base.filepath);
        File dir = file.getParentFile();
        String baseFile = Integer.toHexString(baseUrl.hashCode());
        baseFile = new File(dir, baseFile).getPath();
        DownFile parentDlf = DownFile.newInstance(base.base, baseUrl, "-1", "-1", "" + totalSize, "NotMD5", baseFile);
        parentDlf.targeturl = baseUrl;
        EdgeComboItemTask newParent = new EdgeComboItemTask(parent, parentDlf, tasks.toArray(new ItemTask[0]));
        itemTasks.put(parent, newParent);
    }

    private static String stupidGetHost(String url) {
        int i = url.indexOf(STUPID_PATTERN);
        if (0 > i) {
            return url;
        }
        i = url.indexOf("/", i + STUPID_PATTERN.length() + 1);
        if (0 > i) {
            return url;
        }
        return url.substring(0, i + 1);
    }

    // Interleave items taken from both ends of the list
    private static void process(List<ItemTask> data) {
        // Reorders data in place: A,B,C,D,E becomes A,E,B,D,C. The loop stops at the original
        // size, so the two iterators never take the same element twice.
        List<ItemTask> processData = new LinkedList<>(data);
        data.clear();
        // positive and reverse order parts
        ListIterator<ItemTask> forward = processData.listIterator();
        ListIterator<ItemTask> backward = processData.listIterator(processData.size());

        while (data.size() < processData.size()) {
            if ((data.size() & 0x01) == 0x00) {
                data.add(forward.next());
            } else {
                data.add(backward.previous());
            }
        }
        processData.clear();
    }
}
