package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.pay.signpay.SignMethodsRequest;
import com.netease.mpay.server.request.pay.signpay.SignStatusRequest;
import com.netease.mpay.server.response.SignMethodsResp;
import com.netease.mpay.server.response.SignStatusResp;
import com.netease.mpay.task.AccountRequiredTask;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Fetches whether an order's auto-renewal is signed (with the order) and the ways to sign it. A
 * part given to the constructor is not fetched again; what was fetched before a failure stays in
 * getResult().
 */
public class SignMethodsQueryTask extends AccountRequiredTask {
    protected final String orderId;
    private final Result result = new Result();

    /** The sign status (with the order) and the sign methods; a part not fetched yet is null. */
    public static class Result {
        public SignStatusResp signStatusResp;
        public SignMethodsResp signMethodsResp;
    }

    public SignMethodsQueryTask(Activity activity, String appId, String channel, String orderId,
                                SignStatusResp signStatusResp, SignMethodsResp signMethodsResp, TaskCallback callback) {
        super(activity, appId, channel, callback);
        this.orderId = orderId;
        result.signStatusResp = signStatusResp;
        result.signMethodsResp = signMethodsResp;
    }

    public Result getResult() {
        return result;
    }

    @Override
    public Result requestWithAccount(TaskContext context) throws ApiException {
        ApiClient client = new ApiClient(activity, appId, channel);
        String deviceId = context.getSession().id;
        if (result.signStatusResp == null) {
            result.signStatusResp = (SignStatusResp) client.execute(new SignStatusRequest(appId, orderId, deviceId, account.token));
        }
        if (result.signMethodsResp == null) {
            result.signMethodsResp = (SignMethodsResp) client.execute(new SignMethodsRequest(appId, orderId, deviceId, account.token));
        }
        return result;
    }
}
