/*
 * Checks a finished multi-range download, first the main task and then each child task.
 * Memory-mode items go through InternalBytesIo, list-type files through ListFileIo and other files
 * through NormalFileIo. Each child's own result is stored in its finishState. Any failure is
 * logged, and then the combined result becomes MultiRangeError.
 */
package com.dev.downloader.io;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.utils.LogUtil;

public class MultiRangeFileIo extends AbstractDownFileIo {

    private static final String TAG = "MultiRangeFileIo";
    private final ItemTask ref;

    public MultiRangeFileIo(ItemTask ref) {
        super(ref.downFile);
        this.ref = ref;
    }

    @Override
    public ErrorState process() {

        ErrorState result = ErrorState.Success;
        ErrorState temp = process(ref);

        /**
         * ref process()
         */

        if (ErrorState.Success != temp) {
            LogUtil.w(TAG, temp + "," + ref.downFile);
            result = temp;
        }

        /**
         * child process
         */

        for (ItemTask itemTask : ref.multiChildTasks) {
            temp = process(itemTask);
            itemTask.finishState = temp;
            if (ErrorState.Success != temp) {
                LogUtil.w(TAG, temp + "," + itemTask.downFile);
                result = temp;
            }
        }

        // Only the last failing state is kept in result, but callers see MultiRangeError either
        // way.
        return ErrorState.Success != result ? ErrorState.MultiRangeError : result;
    }

    private ErrorState process(ItemTask itemTask) {
        final ErrorState result;
        if (itemTask.downFile.base.rammode)
            result = new InternalBytesIo(itemTask).process();
        else
            result = itemTask.downFile.isListType()
                    ? new ListFileIo(itemTask.downFile).process()
                    : new NormalFileIo(itemTask.downFile).process();
        return result;
    }


}
