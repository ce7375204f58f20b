/*
 * Assigns each download file a mirror index from the configured mirror list. Patch-type groups let
 * each mirror unit distribute the files whose URL contains the unit's tag and the project id, and
 * files above the split threshold are then split. List-type groups use the single update unit
 * instead. Within a unit, unassigned files are shared out in proportion to mirror scores, largest
 * files first. A file appended later simply gets the mirror chosen by ConfigModel2.pickHighest.
 */
package com.dev.downloader.utils;

import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.ConfigModel2;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.task.GroupTask;
import com.dev.downloader.task.ItemTask;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PlMirrorDistribution4 {


    public static void distribute(final GroupTask gt) {
        final BaseModel base = gt.base;
        if (base.isPatchType()) {
            distributePatch(gt);
        } else if (base.isListType()) {
            distributeList(gt);
        }
    }

    public static void distribute4Append(final ItemTask it) {
        BaseModel base = it.downFile.base;
        final ConfigModel2 config = base.config;
        if (null == config || null == config.mirror) {
            return;
        }
        ConfigModel2.Mirror.Item[] items = null;
        if (base.isPatchType()) {
            // The loop does not stop at a match, so the last unit whose tag matches decides which
            // items are used.
            for (final ConfigModel2.Mirror.Unit unit : config.mirror.units) {
                if (contains(it.downFile.targeturl, unit.tag, config.projectid))
                    items = unit.items;
            }
        } else if (base.isListType()) {
            items = config.mirror.updateUnit.items;
        }
        if (null == items) {
            return;
        }
        final short idx = ConfigModel2.pickHighest(items);
        it.downFile.setMirrorIndex(idx);
    }

    private static void distributeList(final GroupTask gt) {
        final ConfigModel2 config = gt.base.config;
        if (null == config) {
            return;
        }
        final ConfigModel2.Mirror mirror = config.mirror;
        if (null == mirror) {
            return;
        }

        final ConfigModel2.Mirror.Item[] updateItems = mirror.updateUnit.items;
        process(gt.itemTasks, updateItems, mirror.updateUnit.tag, config.projectid);
    }

    private static void distributePatch(final GroupTask gt) {
        final ConfigModel2 config = gt.base.config;
        if (null == config) {
            return;
        }
        final ConfigModel2.Mirror mirror = config.mirror;
        if (null == mirror) {
            return;
        }

        final List<ItemTask> itemTasks = gt.itemTasks;
        for (final ConfigModel2.Mirror.Unit unit : mirror.units) {
            final ConfigModel2.Mirror.Item[] items = unit.items;
            process(itemTasks, items, unit.tag, config.projectid);
        }

        for (final ItemTask item : itemTasks) {
            final long mSize = item.downFile.size();
            if (mSize <= config.fileSplit.threshold) {
                continue;
            }
            item.split(mSize);
        }

    }

    /**
     * The filters are the tag and the project id. A file qualifies only if its URL contains every
     * filter and it has no mirror yet (index below zero), so assignments made by earlier units are
     * kept.
     */
    private static void process(final List<ItemTask> items, final ConfigModel2.Mirror.Item[] mirrorItems, final String... filters) {
        if (null == mirrorItems || 0 == mirrorItems.length) {
            return;
        }
        int total = 0;
        final LinkedList<DownFile> downFiles = new LinkedList<>();
        for (final ItemTask item : items) {
            if (!contains(item.downFile.targeturl, filters)) {
                continue;
            }
            if (item.downFile.getMirrorIndex() >= 0) {
                continue;
            }
            downFiles.add(item.downFile);
        }
        if (downFiles.isEmpty()) {
            return;
        }
        for (final ConfigModel2.Mirror.Item mi : mirrorItems) {
            total += mi.score;
        }
        // Guards the division below; with no positive score, nothing is assigned.
        if (total <= 0) {
            return;
        }
        final int arrLen = mirrorItems.length;
        final int[] cnts = new int[arrLen];
        final int numOfFiles = downFiles.size();
        for (int i = 0; i != arrLen; i++) {
            final ConfigModel2.Mirror.Item item = mirrorItems[i];
            // Integer division floors each quota. Example: 10 files with scores 50, 30, 20 give
            // quotas 5, 3, 2. The five largest files go to mirror 0, the next three to mirror 1,
            // and the remaining two to the last mirror.
            cnts[i] = numOfFiles * item.score / total;
        }
        // larger files first
        Collections.sort(downFiles, new Comparator<DownFile>() {
            @Override
            public int compare(final DownFile lhs, final DownFile rhs) {
                return rhs.size() == lhs.size() ? 0 : (rhs.size() > lhs.size() ? 1 : -1);
            }
        });
        // Mirror 0 is skipped when its quota rounds to zero. The last mirror gets no quota pass
        // and instead receives the leftovers below.
        int i = (cnts[0] > 0) ? 0 : 1;
        for (; i < arrLen - 1; i++) {
            final Iterator<DownFile> iterator = downFiles.iterator();
            while (iterator.hasNext()) {
                final DownFile next = iterator.next();
                next.setMirrorIndex((short) i);
                cnts[i]--;
                iterator.remove();
                if (cnts[i] <= 0) {
                    break;
                }
            }
        }
        // A single leftover goes to mirror 0 rather than the last mirror. For example, 3 files
        // with equal scores give quotas 1, 1, 1: mirrors 0 and 1 take one file each and the third
        // goes to mirror 0.
        final boolean singleLast = (1 == downFiles.size());
        for (final DownFile file : downFiles) {
            if (file.getMirrorIndex() < 0) {
                file.setMirrorIndex((short) (singleLast ? 0 : arrLen - 1));
            }
        }
        downFiles.clear();
    }


    /**
     * Every filter must appear in the URL; an empty filter list matches any URL.
     */
    private static boolean contains(final String url, final String... filters) {
        for (String filter : filters) {
            if (!url.contains(filter)) {
                return false;
            }
        }
        return true;
    }

}
