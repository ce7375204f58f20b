package com.netease.mpay.pay.listener;

import com.netease.mpay.pay.activity.PayActivityBase;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.task.core.TaskCallback;

/**
 * What a channel's detail fragment of the style-2 checkstand asks of its activity: pay with a
 * channel, handle a task error with a retry, show a short message.
 */
public interface PayChannelListener2 {
    void onPayChannel(OrderInit.PayChannel channel);

    void onTaskError(TaskCallback.TaskError error, String message, boolean retryDialog, PayActivityBase.RetryCallback retryCallback);

    void toast(String message);
}
