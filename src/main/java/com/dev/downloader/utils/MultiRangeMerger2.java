/*
 * Groups small, not-yet-started first/last-range downloads of one group task into multi-range
 * requests. Candidates are bucketed by target URL and sorted by start offset. A greedy pass then
 * marks each one Parent or Child, so that every group stays within the merge size limit and at
 * most CNT_LIMIT items. Parents then collect the Child items that follow them, along with a range
 * string. Finally each parent in the task list is replaced by a MultiRangeItemTask wrapper, while
 * children stay in the list marked Child.
 */
package com.dev.downloader.utils;

import com.dev.downloader.constant.MultiRangeState;
import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.ConfigModel2;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.task.GroupTask;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.task.MultiRangeItemTask;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class MultiRangeMerger2 {

    /**
     * Caps a merged group at 1000 items, parent included. The parent sets idx to this value and
     * each item decrements it.
     */
    private static final short CNT_LIMIT = 1000;


    /**
     * The merge byte limit does two jobs: it excludes large files from merging and bounds the
     * summed range lengths of each group.
     */
    private static int getSizeLimit(final GroupTask task) {
        return task.base.mergemax;
    }

    public static void process(final GroupTask task) {
        final BaseModel base = task.base;
        if (base.isOtherType() || base.rammode || !base.mergemode) {
            return;
        }
        final ConfigModel2 config = base.config;
        if (null == config || null == config.multiRange || !config.multiRange.enable) {
            LogUtil.i("MultiRangeMerger2", "config multi-range disabled");
            return;
        }
        final int sizeLimit = getSizeLimit(task);
        final List<ItemTask> itemTasks = task.itemTasks;
        final List<ItemTask> arr1 = new LinkedList<>();
        for (final ItemTask itemTask : itemTasks) {
            final DownFile downFile = itemTask.downFile;
            //只合并首尾部下载的
            if (!downFile.isFirstLastType()) {
                continue;
            }
            //不合并已经下载部分的
            final long fmLen = downFile.fmFileLength();
            // A file that already has stored data is still a candidate when it is marked for
            // renewal.
            if (fmLen > 0 && !downFile.isRenew()) {
                continue;
            }
            //不合并文件大小>=sizeLimit的
            if (downFile.size() >= sizeLimit) {
                continue;
            }
            arr1.add(itemTask);
        }

        final Map<String, List<ItemTask>> arrs = new HashMap<>();
        // Orders items by ascending start offset, so each group covers its ranges in file order.
        final Comparator<ItemTask> comparator = new Comparator<ItemTask>() {
            @Override
            public int compare(final ItemTask lhs, final ItemTask rhs) {
                return lhs.downFile.first == rhs.downFile.first ? 0 : (lhs.downFile.first > rhs.downFile.first ? 1 : -1);
            }
        };
        // Buckets by target URL, because only ranges of the same URL can share one request.
        for (final ItemTask next : arr1) {
            final String url = next.downFile.targeturl;
            List<ItemTask> arr = arrs.get(url);
            if (null == arr) {
                arr = new LinkedList<>();
                arrs.put(url, arr);
            }
            arr.add(next);
        }
        for (List<ItemTask> arr : arrs.values()) {
            Collections.sort(arr, comparator);
        }

        for (List<ItemTask> arr : arrs.values()) {
            if (1 >= arr.size()) {
                continue;
            }
            ItemTask lastItemTask = null;
            int offset = 0;
            short idx = 0;
            for (final ItemTask next2 : arr) {
                final DownFile downFile = next2.downFile;
                // Items with a negative end are skipped and keep whatever state they already had.
                if (downFile.last < 0) {
                    continue;
                }
                final long realSize = downFile.last - downFile.first;
                // A new group starts on the first item, when this range no longer fits the bytes
                // left in the group, or when the count budget is used up. Example with sizeLimit
                // 1000 and lengths 400, 300, 500, 200: 400 is a Parent (600 left), 300 is a Child
                // (300 left), 500 exceeds 300 so it becomes a Parent (500 left), and 200 is a
                // Child.
                boolean forceWriteParent = realSize > offset || idx <= 0;
                if (forceWriteParent) {
                    // The previous group held only its parent, so that item is demoted to None
                    // rather than being wrapped with no children.
                    if (lastItemTask != null && MultiRangeState.Parent == lastItemTask.multiRangeState) {
                        //reset as none
                        lastItemTask.multiRangeState = MultiRangeState.None;
                    }
                    idx = CNT_LIMIT;
                    offset = sizeLimit;
                }
                next2.multiRangeState = (forceWriteParent ? MultiRangeState.Parent : MultiRangeState.Child);
                offset -= realSize;
                idx--;
                lastItemTask = next2;
            }
            // Applies the same demotion to a lone parent at the end of the list.
            if (lastItemTask != null && MultiRangeState.Parent == lastItemTask.multiRangeState) {
                lastItemTask.multiRangeState = MultiRangeState.None;
            }
            List<ItemTask> arr2 = new LinkedList<>();
            ItemTask pa = null;
            // Second pass: walks in offset order, gathering the Child items that follow each
            // Parent up to the next Parent.
            for (final ItemTask next2 : arr) {
                if (MultiRangeState.Parent == next2.multiRangeState) {
                    // Closes the previous group. A parent with children receives them and its
                    // range string; a parent without children is demoted.
                    if (null != pa) {
                        if (arr2.size() > 0) {
                            pa.multiChildTasks = arr2.toArray(new ItemTask[0]);
                            pa.multiRange = getRange(pa);
                        } else {
                            pa.multiRangeState = MultiRangeState.None;
                        }
                    }
                    arr2.clear();
                    arr2 = new LinkedList<>();
                    pa = next2;
                    continue;
                }
                if (MultiRangeState.Child == next2.multiRangeState) {
                    arr2.add(next2);
                    continue;
                }
            }
            // Closes the final group the same way.
            if (null != pa) {
                if (arr2.size() > 0) {
                    pa.multiChildTasks = arr2.toArray(new ItemTask[0]);
                    pa.multiRange = getRange(pa);
                } else {
                    pa.multiRangeState = MultiRangeState.None;
                }
            }
        }

        // ListIterator.set swaps each parent in place, keeping the order and size of the task
        // list.
        final ListIterator<ItemTask> it = itemTasks.listIterator();
        while (it.hasNext()) {
            final ItemTask next3 = it.next();
            if (MultiRangeState.Parent == next3.multiRangeState) {
                it.set(new MultiRangeItemTask(next3));
            }
        }
    }

    /**
     * Lists the parent's range first, then each child's, with end offsets made inclusive because
     * last is exclusive. For example, a parent 0..100 and a child 100..250 give "0-99, 100-249".
     */
    private static String getRange(final ItemTask item) {
        final StringBuilder builder = new StringBuilder();
        final DownFile downFile = item.downFile;
        builder.append(downFile.first).append("-").append(downFile.last - 1);
        for (final ItemTask items : item.multiChildTasks) {
            final DownFile downFile2 = items.downFile;
            builder.append(", ").append(downFile2.first).append("-").append(downFile2.last - 1);
        }
        return builder.toString();
    }
}
