/*
 * Controller for a quick-pay screen that fixes the orientation on creation and queries the pay
 * result for the intent's order, passing the response or the error to the base class handlers. It
 * stays enabled only while the activity is not finishing.
 */
package com.netease.mpay.pay.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.AppInstallChecker;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.intent.PayIntentData2;
import com.netease.mpay.server.response.PayQueryResponse;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.PayResultQueryTask;

public class QuickPayController extends PayTaskBaseController {

    public QuickPayController(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkFeatureChecker.setOrientationSafely(activity, 1);
    }

    /**
     * Builds the query from the game id, user type, account token and order id, and runs it at
     * once.
     */
    @Override
    public void queryPayment() {
        PayResultQueryTask paymentTask =
                new PayResultQueryTask(activity, ((PayIntentData2) intentData).getGameId(),
                        ((PayIntentData2) intentData).getUserType(), payAccount.token,
                        ((PayIntentData2) intentData).orderId,
                        new TaskCallback() {
                            // A plain helper rather than an override; onSuccess casts the task
                            // result and routes it here.
                            public void onQueryResult(PayQueryResponse queryResult) {
                                handleQueryResult(queryResult);
                            }

                            @Override
                            public void onSuccess(Object result) {
                                onQueryResult((PayQueryResponse) result);
                            }

                            @Override
                            public void onError(TaskError error, String reason) {
                                handleQueryError(error, reason);
                            }
                        });
        paymentTask.execute();
    }

    @Override
    public boolean checkEnabled() {
        return !ViewUtils.isFinishing(activity);
    }
}
