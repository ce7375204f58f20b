/*
 * Runs the Douyin pay flow. In onSaveInstanceState it shows the progress layout, creates the
 * result notifier and title bar, then requests a Douyin order from the server. A successful order
 * response sets the DyPay app id and starts the SDK payment, and the SDK result code becomes a
 * success, cancel or channel error on the notifier. Order request errors go through
 * handleTaskError, whose retry calls requestDouyinOrder again.
 */
package com.netease.mpay.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.AppInstallChecker;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.intent.PayIntentData2;
import com.netease.mpay.intent.PayStep;
import com.netease.mpay.pay.PayResultNotifier;
import com.netease.mpay.server.response.DouyinOrderResponse;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.DouyinOrderTask;
import com.netease.mpay.widget.AnalyticsTracker;
import com.ss.android.dypay.api.DyPay;
import com.ss.android.dypay.api.IDyPayResultCallback;

import java.util.Map;

public class DouyinPayActivity extends PayActivityBase {
    /**
     * Created in onSaveInstanceState. Every notification in this class goes through it, so it must
     * be set before requestDouyinOrder or either finish hook runs.
     */
    private PayResultNotifier payController;

    public DouyinPayActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public PayIntentData2 parseIntent(Intent intent) {
        return new PayIntentData2(intent);
    }

    @Override
    public void finishToGame() {
        // Reports an unknown channel outcome with the game as next step. finishToOrderResult does
        // the same with the order result step.
        payController.notifyUnknownChannel(PayStep.NextStep.GAME);
    }

    @Override
    public void finishToOrderResult() {
        payController.notifyUnknownChannel(PayStep.NextStep.ORDER_RESULT);
    }

    /**
     * Sends the game id, the user type, the current account token and the intent's order id. A
     * successful response goes straight to startDouyinPay.
     */
    public void requestDouyinOrder() {


       new DouyinOrderTask(activity, ((PayIntentData2) intentData).getGameId(), ((PayIntentData2) intentData).getUserType(),
                accountInfo.token, ((PayIntentData2) intentData).orderId,
                new TaskCallback<DouyinOrderResponse>() {
                    @Override
                    public void onSuccess(DouyinOrderResponse response) {
                        startDouyinPay(response);
                    }

                    @Override
                    public void onError(TaskError err, final String msg) {
                        // Retry creates a new task that reads accountInfo.token again, so a token
                        // refreshed by pass verification is sent. Failure gives a silent channel
                        // error, cancel a visible one and logout a logout, all with the order
                        // result as next step.
                        handleTaskError(err, msg,new RetryCallback(){
                            @Override
                            public void onFailure() {
                                payController
                                        .notifyChannelErrorSilent(PayStep.NextStep.ORDER_RESULT, msg);
                            }
                            @Override
                            public void onRetry() {
                                requestDouyinOrder();
                            }
                            @Override
                            public void onCancel() {
                                payController.notifyChannelError(PayStep.NextStep.ORDER_RESULT,
                                        msg);
                            }
                            @Override
                            public void onLogout() {
                                payController.notifyLogout(PayStep.NextStep.ORDER_RESULT, msg);
                            }
                        });
                    }
                }).execute();
    }

    private void startDouyinPay(DouyinOrderResponse douyinOrderResponse) {

        // The app id comes from this order response, so it is set for each payment before the SDK
        // is called.
        DyPay.setAppId(douyinOrderResponse.appId);
        AnalyticsTracker.reportThirdAppFinish(this.activity, "douyinpay");
        // The SDK gets the Activity returned by SdkFeatureChecker.unwrapActivity, not the
        // FragmentActivity field.
        Activity activity2 = SdkFeatureChecker.unwrapActivity(this.activity);

        DyPay dyPay = new DyPay(activity2);

        dyPay.pay(douyinOrderResponse.getPayParams(), new IDyPayResultCallback() {
            @Override
            public void onResult(Map result) {
                Logger2.logError("DouyinPayActivity onResult: " + result);
                String resultCode = (String) result.get("resultCode");
                String errorMsg = (String) result.get("errorMsg");
                String extraParams = (String) result.get("extraParams");

                // Codes "0" and "3" count as success and "1" as cancel. Any other code, including
                // a missing one (null), is a channel error with no message.
                if("0".equals(resultCode) || "3".equals(resultCode)){
                    AnalyticsTracker.reportThirdAppData(activity, "douyinpay", "success", result);
                    payController.notifySuccess(PayStep.NextStep.ORDER_RESULT);
                }else if("1".equals(resultCode)){
                    AnalyticsTracker.reportThirdAppData(activity, "douyinpay", "cancel", result);
                    payController.notifyCancel(PayStep.NextStep.ORDER_RESULT);
                }else{
                    AnalyticsTracker.reportThirdAppData(activity, "douyinpay", "fail", result);
                    payController.notifyChannelError(PayStep.NextStep.ORDER_RESULT, null);
                }
            }
        }, true);


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // All setup happens here, in order: layout, notifier, title buttons and title, then the
        // order request.
        this.activity.setContentView(R.layout.netease_mpay__login_progress_dialog);
        payController = new PayResultNotifier(activity, intentData);
        setCloseButtonVisible(false);
        // This also decides interceptBack in the base class: with the button shown, back goes to
        // the order result, otherwise to the game. The button is shown only when the intent came
        // from the result page.
        setBackButtonVisible(((PayIntentData2) intentData).fromResult);
        setTitle2(((PayIntentData2) intentData).channel.name);
        requestDouyinOrder();
    }
}
