/*
 * Handles the result of an order status query. A successful response goes to
 * EpayPayProcessor.passwdFreePay, whose outcome reaches the PayCallback through
 * QueryResultListener. Errors go to handleTaskError with a QueryRetryCallback that repeats the
 * query for the same order id.
 */
package com.netease.mpay.pay.activity;

import com.netease.mpay.pay.EpayPayProcessor;
import com.netease.mpay.server.response.EpayQueryResponse;
import com.netease.mpay.task.core.TaskCallback;

class QueryOrderCallback implements TaskCallback{
	final PayActivityBase outer;
	final PayActivityBase.PayCallback callback;
	final String orderId;

    public QueryOrderCallback(PayActivityBase outer, PayActivityBase.PayCallback callback, String orderId) {
        this.outer = outer;
        this.callback = callback;
        this.orderId = orderId;
    }

    public void onQueryResponse(EpayQueryResponse response) {

		EpayPayProcessor processor = new EpayPayProcessor(outer.activity, new QueryResultListener(this));
		processor.passwdFreePay(response);
	}

	@Override
	public void onSuccess(final Object response) {
		// The untyped result is cast to EpayQueryResponse, so the query task must deliver that
		// type.
		onQueryResponse((EpayQueryResponse) response);
	}

	@Override
	public void onError(TaskError err, String msg) {
		outer.handleTaskError(err, msg, new QueryRetryCallback(QueryOrderCallback.this, msg));
	}
}
