/*
 * Checks each child task of a combined download after the transfer. It picks the in-memory, list
 * or normal file checker by rammode and type, and stores each result in that child's finishState.
 * There is no main part here; any child failure makes the result MultiRangeError.
 */
package com.dev.downloader.io;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.utils.LogUtil;

public class EdgeComboFileIo extends AbstractDownFileIo {
    private static final String TAG = EdgeComboFileIo.class.getSimpleName();
    private final ItemTask ref;

    public EdgeComboFileIo(ItemTask main) {
        super(main.downFile);
        ref = main;
    }

    @Override
    public ErrorState process() {
        ErrorState state = ErrorState.Success;
        // All children are checked even after one fails, so each carries its own outcome.
        for (final ItemTask task : ref.multiChildTasks) {
            ErrorState erroState = process(task);
            task.finishState = erroState;
            if (ErrorState.Success != erroState) {
                state = erroState;
                LogUtil.w(TAG, erroState + "," + task.downFile);
            }
        }
        return ErrorState.Success != state ? ErrorState.MultiRangeError : ErrorState.Success;
    }

    private ErrorState process(ItemTask task) {
        if (task.downFile.base.rammode) {
            InternalBytesIo internalBytesIo = new InternalBytesIo(task);
            return internalBytesIo.process();
        } else if (task.downFile.isListType()) {
            ListFileIo listFileIo = new ListFileIo(task.downFile);
            return listFileIo.process();
        } else {
            NormalFileIo normalFileIo = new NormalFileIo(task.downFile);
            return normalFileIo.process();
        }
    }
}
