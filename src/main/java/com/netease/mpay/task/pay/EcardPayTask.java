package com.netease.mpay.task.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.pay.EcardPaymentRequest;
import com.netease.mpay.server.response.PayQueryResponse;
import com.netease.mpay.task.AccountRequiredTask;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Pays an order from the ecard with the player's pay token. Without a token there is nothing to
 * pay with here: onConfirmed, and the payment goes on on the ecard screen.
 */
public class EcardPayTask extends AccountRequiredTask {
    private final String payToken;
    private final String orderId;

    public interface Callback extends TaskCallback<PayQueryResponse> {
        void onConfirmed();

        void onEpayResponse(PayQueryResponse response);

        @Override
        default void onSuccess(PayQueryResponse response) {
            onEpayResponse(response);
        }
    }

    public EcardPayTask(Activity activity, String appId, String channel, String payToken, String orderId,
                        Callback callback) {
        super(activity, appId, channel, callback);
        this.payToken = payToken;
        this.orderId = orderId;
        enableProgress();
    }

    @Override
    public void execute() {
        if (TextUtils.isEmpty(payToken)) {
            ((Callback) callback).onConfirmed();
        } else {
            super.execute();
        }
    }

    @Override
    public PayQueryResponse requestWithAccount(TaskContext context) throws ApiException {
        return (PayQueryResponse) new ApiClient(activity, appId, channel)
                .execute(new EcardPaymentRequest(appId, account.uid, payToken, orderId));
    }
}
