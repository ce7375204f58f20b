package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.pay.DepositOrderRequest;
import com.netease.mpay.server.response.DepositOrderResp;
import com.netease.mpay.task.AccountRequiredTask;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Creates a deposit (top-up) order of an amount.
 */
public class DepositOrderTask extends AccountRequiredTask {
    private final String token;
    private final String amount;
    private final int entryType;
    private final String orderParams;
    private final int displayMode;

    public DepositOrderTask(Activity activity, String appId, String channel, String token, String amount, int entryType, String orderParams, int displayMode, TaskCallback callback) {
        super(activity, appId, channel, callback);
        this.token = token;
        this.amount = amount;
        this.entryType = entryType;
        this.orderParams = orderParams;
        this.displayMode = displayMode;
        enableProgress();
    }

    @Override
    public DepositOrderResp requestWithAccount(TaskContext context) throws ApiException {
        return (DepositOrderResp) new ApiClient(activity, appId, channel).execute(new DepositOrderRequest(appId, account.uid, token, amount, entryType, orderParams, displayMode));
    }
}
