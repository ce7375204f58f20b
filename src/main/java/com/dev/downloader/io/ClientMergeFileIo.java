/*
 * Checks the stored results of a multi-range group after the transfer: the main task first, then
 * each child. Each part goes through the checker that matches its storage (memory, list or normal
 * file). Any failure makes the whole group report MultiRangeError, while each child keeps its own
 * outcome in finishState.
 */
package com.dev.downloader.io;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.utils.LogUtil;

public class ClientMergeFileIo extends AbstractDownFileIo {
    private static final String TAG = ClientMergeFileIo.class.getSimpleName();
    private final ItemTask ref;

    public ClientMergeFileIo(ItemTask main) {
        super(main.downFile);
        ref = main;
    }

    @Override
    public ErrorState process() {
        ErrorState state = ErrorState.Success;
        {
            ErrorState mainState = process(ref);
            if (ErrorState.Success != mainState) {
                state = mainState;
                LogUtil.w(TAG, mainState + "," + ref.downFile);
                // A failed main part has its tmp file removed; its finishState is not set here.
                ref.downFile.tryDeleteTmp();
            }
        }
        // 处理子分片
        for (final ItemTask task : ref.multiChildTasks) {
            // Every child is checked even after an earlier failure. For example, one child with
            // HashError makes the group return MultiRangeError while that child holds HashError.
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
        // rammode is tested before the list type, so an in-memory list file is checked as bytes.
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
