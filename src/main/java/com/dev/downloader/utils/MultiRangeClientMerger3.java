/*
 * Merges nearby byte ranges of the same URL into one ranged request for patch downloads. process
 * keeps unfinished first/last items below the size limit, groups them by exact targeturl, and
 * sorts each group by start offset. A first pass walks each sorted list with a byte budget and a
 * maximum gap, marking items Parent, Child or None. A second pass attaches each Parent's children
 * and its combined range string. Finally, each Parent in gt.itemTasks is wrapped in a
 * ClientMergeItemTask, while its children stay in the list.
 */
package com.dev.downloader.utils;

import com.dev.downloader.constant.MultiRangeState;
import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.ConfigModel2;
import com.dev.downloader.task.ClientMergeItemTask;
import com.dev.downloader.task.GroupTask;
import com.dev.downloader.task.ItemTask;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class MultiRangeClientMerger3 {

    /**
     * mergemax is clipped to one below a positive file split threshold. For example, mergemax
     * 1048576 with threshold 1048576 becomes 1048575, so a merged item stays under the split size.
     */
    private static int getSizeLimit(GroupTask gt) {
        int mergeMax = gt.base.mergemax;
        ConfigModel2 config = gt.base.config;
        if (config != null && config.fileSplit != null) {
            if (0L < config.fileSplit.threshold && mergeMax >= config.fileSplit.threshold) {
                LogUtil.w("MultiRangeClientMerger3", "mergemax("+ mergeMax +") should not larger than file split threshold");
                mergeMax = (int)(config.fileSplit.threshold - 1L);
            }
        }
        return mergeMax;
    }
    private static int getDistance(GroupTask gt) {
        return gt.base.mergespace;
    }

    public static void process(GroupTask gt) {
        BaseModel base = gt.base;
        // Applies only to patch downloads outside ram mode with merge mode on.
        if (!base.isPatchType() || base.rammode || !base.mergemode) {
            return;
        }
        int MaxChLimit = MultiRangeClientMerger3.getSizeLimit(gt);      // 合并后的子任务大小上限
        int distance = MultiRangeClientMerger3.getDistance(gt);         // 子任务之间的最大间距
        List<ItemTask> originTasks = gt.itemTasks;
        List<ItemTask> reducedTasks = new LinkedList<>();

        // 筛选出合并项目
        for (ItemTask task: originTasks) {
            // Only ranged first/last items qualify. Skipped are non-renew items with a positive
            // fmFileLength, items at or over the limit, finished items, and items that already
            // hold a tasks list.
            if (!task.downFile.isFirstLastType()) {
                continue;
            }
            if (!task.downFile.isRenew() && task.downFile.fmFileLength() > 0) {
                continue;
            }
            if (task.downFile.size() >= MaxChLimit) {
                continue;
            }
            if (task.downFile.dlFinished()) {
                continue;
            }
            if (task.tasks != null) {
                continue;
            }
            reducedTasks.add(task);
        }

        Map<String, List<ItemTask>> pathTasks = new HashMap<>();
        Comparator<ItemTask> comparator = new Comparator<ItemTask>() {
            @Override
            public int compare(ItemTask o1, ItemTask o2) {
                // Orders by first using explicit comparisons, which avoids overflow from
                // subtracting long offsets.
                return o1.downFile.first == o2.downFile.first ? 0 : o1.downFile.first > o2.downFile.first ? 1 : -1;
            }
        };
        // 按url库分类
        for (ItemTask task: reducedTasks) {
            List<ItemTask> list = pathTasks.get(task.downFile.targeturl);
            if (null == list) {
                list = new LinkedList<>();
                pathTasks.put(task.downFile.targeturl, list);
            }
            list.add(task);
        }
        // 在各个url库中, 再按起始位置从小到大排列
        for (List<ItemTask> list: pathTasks.values()) {
            if (1 >= list.size()) {
                continue;
            }
            Collections.sort(list, comparator);
        }

        long totalSize;
        boolean isParent;
        long remainSize;
        long lastChildAddrEnd;
        // 对各个url库,进行合并
        for (List<ItemTask> list: pathTasks.values()) {
            if (1 >= list.size()) {
                continue;
            }
            ItemTask prev = null;
            remainSize = 0;
            lastChildAddrEnd = 0;
            for (ItemTask task: list) {
                totalSize = task.downFile.size();
                // An item joins the current run as a Child only if all of these hold: it fits the
                // remaining positive budget, and its start is at or after the previous item's last
                // and no more than distance bytes beyond it. With previous last 1000 and distance
                // 512, starts from 1000 to 1512 join, while 999 or 1513 open a new Parent.
                if (totalSize <= remainSize && 0 < remainSize && (task.downFile.first - lastChildAddrEnd) <= distance && task.downFile.first >= lastChildAddrEnd) {
                    isParent = false;
                }
                else {
                    isParent = true;
                    // A Parent that gathered no children reverts to None before the new run
                    // begins.
                    if (null != prev
                            && MultiRangeState.Parent == prev.multiRangeState) {
                        prev.multiRangeState = MultiRangeState.None;
                    }
                    remainSize = MaxChLimit;
                }
                task.multiRangeState = isParent ? MultiRangeState.Parent: MultiRangeState.Child;
                // The opening item's size is charged against the fresh budget too.
                remainSize -= totalSize;
                lastChildAddrEnd = task.downFile.last;
                prev = task;
            }
            // The final item is closed the same way. prev is set here because the list holds at
            // least two items.
            if (MultiRangeState.Parent == prev.multiRangeState) {
                prev.multiRangeState = MultiRangeState.None;
            }

            List<ItemTask> childTasks = new LinkedList<>();
            prev = null;
            ItemTask last = null;
            for (ItemTask task: list) {
                if (MultiRangeState.Parent == task.multiRangeState) {
                    if (null != prev && childTasks.size() > 0) {
                        prev.multiChildTasks = childTasks.toArray(new ItemTask[0]);
                        // The range runs from the Parent's first to the last child's last minus
                        // one: first 0 with a final last of 4096 gives 0-4095.
                        prev.multiRange = prev.downFile.first + "-" + (last.downFile.last - 1);
                    }
                    if (null != last && childTasks.isEmpty()) {
                        // Meeting a Parent with no children gathered since the previous Parent,
                        // once any child has been seen, throws IllegalStateException.
                        throw new IllegalStateException("children is empty");
                    }
                    childTasks.clear();
                    childTasks = new LinkedList<>();
                    prev = task;
                } else if (MultiRangeState.Child == task.multiRangeState){
                    childTasks.add(task);
                    last = task;
                }
            }
            if (null!= prev && childTasks.size() > 0) {
                prev.multiChildTasks = childTasks.toArray(new ItemTask[0]);
                prev.multiRange = prev.downFile.first + "-" + (last.downFile.last - 1);
            }
        }
        // Only Parents are wrapped. Their children remain in gt.itemTasks and are also reachable
        // through multiChildTasks.
        ListIterator<ItemTask> iterator = originTasks.listIterator();
        while (iterator.hasNext()) {
            ItemTask data = iterator.next();
            if (MultiRangeState.Parent == data.multiRangeState) {
                iterator.set(new ClientMergeItemTask(data));
            }
        }
    }
}
