/*
 * Drives one Alipay payment inside a host FragmentActivity. onSaveInstanceState sets up the
 * progress layout and the result notifier, then starts an AlipayOrderTask, whose onSuccess hands
 * the order response to startPayment. The order string then goes one of two ways: as JSON to a
 * cloud pay executor, or straight to the Alipay SDK's payV2. Both paths turn the outcome into a
 * success, channel error or unknown result on payController. SDK statuses and cloud successes
 * travel through the static resultHandler as message 101. The waitingForResult flag and a
 * three-second Timer let a return from background settle a payment still pending when the Alipay
 * app is not installed.
 */
package com.netease.mpay.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.alipay.sdk.app.PayTask;
import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.bridge.BridgeBeanParser;
import com.netease.mpay.bridge.MPayBridge;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.PayIntentData2;
import com.netease.mpay.intent.PayStep;
import com.netease.mpay.pay.PayResultNotifier;
import com.netease.mpay.plugin.Callback;
import com.netease.mpay.server.response.AlipayOrderResponse;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.AlipayOrderTask;
import com.netease.mpay.AppInstallChecker;
import com.netease.mpay.widget.AnalyticsTracker;
import com.netease.mpay.widget.UiDispatcher;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AlipayActivity extends PayActivityBase implements TaskCallback {
    /**
     * Created in onSaveInstanceState; every finish and result path reports through it, so those
     * paths assume that setup has already run.
     */
    private PayResultNotifier payController;

    /**
     * Pending background check, kept so onDestroy can cancel it; it is null when none is scheduled
     * or once the task has fired.
     */
    private Timer checkTimer;

    /**
     * Static, so it is shared by all instances: onStart clears it, createResultHandler replaces
     * it, and senders skip delivery while it is null.
     */
    private static Handler resultHandler;

    /**
     * True only while payV2 is blocked waiting for Alipay; volatile because it is written by the
     * posted pay runnable and read by the main-looper check that the timer schedules.
     */
    private volatile boolean waitingForResult;

    private boolean resumed = false;

    public AlipayActivity(FragmentActivity activity) {
        super(activity);
    }
    
    @Override
    public void onStart() {
        super.onStart();

        // Drops any handler left from an earlier payment, so no status reaches a notifier until
        // createResultHandler installs a fresh one.
        resultHandler = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        resumed = false;
        Logger2.debug("AlipayActivity onPaused");

        // Cancelling stops the timer thread and its pending task, so no unknown result is posted
        // after teardown.
        if (checkTimer != null) {
            Logger2.debug("AlipayActivity AlipayNative scheduled checking cancelled");
            checkTimer.cancel();
            checkTimer = null;
        }
    }

    @Override
    public void onSuccess(Object data) {
        // The cast holds because this instance is the callback only of the AlipayOrderTask built
        // in startPayTask.
        AlipayOrderResponse response = (AlipayOrderResponse) data;
        startPayment(response);
    }

    @Override
    public void onEnterBackground() {
        super.onEnterBackground();

        resumed = true;
        Logger2.debug("AlipayActivity onResumed");
        // Only a payment still blocked in payV2 while the Alipay app is absent gets checked; if
        // the flag is still set three seconds later, the flag is cleared and the payment is
        // reported unknown.
        if (waitingForResult && !AppInstallChecker.isAlipayInstalled(activity)) {
            Logger2.debug("AlipayActivity schedule for checking");
            final Timer timer = new Timer();
            checkTimer = timer;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // A one-shot task: cancelling its own Timer ends the timer thread once the
                    // task has run.
                    timer.cancel();
                    checkTimer = null;
                    // The flag test and notifier call are moved onto the main looper so the
                    // notifier is called on the UI thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Logger2.debug("AlipayActivity checking, waiting = " + waitingForResult);
                            if (waitingForResult) {
                                setWaitingForResult(false);
                                payController.notifyUnknownChannel(PayStep.NextStep.ORDER_RESULT);
                            }
                        }
                    });
                }
            }, 3000);
        }
    }

    /**
     * Leaving early never claims success: both exits report an unknown result, either to the game
     * or to the order result step.
     */
    @Override
    public void finishToGame() {
        payController.notifyUnknownChannel(PayStep.NextStep.GAME);
    }

    @Override
    public void finishToOrderResult() {
        payController.notifyUnknownChannel(PayStep.NextStep.ORDER_RESULT);
    }

    @Override
    public PayIntentData2 parseIntent(Intent intent) {
        return new PayIntentData2( intent );
    }

    public void startPayTask() {
        // Requests the Alipay order for the game id, user type, account token and order id; the
        // answer arrives in this instance's onSuccess or onError, and onError's retry calls this
        // again.
        new AlipayOrderTask(activity, ((PayIntentData2)intentData).getGameId(), ((PayIntentData2)intentData).getUserType(), accountInfo.token, ((PayIntentData2)intentData).orderId, this).execute();
    }

    // 取消全屏标志
    private void clearFullScreen() {
        // setFlags keeps bits outside the mask and takes only the masked bits of the value;
        // FLAG_FORCE_NOT_FULLSCREEN shares no bit with FLAG_FULLSCREEN, so the call only clears
        // FLAG_FULLSCREEN.
        Window window = activity.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void startPayment(AlipayOrderResponse response) {

        clearFullScreen();

        // The cloud path needs both cloud mode and a registered pay executor; otherwise the Alipay
        // SDK runs in this process.
        if (MPayBridge.getInstance().isCloudMode() && MPayBridge.getInstance().hasPayExecutor()) {
            submitAlipayOrder(response);
        }
        else {
            payWithAlipaySdk(response);
        }
    }

    /**
     * 经由云平台提交支付宝支付订单
     */
    public void submitAlipayOrder(final AlipayOrderResponse response) {

        // The order string from the server is forwarded unchanged as the order field.
        final String orderInfo = response.data;

        Logger2.info("mpay-cloud,applyPayWithExecutor,start");

        AnalyticsTracker.reportCloudgamePayStart(activity, "payAli", ((PayIntentData2)intentData).orderId);

        // 组建给云平台的JSON数据
        JSONObject jsonObject = new JSONObject();
        // A failed put is only logged, and the possibly partial object is still sent.
        try {
            jsonObject.put("m", "payAli");
            jsonObject.put("order", orderInfo);
        } catch (Exception e) {
            Logger2.logException(e);
        }
        Logger2.info("mpay-cloud,applyPayWithExecutor,alipay给云平台的数据:" + jsonObject);

        // 提交给云平台处理
        MPayBridge.getInstance().getPayExecutor().execute(jsonObject.toString(), new Callback() {
            // Runs on whatever thread the executor calls back on, so only the listener and handler
            // setup happen here, and the code handling is posted to UiDispatcher.
            public void invoke(final int i, final String s) {
                Logger2.info("mpay-cloud,applyPayWithExecutor,收到云平台的数据:" + "i:" + i + ";s:" + s);

                PayResultActivity.ResultListeners.OnFlagChangedListener flagListener = PayResultActivity.ResultListeners.flagListener;
                if (null != flagListener) {
                    // Tells PayResultActivity's static listener, when one is set, that a callback
                    // has arrived, before the code is handled.
                    flagListener.onFlagChanged(true);
                }

                // A fresh handler is needed for code 0, which sends its status through
                // getResultHandler.
                createResultHandler();

                Runnable callbackRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Codes other than 0 and 10 to 13 match no case, so the notifier hears
                        // nothing for them.
                        switch (i) {
                        case 11: {
                            Logger2.info("mpay-cloud,applyPayWithExecutor,i == CODE_PAY_FAIL");
                            // 继续执行参数错误的处理
                        }
                        case 13: {
                            Logger2.info("mpay-cloud,applyPayWithExecutor,i == CODE_PAY_ERROR_PARAMETER");
                            Logger2.info("mpay-cloud,applyPayWithExecutor,i == CODE_PAY_FAIL");
                            // Reached for code 13 and, by falling through, code 11, giving one
                            // channel error with no message.
                            getPayController(AlipayActivity.this).notifyChannelError(PayStep.NextStep.ORDER_RESULT, null);
                            break;
                        }
                        case 0: {
                            Logger2.info("mpay-cloud,applyPayWithExecutor,i == CODE_PAY_SUCCESS,s:" + s);

                            // The data field of the bridge payload is turned into a map to read
                            // resultStatus; a null map leaves the status null, which the handler
                            // reports as unknown.
                            String sResult = BridgeBeanParser.parseBean(s).getData();

                            Logger2.info("mpay-cloud,applyPayWithExecutor,i == CODE_PAY_SUCCESS,sResult:" + sResult);

                            Map<String, String> payResult = BridgeBeanParser.toMap(sResult);

                            String resultStatus = null;
                            if (payResult != null) {
                                resultStatus = payResult.get("resultStatus");
                            }

                            Message msg = new Message();
                            msg.what = 101;
                            msg.obj = resultStatus;

                            // With a handler, the status decides the outcome there and the finish
                            // is tracked as success; without one, nothing reaches the notifier and
                            // the finish is tracked as unknown.
                            if (AlipayActivity.getResultHandler() != null) {
                                AnalyticsTracker.reportCloudgamePayFinish(activity, "payAli", ((PayIntentData2)getIntentDataForSuccess(AlipayActivity.this)).orderId, "success");
                                AlipayActivity.getResultHandler().sendMessage(msg);
                            }
                            else {
                                Logger2.info("mpay-cloud,AlipayActivity.sHandler == null, track unknown");
                                AnalyticsTracker.reportCloudgamePayFinish(activity, "payAli", ((PayIntentData2)getIntentDataForTrack(AlipayActivity.this)).orderId, "unknown");
                            }
                            break;
                        }
                        case 10: {
                            Logger2.info("mpay-cloud,applyPayWithExecutor,i == CODE_PAY_UNKNOWN");
                            getPayController(AlipayActivity.this).notifyUnknownChannel(PayStep.NextStep.ORDER_RESULT);
                            AnalyticsTracker.reportCloudgamePayFinish(activity, "payAli", ((PayIntentData2)getIntentDataForUnknown(AlipayActivity.this)).orderId, "unknown");
                            break;
                        }
                        case 12: {
                            Logger2.info("mpay-cloud,applyPayWithExecutor,i == CODE_PAY_USER_CANCEL,s:" + s);
                            AnalyticsTracker.reportCloudgamePayFinish(activity, "payAli", ((PayIntentData2)getIntentDataForCancel(AlipayActivity.this)).orderId, "cancel");
                            // Unlike codes 11 and 13, cancel passes the executor's string s along
                            // as the error message.
                            getPayController(AlipayActivity.this).notifyChannelError(PayStep.NextStep.ORDER_RESULT, s);
                            break;
                        }
                        }
                    }
                };

                UiDispatcher.getInstance().post(callbackRunnable);
            }
        });
    }

    private void setWaitingForResult(boolean waitingForResult) {
        Logger2.debug("AlipayActivity setWaitingForResult = " + waitingForResult);
        this.waitingForResult = waitingForResult;
    }

    /**
     * 未经由云平台而直接提交支付宝支付订单
     */
    public void payWithAlipaySdk(final AlipayOrderResponse response) {

        createResultHandler();

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // Set before the blocking payV2 call so onEnterBackground can tell a payment is in
                // flight, and cleared as soon as the call returns.
                setWaitingForResult(true);

                AnalyticsTracker.reportThirdAppFinish(activity, "alipay");

                PayTask aliPay = new PayTask(activity);
                // payV2 blocks until Alipay returns and yields a map whose resultStatus drives the
                // outcome; true asks the SDK to show its loading UI.
                Map<String, String> result = aliPay.payV2(response.data, true);

                setWaitingForResult(false);

                String resultStatus = null;
                if (result != null) {
                    resultStatus = result.get("resultStatus");
                }

                Message msg = new Message();
                msg.what = 101;
                msg.obj = resultStatus;
                // The handler decides the outcome; the switch below only sends analytics, so a
                // null or empty status skips tracking while the handler still reports it as
                // unknown.
                if (AlipayActivity.getResultHandler() != null) {
                    AlipayActivity.getResultHandler().sendMessage(msg);
                }

                if (!TextUtils.isEmpty(resultStatus)) {
                    switch (resultStatus) {
                        // The grouping mirrors the handler: 9000 is tracked as success, 6001 and
                        // 4000 as fail, and any other non-empty status as unknown.
                        case "9000":
                            AnalyticsTracker.reportThirdAppData(activity, "alipay", "success", result);
                            break;
                        case "6001":
                        case "4000":
                            AnalyticsTracker.reportThirdAppData(activity, "alipay", "fail", result);
                            break;
                        default:
                            AnalyticsTracker.reportThirdAppData(activity, "alipay", "unknown", result);
                            break;
                    }
                }
            }
        };

        UiDispatcher.getInstance().post(payRunnable);
    }

    public void createResultHandler() {
        // A Handler built with no looper binds to the looper of the calling thread, so that thread
        // must have one; it replaces the handler for every instance.
        resultHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String resultStatus = null;
                // Only message 101 with a non-null string counts; anything else leaves the status
                // null and ends as unknown. For example, obj "6001" gives a channel error and obj
                // "1234" an unknown result.
                if (msg != null && 101 == msg.what && msg.obj != null) {
                    resultStatus = (String) msg.obj;
                }
                if (TextUtils.equals(resultStatus, "9000")) {
                    Logger2.info("mpay-cloud,applyPayWithExecutor,pay success，9000,retSuccess");
                    getPayController(AlipayActivity.this).notifySuccess(PayStep.NextStep.ORDER_RESULT);
                } else if (TextUtils.equals(resultStatus, "4000") || TextUtils.equals(resultStatus, "6001")) {
                    Logger2.info("mpay-cloud,applyPayWithExecutor,pay failed，4000或6001,retFailure");
                    getPayController(AlipayActivity.this).notifyChannelError(PayStep.NextStep.ORDER_RESULT, null);
                } else {
                    Logger2.info("mpay-cloud,applyPayWithExecutor,pay unknown");
                    getPayController(AlipayActivity.this).notifyUnknownChannel(PayStep.NextStep.ORDER_RESULT);
                }
            }
        };
    }

    /**
     * These static accessors expose private state to other code; each intent-data getter returns
     * the same intentData object.
     */
    public static void setWaitingFlag(AlipayActivity activity, boolean b) {
        activity.setWaitingForResult(b);
    }

    public static PayResultNotifier getPayController(AlipayActivity activity) {
        return activity.payController;
    }

    public static IntentData getIntentDataForUnknown(AlipayActivity activity) {
        return activity.intentData;
    }

    public static IntentData getIntentDataForCancel(AlipayActivity activity) {
        return activity.intentData;
    }

    public static IntentData getIntentDataForSuccess(AlipayActivity activity) {
        return activity.intentData;
    }

    public static IntentData getIntentDataForTrack(AlipayActivity activity) {
        return activity.intentData;
    }

    /**
     * Returns the timer it was given, so a caller can store and use it in one expression.
     */
    public static Timer setCheckTimer(AlipayActivity activity, Timer timer) {
        activity.checkTimer = timer;
        return timer;
    }

    public static Handler getResultHandler() {
        return resultHandler;
    }

    public static boolean isWaitingForResult(AlipayActivity activity) {
        return activity.waitingForResult;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Setup runs here: first the progress layout, then the notifier, which must exist before
        // startPayTask can deliver any result.
        activity.setContentView(R.layout.netease_mpay__login_progress_dialog);

        payController = new PayResultNotifier(activity, intentData);

        setCloseButtonVisible(false);
        setBackButtonVisible(((PayIntentData2)intentData).showBackButton);
        setTitle2(((PayIntentData2)intentData).channel.name);

        startPayTask();
    }

    @Override
    public void onError(TaskError errorCode, final String message) {
        // Retry reissues the order request; failure and cancel both end in a channel error
        // carrying the task message, and logout is reported on its own.
        handleTaskError(errorCode, message, new RetryCallback() {
            @Override
            public void onFailure() {
                payController.notifyChannelError(PayStep.NextStep.ORDER_RESULT, message);
            }

            @Override
            public void onRetry() {
                startPayTask();
            }

            @Override
            public void onCancel() {
                payController.notifyChannelError(PayStep.NextStep.ORDER_RESULT, message);
            }

            @Override
            public void onLogout() {
                payController.notifyLogout(PayStep.NextStep.ORDER_RESULT, message);
            }
        });
    }

}
