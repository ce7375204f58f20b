package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.server.response.SignMethodsResp;
import com.netease.mpay.server.response.SignStatusResp;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.core.TaskResult;

/**
 * Opens the sign page of an order: fetches the order with its sign status and the sign methods,
 * then reports the methods and the status, each with the order. A failure reports what was
 * fetched, so a retry can pass it back in.
 */
public abstract class SignPayInitTask extends SignMethodsQueryTask {

    public SignPayInitTask(Activity activity, String appId, String channel, String orderId,
                           SignStatusResp signStatusResp, SignMethodsResp signMethodsResp) {
        super(activity, appId, channel, orderId, signStatusResp, signMethodsResp, null);
        enableProgress();
        withoutErrorToast();
    }

    public abstract void onFailure(SignStatusResp queryResp, SignMethodsResp signMethodsResp,
                                   TaskCallback.TaskError error, String errorMessage);

    public abstract void onSignStatus(SignStatusResp.Status result, OrderInit orderInitResp);

    public abstract void onSignMethods(SignMethodsResp response, OrderInit orderInitResp);

    @Override
    public void onResult(TaskResult taskResult, TaskCallback taskCallback) {
        Result result = getResult();
        if (!taskResult.success) {
            onFailure(result.signStatusResp, result.signMethodsResp, taskResult.error, taskResult.message);
            return;
        }
        OrderInit order = result.signStatusResp.order;
        onSignMethods(result.signMethodsResp, order);
        onSignStatus(result.signStatusResp.status, order);
    }
}
