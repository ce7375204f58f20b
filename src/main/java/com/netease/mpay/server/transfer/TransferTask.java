/*
 * Base for steps that run asynchronously but are consumed synchronously. execute hands the input
 * to handleInput, then blocks on a BlockingResult until a subclass calls setResult from its
 * callback.
 */
package com.netease.mpay.server.transfer;

import android.app.Activity;

import com.netease.mpay.server.ApiException;
import com.netease.mpay.widget.BlockingResult;

public abstract class TransferTask {

    protected Activity activity;
    protected String accountId;
    protected String extraData;
    private BlockingResult resultHolder;

    public TransferTask(Activity act, String accountId, String extraData) {
        this.activity = act;
        this.accountId = accountId;
        this.extraData = extraData;
        resultHolder = new BlockingResult();
    }

    public Object execute(Object input) throws ApiException.MessageException {
        // Null input and a null result both raise MessageException. A subclass can therefore
        // signal failure by setting null, as WebLinkTask does when its page closes without data.
        if (input == null) {
            throw new ApiException.MessageException();
        }
        handleInput(input);

        this.resultHolder.await();
        Object result = resultHolder.get();
        if (result == null) {
            throw new ApiException.MessageException();
        }
        return result;
    }

    public void setResult(Object result) {
        resultHolder.set(result);
    }

    public Object getResult() {
        return resultHolder.get();
    }

    public abstract void handleInput(Object input);

}
