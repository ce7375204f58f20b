/*
 * Shows the outcome of a payment and hands it back to the payment manager. When instance state is
 * saved, it either launches a pending execute request and waits for its result in
 * onActivityResult, or builds a PayResultCache from the intent data, draws it and may schedule a
 * status poll. Polling runs through PollCallback, which queries the order repeatedly until the
 * server reports success or failure or the deadline passes, then replaces cache and redraws. Every
 * show method needs showPageShell to have set the container and button references first.
 * continuePay sends the current cache fields and the order id to the payment manager.
 */
package com.netease.mpay.pay.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.Logger2;
import com.netease.mpay.PayChannelUtils;
import com.netease.mpay.PaymentCallback;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.intent.ActivityResultData;
import com.netease.mpay.intent.PayIntentData;
import com.netease.mpay.intent.PayStep;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.storage.module.CommonConfig;
import com.netease.mpay.storage.store.AccountStore;
import com.netease.mpay.task.pay.PayFinishQueryTask;
import com.netease.mpay.widget.AnalyticsTracker;
import com.netease.mpay.widget.GameIconLoader;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.ViewUtils;

public class PayResultPage extends PayActivityBase {
    private String trackChannel = "";
    private boolean showDefaultError = false;
    private boolean usingCloudWxPay = false;
    /**
     * When true, the next scheduled poll run may start a query; that run clears it under a lock on
     * the activity, so only one polling chain begins each time it is set.
     */
    private boolean polling;
    private ViewGroup resultContainer;
    private View depositLayout;
    private Button returnButton;
    /**
     * The result currently drawn and later dispatched; it is replaced in onActivityResult and by
     * PollCallback after each definitive server answer.
     */
    PayResultCache cache;

    public PayResultPage(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void finishToGame() {
        continuePay(PayStep.NextStep.GAME);
        AnalyticsTracker.getInstance().logTrackedPage(activity, "close");
    }

    @Override
    public void finishToOrderResult() {
        continuePay(PayStep.NextStep.CONTINUE_PAY);
    }

    @Override
    public PayIntentData parseIntent(Intent intent) {
        return new PayIntentData(intent);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // Drops the static callbacks and resets the per-page flags, so cloud tracking and the
        // default error text start fresh.
        Callbacks.pendingCallback = null;
        Callbacks.resumeCallback = null;

        trackChannel = "";
        showDefaultError = false;
        usingCloudWxPay = false;
    }

    @Override
    public void onExitBackground() {
        super.onExitBackground();

        // Installs empty callback instances in the static slots, which every page instance shares.
        Callbacks.pendingCallback = new Callbacks.PendingCallback() {
        };
        Callbacks.resumeCallback = new Callbacks.ResumeCallback() {
        };
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        PayIntentData data = (PayIntentData) intentData;
        // A pending execute request means the result is not yet known: a placeholder paying status
        // is cached, the shell is drawn hidden, and the request is launched with request code 0,
        // which onActivityResult checks for.
        if (null != data.executeRequest && null != data.executeData) {
            cache = new PayResultCache(2, PaymentResult.PAY_CHANNEL_ERROR, null, null);
            showPageShell(false);

            ActivityLauncher.launch(activity, data.executeRequest, data.executeData, null, 0);

        } else {
            cache = new PayResultCache(data.status, data.payResult, data.message, data.errorCode);
            // Has an effect only when the status is 1, and lets showResult show the server's
            // failure message instead of sending the user back to pay.
            cache.setPollSucceeded(true);

            showPageShell(true);
            showResult();

            // Polling turns on when pollOnStart is set and the status is 2, or the status is 0
            // with no error code; otherwise it turns on only for one-step pay with status 2.
            // Example: pollOnStart false, oneStepPay true and status 0 give false, so the delayed
            // run below returns at once.
            this.polling = cache.shouldStopPolling(data.pollOnStart, data.oneStepPay);

            // Delayed by 2 seconds; the run does nothing unless polling is still true by then.
            startPolling(false);
            Logger2.info("PayResultActivity: on create, start polling");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data, ActivityResultData resultData) {

        if (resultData instanceof PayStep) {
            PayStep step = (PayStep) resultData;

            // A finished step goes straight to the payment manager without redrawing this page.
            if (step.isFinished()) {
                payManager.notifyResult(step.nextStep, step.resultCode, step.paymentResult, step.message);
            } else {

                PayIntentData payIntent = (PayIntentData) intentData;
                // Matches request code 0 used when the execute request was launched; other results
                // are ignored here.
                if (null != payIntent.executeData && requestCode == 0) {
                    payIntent.setResult(step.resultCode, step.paymentResult, step.message);
                    payIntent.setOrderId(payIntent.executeData.orderId);

                    // The shell was drawn hidden while waiting, so it is revealed before the
                    // result is shown.
                    if (null != resultContainer)
                        resultContainer.setVisibility(View.VISIBLE);

                    cache = new PayResultCache(step.resultCode, step.paymentResult, step.message, null);
                    // The step's pollSucceeded only counts when its status is 1.
                    cache.setPollSucceeded(step.pollSucceeded);
                    showResult();
                }

            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // setContentView replaces the whole view tree, so the shell is rebuilt with the
        // container's current visibility and the cached result is drawn again.
        if (SdkFeatureChecker.resolveLandscape(activity, ((PayIntentData) intentData).getConfig())) {
            showPageShell(null != resultContainer && resultContainer.getVisibility() == View.VISIBLE);
            showResult();
        }
    }

    @Override
    public void setPageName2(String pageName2) {
        super.setPageName2(pageName2);
        AnalyticsTracker.getInstance().logPageSwitch2(activity, pageName2);
    }

    /**
     * Inflates the base layout and refreshes the container, deposit layout and return button
     * references that every show method uses; it must run again after any setContentView.
     */
    void showPageShell(boolean containerVisible) {
        activity.setContentView(R.layout.netease_mpay__pay_result);
        resultContainer = (ViewGroup) activity.findViewById(R.id.netease_mpay__pay_result);
        resultContainer.setVisibility(containerVisible ? View.VISIBLE : View.INVISIBLE);

        setCloseButtonVisible(true);
        setBackButtonVisible(false);
        setTitle2(ResourceUtils.getString(activity, R.string.netease_mpay__pay_result_page_title));

        depositLayout = activity.findViewById(R.id.netease_mpay__deposit_button_layout);
        returnButton = (Button) activity.findViewById(R.id.netease_mpay__return_game);
    }

    /**
     * Builds a one-shot query starter. With immediately true it runs on the calling thread;
     * otherwise it is posted 2000 ms later on a Handler bound to the calling thread's looper.
     */
    void startPolling(boolean immediately) {
        Runnable queryTask = new Runnable() {
            @Override
            public void run() {
                if (ViewUtils.isFinishing(activity))
                    return;

                // Checking and clearing polling under the activity lock means that, of several
                // runs, only the first starts a query chain.
                synchronized (PayResultPage.this.activity) {
                    if (!polling)
                        return;

                    polling = false;
                }

                // Mobile card orders use their own polling interval and timeout
                CommonConfig config = new AccountStore(activity).getCommonConfig();
                CommonConfig.PayResultType type;
                if ("mobilecard".equals(((PayIntentData) intentData).payChannel)) {
                    type = CommonConfig.PayResultType.MCARD_PAY_RESULT;
                } else {
                    type = CommonConfig.PayResultType.PAY_RESULT;
                }
                long pollingInterval = config.getPollingInterval(type);
                long pollingTimeout = config.getPollingTimeout(type);
                // One-step pay caps the wait at 7 seconds, whatever timeout is configured.
                if (((PayIntentData) intentData).oneStepPay) {
                    pollingTimeout = 7 * 1000L;
                }

                // Example: a timeout of 7000 at time T gives deadline T+7000, which PollCallback
                // checks before each retry.
                long deadline = System.currentTimeMillis() + pollingTimeout;
                queryPayResult(pollingInterval, deadline);
            }
        };

        if (immediately) {
            queryTask.run();
        } else {
            new android.os.Handler().postDelayed(queryTask, 2000);
        }
    }

    void queryPayResult(long pollingInterval, long deadline) {
        PayIntentData data = (PayIntentData) this.intentData;
        // Each query gets a new PollCallback carrying the same deadline and interval, so retries
        // keep the first deadline.
        PayFinishQueryTask task = new PayFinishQueryTask(activity, data.getGameId(), data.getUserType(), data.orderId, false, new PollCallback(this, deadline, pollingInterval));
        task.execute();
    }

    void showResult() {
        Logger2.debug("mpay-cloud,startShowResult,mPayResultCache.payStatus:" + cache.status);
        // 0: success, 1: failure reported by the query, 2: paying, 3: failure
        switch (cache.status) {
            // Any status outside 0 to 3 replaces the message with the generic try-again text and
            // returns to the pay step.
            default:
                cache.message = ResourceUtils.getString(activity, R.string.netease_mpay__pay_failed_and_try_again);
                showContinuePay();
                break;

            case 0:
                showPaySuccess();
                break;

            case 3:
                showPayFailure(cache.message);
                break;

            case 2:
                // Still paying: one-step pay shows the waiting screen, and other flows return to
                // the pay step.
                if (((PayIntentData) intentData).oneStepPay) {
                    showPayQuerying();
                } else {
                    showContinuePay();
                }
                break;

            case 1:
                // A failure confirmed by polling shows its message. Otherwise the user goes back
                // to pay, and Alipay-family channels get the generic try-again text instead of the
                // reported message.
                if (cache.pollSucceeded) {
                    showPayFailure(cache.message);
                } else {
                    if (PayChannelUtils.isAlipayFamily(((PayIntentData) intentData).payChannel))
                        cache.message = ResourceUtils.getString(activity, R.string.netease_mpay__pay_failed_and_try_again);

                    showContinuePay();
                }

                break;
        }
    }

    /**
     * Shown when one-step polling ends without a definitive answer; its button returns to the pay
     * flow.
     */
    void showPayUnknown() {
        setPageName2("pay_unknown");
        LayoutInflater.from(activity).inflate(R.layout.netease_mpay__pay_result_unknown, resetContainer());
        returnButton.setVisibility(View.VISIBLE);
        returnButton.setText(R.string.netease_mpay__return_game);
        returnButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                continuePay(PayStep.NextStep.CONTINUE_PAY);
                AnalyticsTracker.getInstance().logTrackedPage(activity, "return");
            }
        }.toListener());
        depositLayout.setVisibility(View.GONE);
    }

    void showContinuePay() {
        // Marking the cache finished first makes the dispatched finished flag true.
        cache.markFinished();
        continuePay(PayStep.NextStep.CONTINUE_PAY);
    }

    private void showPayQuerying() {
        setPageName2("pay_loading");
        // Inflates the waiting layout into the emptied container and starts the loading animation
        // in its WebView.
        ViewUtils.startLoadingAnimation((WebView) LayoutInflater.from(activity).inflate(R.layout.netease_mpay__pay_result_querying, resetContainer())
                .findViewById(R.id.netease_mpay__loading_animation));
        returnButton.setVisibility(View.VISIBLE);
        returnButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                continuePay(PayStep.NextStep.CONTINUE_PAY);
                AnalyticsTracker.getInstance().logTrackedPage(activity, "return");
            }
        }.toListener());
        depositLayout.setVisibility(View.GONE);
        returnButton.setText(R.string.netease_mpay__return_game);
        ((TextView) activity.findViewById(R.id.netease_mpay__pay_wait_result))
                .setText("mobilecard".equals(((PayIntentData) intentData).payChannel) ? R.string.netease_mpay__pay_wait_mcard_paying
                : R.string.netease_mpay__pay_wait_paying);
    }

    void showPaySuccess() {
        Logger2.debug("mpay-cloud,PayResultActivity,showPaySuccess");

        // Reports to cloud-game tracking only while the cloud WeChat flag is set.
        trackSuccess();
        setPageName2("pay_success");
        PayIntentData data = (PayIntentData) intentData;
        View view = LayoutInflater.from(activity).inflate(R.layout.netease_mpay__pay_result_success, resetContainer());
        // One-step pay puts the channel's display name in front of the success text.
        if (data.oneStepPay) {
            TextView successMessageView = (TextView) view.findViewById(R.id.netease_mpay__pay_success_message);
            String cooperatorName = PayChannelUtils.getChannelDisplayName(data.payChannel);
            successMessageView.setText(cooperatorName + ResourceUtils.getString(activity, R.string.netease_mpay__one_step_pay_success));
        }

        TextView qrcodeMessageTextView = (TextView) view.findViewById(R.id.netease_mpay__ext_qr_code_pay_message);
        View orderMeta = view.findViewById(R.id.netease_mpay__pay_result_order_detail);
        // An external QR-code message replaces the order detail block; otherwise the block shows
        // the game icon (if one loads), the product name and the formatted price.
        if (!TextUtils.isEmpty(data.extQrCodeMessage)) {
            orderMeta.setVisibility(View.GONE);
            qrcodeMessageTextView.setVisibility(View.VISIBLE);
            qrcodeMessageTextView.setText(data.extQrCodeMessage);
        } else {
            qrcodeMessageTextView.setVisibility(View.GONE);
            orderMeta.setVisibility(View.VISIBLE);

            Drawable gameIcon = GameIconLoader.loadIcon(activity);
            if (null != gameIcon) {
                ImageView imageView = (ImageView) view.findViewById(R.id.netease_mpay__game_icon);
                imageView.setImageDrawable(gameIcon);
            }
            ((TextView) activity.findViewById(R.id.netease_mpay__product_name)).setText(data.productName);
            ((TextView) activity.findViewById(R.id.netease_mpay__pay_result_price)).setText(OrderInit.formatPrice(activity, data.price));
        }

        returnButton.setVisibility(View.VISIBLE);
        returnButton.setText(R.string.netease_mpay__return_game);
        returnButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                continuePay(PayStep.NextStep.CONTINUE_PAY);
                AnalyticsTracker.getInstance().logTrackedPage(activity, "return");
            }
        }.toListener());
        depositLayout.setVisibility(View.GONE);
    }

    void showPayFailure(String msg) {
        Logger2.debug("mpay-cloud,PayResultActivity,showPayFailure");

        trackFailure();

        setPageName2("pay_fail");

        View view = LayoutInflater.from(activity).inflate(R.layout.netease_mpay__pay_result_failure, resetContainer());
        ((TextView) view.findViewById(R.id.netease_mpay__order_result)).setText(R.string.netease_mpay__pay_fail);

        TextView failureReasonTextView = (TextView) view.findViewById(R.id.netease_mpay__pay_failure_reason);
        // The default error flag takes priority over msg and is cleared after one use; a null or
        // empty msg also falls back to the generic text.
        if (showDefaultError) {
            failureReasonTextView.setText(ResourceUtils.getString(activity, R.string.netease_mpay__op_failure_and_try_later));
            showDefaultError = false;
        } else {
            if (TextUtils.isEmpty(msg)) {
                failureReasonTextView.setText(ResourceUtils.getString(activity, R.string.netease_mpay__op_failure_and_try_later));
            } else {
                failureReasonTextView.setText(msg);
            }
        }

        returnButton.setVisibility(View.VISIBLE);
        returnButton.setText(R.string.netease_mpay__return_game);
        returnButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                continuePay(PayStep.NextStep.CONTINUE_PAY);
                AnalyticsTracker.getInstance().logTrackedPage(activity, "return");
            }
        }.toListener());

        depositLayout.setVisibility(View.GONE);
    }

    /**
     * Resets the one-shot flags, then sends status, result, message, finished and pollSucceeded
     * from cache, plus the order id. It reads cache, so one of the paths that assign cache must
     * have run first. Without a payment manager nothing is sent.
     */
    void continuePay(PayStep.NextStep nextStep) {

        if (usingCloudWxPay) {
            usingCloudWxPay = false;
        }

        if (showDefaultError) {
            showDefaultError = false;
        }

        if (null == payManager)
            return;

        payManager.dispatchResult(nextStep, cache.status, cache.result, cache.message, cache.finished, cache.pollSucceeded, new PaymentCallback.PayData(((PayIntentData) intentData).orderId));
    }

    /**
     * Empties the container, so each show method leaves only its own layout inside it.
     */
    private ViewGroup resetContainer() {
        if (null != resultContainer) {
            resultContainer.removeAllViews();
        }

        return resultContainer;
    }

    private void trackSuccess() {
        // Clearing the flag after reporting keeps a later success or failure from being reported
        // again.
        if (usingCloudWxPay) {
            Logger2.debug("mpay-cloud,PayResultActivity,showPaySuccess,isUsingCloudGameWxPay == true, so track RESULT_SUCCESS");
            AnalyticsTracker.reportCloudgamePayFinish(activity, "payH5", trackChannel, "success");
            usingCloudWxPay = false;
        }
    }

    private void trackFailure() {
        if (usingCloudWxPay) {
            Logger2.debug("mpay-cloud,PayResultActivity,showPayFailure,isUsingCloudGameWxPay == true, so track RESULT_FAIL");
            AnalyticsTracker.reportCloudgamePayFinish(activity, "payH5", trackChannel, "fail");
            usingCloudWxPay = false;
        }
    }

    /**
     * Mutable snapshot of the result that showResult draws and continuePay dispatches.
     */
    public static class PayResultCache {
        int status;
        PaymentResult result;
        String message;
        Integer errorCode;

        /**
         * finished is set only by showContinuePay, and pollSucceeded only through setPollSucceeded
         * when the status is 1.
         */
        boolean finished;
        boolean pollSucceeded;

        public PayResultCache(int status, PaymentResult result, String message, Integer errorCode) {
            this.status = status;
            this.result = result;
            this.message = message;
            this.errorCode = errorCode;
        }

        private void setPollSucceeded(boolean succeeded) {
            if (status == 1)
                pollSucceeded = succeeded;
        }

        private void markFinished() {
            this.finished = true;
        }

        /**
         * Decides the value given to polling: pollOnStart is checked before oneStepPay, and with
         * neither flag set the answer is false.
         */
        private boolean shouldStopPolling(boolean cachePollingStop, boolean oneKeyPolling) {
            if (cachePollingStop) {
                return 2 == status || (0 == status && null == errorCode);

            } else if (oneKeyPolling) {
                return (2 == status);
            }

            return false;
        }
    }

    /**
     * Static callback slots shared by all pages; filled in onExitBackground and cleared in
     * onLowMemory.
     */
    public static abstract class Callbacks {
        public static PendingCallback pendingCallback;
        public static ResumeCallback resumeCallback;

        public interface PendingCallback {
        }

        public interface ResumeCallback {
        }
    }

}
