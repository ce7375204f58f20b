/*
 * Turns a TransferResult into a Boolean result: success gives true, cancel gives false, and an
 * error gives false unless it carries a message.
 */
package com.netease.mpay.server.transfer;

import android.app.Activity;
import android.text.TextUtils;

public class ConfirmTask extends TransferTask {

    public ConfirmTask(Activity act, String accountId, String extraData) {
        super(act, accountId, extraData);
    }

    public void handleResult(TransferResult result) {
        if (result.isSuccess()) {
            setResult(true);
        } else if (result.isCancelled()) {
            setResult(false);
        } else if (result.isError()) {
            String msg = result.getErrorMessage();
            // When the error has a message, the answer waits for the user: ErrorPostRunnable shows
            // a dialog where Retry sets true and Cancel sets false.
            if (!TextUtils.isEmpty(msg)) {
                this.activity.runOnUiThread(new ErrorPostRunnable(this, msg));
            } else {
                setResult(false);
            }
        }
    }

    @Override
    public void handleInput(Object input) {
        handleResult((TransferResult) input);
    }

}
