package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.pay.ChannelPaymentRequest;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.server.response.PayOrderResponse;
import com.netease.mpay.task.AccountRequiredTask;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Submits an order for payment through the channel set with withChannel.
 */
public class EpayOrderTask extends AccountRequiredTask {
    private final String token;
    private final String orderId;
    private OrderInit.PayChannel payChannel = OrderInit.PayChannel.EMPTY;

    public EpayOrderTask(Activity activity, String appId, String channel, String token, String orderId, TaskCallback callback) {
        super(activity, appId, channel, callback);
        this.token = token;
        this.orderId = orderId;
        enableProgress();
    }

    public EpayOrderTask withChannel(OrderInit.PayChannel payChannel) {
        this.payChannel = payChannel != null ? payChannel : OrderInit.PayChannel.EMPTY;
        return this;
    }

    @Override
    public PayOrderResponse requestWithAccount(TaskContext context) throws ApiException {
        return (PayOrderResponse) new ApiClient(activity, appId, channel)
                .execute(new ChannelPaymentRequest(appId, account.uid, token, orderId, payChannel.id));
    }
}
