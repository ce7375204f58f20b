package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.pay.OrderInitRequest;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.task.AccountRequiredTask;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Loads an order for its checkout. A background load (a refresh of the list shown) shows no
 * progress and no error.
 */
public class OrderInitTask extends AccountRequiredTask {
    private final String token;
    private final String orderId;
    private final boolean landscape;

    public OrderInitTask(Activity activity, String appId, String channel, String token, String orderId, boolean landscape, TaskCallback callback, boolean background) {
        super(activity, appId, channel, callback);
        this.token = token;
        this.orderId = orderId;
        this.landscape = landscape;
        if (background) {
            enableBackground();
        } else {
            enableProgress();
        }
    }

    @Override
    public OrderInit requestWithAccount(TaskContext context) throws ApiException {
        return (OrderInit) new ApiClient(activity, appId, channel).execute(new OrderInitRequest(appId, account.uid, token, orderId, landscape));
    }
}
