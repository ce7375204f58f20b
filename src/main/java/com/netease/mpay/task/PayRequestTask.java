/*
 * Creates a payment order within the required session. It sends appId, the session id, user,
 * product id, extra data, account server id and payload as a PayOrderRequest. The server's
 * PayOrderResponse goes to the TaskCallback passed to the base class. The constructor stores all
 * parameters unchanged, and only execute reads them.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.pay.PayOrderRequest;
import com.netease.mpay.server.response.PayOrderResponse;
import com.netease.mpay.task.core.Task;
import com.netease.mpay.task.core.TaskCallback;

public class PayRequestTask extends Task {

    private String user;
    private String productId;
    private String extra;
    private int accountServerId;

    private String payload;

    public PayRequestTask(Activity activity, String appId, String channel, String user, String productId,
                          String extra, int accountServerId, String payload, TaskCallback callback) {
        super(activity, appId, channel, callback);
        this.user = user;
        this.productId = productId;
        this.extra = extra;
        this.accountServerId = accountServerId;
        this.payload = payload;
        // The session is required because execute sends its id with the order.
        requireSession();
    }

    @Override
    public PayOrderResponse execute(TaskContext runContext) throws ApiException {
        ApiClient client = new ApiClient(activity, appId, channel);
        return (PayOrderResponse) client.execute(
                new PayOrderRequest(appId, runContext.getSession().id, user, productId, extra, accountServerId, payload));
    }
}
