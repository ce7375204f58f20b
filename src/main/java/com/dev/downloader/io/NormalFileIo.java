package com.dev.downloader.io;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.model.DownFile;

public class NormalFileIo extends AbstractDownFileIo {

    public NormalFileIo(DownFile ref) {
        super(ref);
    }

    /**
     * Size is checked first, and the hash is compared only when the size matches. Any failure
     * deletes the temp file.
     */
    @Override
    public ErrorState process() {

        ErrorState result = ErrorState.Success;

        /*
         * size
         */

        if (!downFile.isDlSizeEqual())
            result = ErrorState.SizeError;

        /*
         * hash
         *
         * [1] skip the hash check when the file carries the "NotMD5" marker
         * [2] otherwise compare with the hash of the downloaded file
         * [3] on failure delete the temp file
         */

        if (ErrorState.Success == result
                && !downFile.isHashEquals("NotMD5")) {
            if (!downFile.isHashEquals(downFile.localDlHash()))
                result = ErrorState.HashError;
        }

        if (ErrorState.Success != result)
            downFile.tryDeleteTmp();

        return result;
    }

}
