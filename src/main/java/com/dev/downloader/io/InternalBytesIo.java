/*
 * Verifies a task's in-memory download. The byte block must exist and match the file size. Its
 * digest, computed with the implementation chosen by base.chf, must then match the file's hash,
 * unless the file's hash check passes for the literal "NotMD5".
 */
package com.dev.downloader.io;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.hash.HashBytesFactory;
import com.dev.downloader.task.ItemTask;

public class InternalBytesIo extends AbstractDownFileIo {
    private final ItemTask task;

    public InternalBytesIo(ItemTask itemTask) {
        super(itemTask.downFile);
        task = itemTask;
    }

    @Override
    public ErrorState process() {
        ErrorState process = ErrorState.Success;
        byte[] bytes = task.bytes;

        long size = downFile.size();
        // A size of zero or less skips the length comparison, but a null block still fails.
        if (null == bytes || (bytes.length != size && 0 < size)) {
            process = ErrorState.SizeError;
        }
        if (ErrorState.Success == process
                && !(downFile.isHashEquals("NotMD5") || downFile.isHashEquals(bytesMd5(bytes)))) {
            process = ErrorState.HashError;
        }
        return process;
    }

    private String bytesMd5(byte[] bytes) {
        return HashBytesFactory.createImpl(downFile.base.chf).getResult(bytes);
    }
}
