/*
 * Shows the outcome of a payment or deposit order and polls the server until that outcome is
 * settled. At start the page either launches the order's execute request and waits for its
 * activity result, or shows the status carried in the intent. Both paths store a PayResultState in
 * resultCache, pick a page through showPayStatus and arm a poll while the state is still pending.
 * Polling runs through PayFinishQueryTask with a ResultPoller callback, which writes new states
 * back and redraws through the static bridge methods at the end of the class. Each render method
 * needs initResultView to have run first, and each user choice ends in submitAction, which hands
 * the cached result to payManager.
 */
package com.netease.mpay.pay.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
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
import com.netease.mpay.PaymentCallback;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.PayChannelUtils;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.intent.ActivityResultData;
import com.netease.mpay.intent.IntentData;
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

public class PayResultActivity extends PayActivityBase {

    /**
     * Holder that each result layout is inflated into; getResultContainer empties it before each
     * render, and initResultView fetches it again whenever it calls setContentView.
     */
    private ViewGroup resultContainer;

    /**
     * Latest known result, read by showPayStatus, submitAction and the poller; a new result
     * replaces the whole object, and only its finished flag is changed in place.
     */
    private PayResultState resultCache;

    /**
     * Layout holding the two deposit buttons; deposit pages show it in place of returnGameButton.
     */
    private View depositButtonLayout;

    private Button payContinueButton;

    private Button depositContinueButton;

    private Button returnGameButton;

    /**
     * Tracking id sent with the cloud-game report; set through setTrackInfo.
     */
    private String trackKey = "";

    /**
     * One-shot flag: when set, the next failure page shows the generic try-later text instead of
     * the given reason and then clears the flag.
     */
    private boolean showTryLaterHint = false;

    /**
     * While true, the next success or failure page sends one cloud-game payH5 report and clears
     * the flag; set through setTrackInfo.
     */
    private boolean usingCloudWxPay = false;

    public PayResultActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Also logs the page switch for analytics, so each render that names its page is recorded.
     */
    @Override
    public void setPageName2(String name) {
        super.setPageName2(name);
        AnalyticsTracker.getInstance().logPageSwitch2(activity, name);
    }

    @Override
    public PayIntentData parseIntent(Intent intent) {
        return new PayIntentData(intent);
    }

    /**
     * Target of ResultListeners.flagListener.
     */
    public void setPendingHint(boolean shouldShow)
    {
        showTryLaterHint = shouldShow;
    }

    /**
     * Sets up the page and its first poll. shouldPoll is cleared first, so a delayed poll left
     * from an earlier call finds nothing to do. With an execute request, a status-2 placeholder is
     * cached, the container stays invisible and the request is launched with request code 0, which
     * onActivityResult checks. Otherwise the intent's status is shown and a poll is scheduled 2
     * seconds out if that status needs one.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        shouldPoll = false;
        PayIntentData data = (PayIntentData) intentData;
        if (data.executeRequest != null && data.executeData != null) {
            // Status 2 counts as pending in isDone; the error result is what submitAction reports
            // if the user leaves before the execute step returns.
            resultCache = new PayResultState(2, PaymentResult.PAY_CHANNEL_ERROR, null, null);
            initResultView(false);
            ActivityLauncher.launch(activity, data.executeRequest, data.executeData, null, Integer.valueOf(0));
        } else {
            resultCache = new PayResultState(data.status, data.payResult, data.message, data.balance);
            initResultView(true);
            showPayStatus();
            // isFinishedFor is true while the result is unsettled, for example status 2, or a
            // deposit with status 0 but no balance yet; that value arms polling.
            shouldPoll = PayResultState.isFinishedFor(resultCache, ((PayIntentData) intentData).isDeposit);
            schedulePoll(false);
            Logger2.debug("PayResultActivity: on create, start polling");
        }
    }

    /**
     * 按缓存的状态显示结果页：0 成功，1/3/4 失败，其他为查询中
     */
    private void showPayStatus() {
        Logger2.info("mpay-cloud,startShowResult,mPayResultCache.payStatus:" + resultCache.status);
        int status = resultCache.status;
        if (status == 0) {
            if (((PayIntentData) intentData).isDeposit) {
                // A deposit success with no balance is shown as querying, and isDone keeps such a
                // state pending so a poll can fetch the balance.
                if (resultCache.balance != null) {
                    showDepositSuccess(resultCache.balance);
                } else {
                    showQueryingPage();
                }
            } else {
                showPaySuccessPage();
            }
        } else if (status == 1 || status == 3 || status == 4) {
            showFailurePage(resultCache.message);
        } else {
            showQueryingPage();
        }
    }

    /**
     * Shows the failure page with the given reason or a fallback text and wires the buttons:
     * deposits get continue-pay and continue-deposit, and payments get a single return-to-game
     * button.
     */
    private void showFailurePage(String reason) {

        // 云游戏微信H5支付追踪：显示支付失败页
        Logger2.info("mpay-cloud,PayResultActivity,showPayFailure");
        // Sends the cloud-game failure report at most once per setTrackInfo, because
        // trackPayFailure clears the flag.
        trackPayFailure();

        setPageName2(((PayIntentData) intentData).isDeposit ? "deposit_fail" : "pay_fail");

        // Inflating with a root attaches the layout and returns that root, so content is the
        // emptied result container.
        View content = LayoutInflater.from(activity).inflate(R.layout.netease_mpay__pay_result_failure, getResultContainer());
        TextView title = content.findViewById(R.id.netease_mpay__order_result);
        title.setText(((PayIntentData) intentData).isDeposit ? R.string.netease_mpay__prepay_result_failed : R.string.netease_mpay__pay_fail);

        TextView message = content.findViewById(R.id.netease_mpay__pay_failure_reason);
        // The hint takes priority over any reason and is used up here, so only the first failure
        // page after setPendingHint(true) shows it.
        if (showTryLaterHint) {
            message.setText(ResourceUtils.getString(activity, R.string.netease_mpay__op_failure_and_try_later));
            showTryLaterHint = false;
        } else {
            // A null or empty reason falls back to the same try-later text, for example when the
            // poller times out on a deposit and passes null.
            message.setText(TextUtils.isEmpty(reason) ? ResourceUtils.getString(activity, R.string.netease_mpay__op_failure_and_try_later) : reason);
        }



        if (((PayIntentData) intentData).isDeposit) {
            returnGameButton.setVisibility(View.GONE);
            depositButtonLayout.setVisibility(View.VISIBLE);
            // Both deposit buttons go through submitAction, which hands the cached state to
            // payManager with the chosen next step.
            payContinueButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    PayResultActivity.this.submitAction(PayStep.NextStep.CONTINUE_PAY);
                    AnalyticsTracker.getInstance().logTrackedPage(activity, "return");
                }
            }.build());
            depositContinueButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    PayResultActivity.this.submitAction(PayStep.NextStep.CONTINUE_DEPOSIT);
                    AnalyticsTracker.getInstance().logTrackedPage(activity, "continue");
                }
            }.build());
        } else {
            returnGameButton.setVisibility(View.VISIBLE);
            returnGameButton.setText(R.string.netease_mpay__return_game);
            returnGameButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    PayResultActivity.this.submitAction(PayStep.NextStep.CONTINUE_PAY);
                    AnalyticsTracker.getInstance().logTrackedPage(activity, "return");
                }
            }.build());
            depositButtonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the waiting page with a loading animation while polling; only a return button is
     * offered, with its label chosen by deposit versus payment.
     */
    private void showQueryingPage() {

        setPageName2(((PayIntentData) intentData).isDeposit ? "deposit_loading" : "pay_loading");

        View root = LayoutInflater.from(activity).inflate(R.layout.netease_mpay__pay_result_querying, getResultContainer());
        WebView loadingAnim = root.findViewById(R.id.netease_mpay__loading_animation);
        ViewUtils.startLoadingAnimation(loadingAnim);

        returnGameButton.setVisibility(View.VISIBLE);
        returnGameButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                PayResultActivity.this.submitAction(PayStep.NextStep.CONTINUE_PAY);
                AnalyticsTracker.getInstance().logTrackedPage(activity, "return");
            }
        }.build());

        depositButtonLayout.setVisibility(View.GONE);

        if (((PayIntentData) intentData).isDeposit) {
            returnGameButton.setText(R.string.netease_mpay__return);
        } else {
            returnGameButton.setText(R.string.netease_mpay__return_game);
        }

        // Looked up through the activity, which works because the querying layout is already
        // attached inside its content view; mobile-card orders get their own wait text.
        TextView waitResult = activity.findViewById(R.id.netease_mpay__pay_wait_result);
        waitResult.setText("mobilecard".equals(((PayIntentData) intentData).payChannel) ?
                        R.string.netease_mpay__pay_wait_mcard_paying :
                        R.string.netease_mpay__pay_wait_paying);
    }

    /**
     * Shows the account name and, when the balance is known and non-negative, the balance followed
     * by the price-unit string, for example 120 then that unit.
     */
    private void showDepositSuccess(Integer balance) {

        setPageName2("deposit_success");

        View content = LayoutInflater.from(activity).inflate(R.layout.netease_mpay__deposit_result_success, getResultContainer());
        TextView username = content.findViewById(R.id.netease_mpay__username);
        username.setText(accountInfo.username);
        TextView userBalance = content.findViewById(R.id.netease_mpay__user_balance_amount);
        if (null == balance || balance < 0) {
            userBalance.setVisibility(View.GONE);
        } else {
            userBalance.setText(balance + ResourceUtils.getString(activity, R.string.netease_mpay__price_unit_dian));
            userBalance.setVisibility(View.VISIBLE);
        }

        // Deposit success offers the two deposit buttons instead of the single return button.
        returnGameButton.setVisibility(View.GONE);

        depositButtonLayout.setVisibility(View.VISIBLE);

        payContinueButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                PayResultActivity.this.submitAction(PayStep.NextStep.CONTINUE_PAY);
                AnalyticsTracker.getInstance().logTrackedPage(activity, "return");
            }
        }.build());

        depositContinueButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                PayResultActivity.this.submitAction(PayStep.NextStep.CONTINUE_DEPOSIT);
                AnalyticsTracker.getInstance().logTrackedPage(activity, "continue");
            }
        }.build());
    }

    /**
     * Shows payment success. For one-step payments the message starts with the channel's display
     * name. A non-empty external QR code message replaces the order details block of icon, product
     * name and price.
     */
    private void showPaySuccessPage() {
        // 云游戏微信H5支付追踪：显示支付成功页
        Logger2.info("mpay-cloud,PayResultActivity,showPaySuccess");
        // Reports cloud-game success once and clears the flag, so a redraw after a configuration
        // change sends no second report.
        trackPaySuccess();

        setPageName2("pay_success");

        View content = LayoutInflater.from(activity).inflate(R.layout.netease_mpay__pay_result_success, getResultContainer());

        if (((PayIntentData) intentData).oneStepPay) {
            TextView success = content.findViewById(R.id.netease_mpay__pay_success_message);
            success.setText(PayChannelUtils.getChannelDisplayName(((PayIntentData) intentData).payChannel) + ResourceUtils.getString(activity, R.string.netease_mpay__one_step_pay_success));
        }

        TextView ext = content.findViewById(R.id.netease_mpay__ext_qr_code_pay_message);
        View details = content.findViewById(R.id.netease_mpay__pay_result_order_detail);
        if (!TextUtils.isEmpty(((PayIntentData) intentData).extQrCodeMessage)) {
            details.setVisibility(View.GONE);
            ext.setVisibility(View.VISIBLE);
            ext.setText(((PayIntentData) intentData).extQrCodeMessage);
        } else {
            ext.setVisibility(View.GONE);
            details.setVisibility(View.VISIBLE);
            // 游戏图标
            {
                // The icon is optional; when the loader returns null, the layout's own image
                // stays.
                Drawable gameIcon = GameIconLoader.loadIcon(activity);
                if (null != gameIcon) {
                    ImageView gameIconView = content.findViewById(R.id.netease_mpay__game_icon);
                    gameIconView.setImageDrawable(gameIcon);
                }
            }
            // Found through the activity, which works because the success layout is already
            // attached to the container.
            TextView productName = activity.findViewById(R.id.netease_mpay__product_name);
            productName.setText(((PayIntentData) intentData).productName);
            TextView price = activity.findViewById(R.id.netease_mpay__pay_result_price);
            price.setText(OrderInit.formatPrice(activity, ((PayIntentData) intentData).price));
        }

        returnGameButton.setVisibility(View.VISIBLE);
        returnGameButton.setText(R.string.netease_mpay__return_game);
        returnGameButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                PayResultActivity.this.submitAction(PayStep.NextStep.CONTINUE_PAY);
                AnalyticsTracker.getInstance().logTrackedPage(activity, "return");
            }
        }.build());
        depositButtonLayout.setVisibility(View.GONE);
    }

    /**
     * Reached from the poller's timeout for one-step payments; the buttons follow the same
     * deposit-versus-payment split as the failure page.
     */
    private void renderUnknownPage() {
        setPageName2(((PayIntentData) intentData).isDeposit ? "deposit_unknown" : "pay_unknown");
        LayoutInflater.from(activity).inflate(R.layout.netease_mpay__pay_result_unknown, getResultContainer());

        if (((PayIntentData) intentData).isDeposit) {
            returnGameButton.setVisibility(View.GONE);
            depositButtonLayout.setVisibility(View.VISIBLE);
            payContinueButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    PayResultActivity.this.submitAction(PayStep.NextStep.CONTINUE_PAY);
                    AnalyticsTracker.getInstance().logTrackedPage(activity, "return");
                }
            }.build());
            depositContinueButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    PayResultActivity.this.submitAction(PayStep.NextStep.CONTINUE_DEPOSIT);
                    AnalyticsTracker.getInstance().logTrackedPage(activity, "continue");
                }
            }.build());
        } else {
            returnGameButton.setVisibility(View.VISIBLE);
            returnGameButton.setText(R.string.netease_mpay__return_game);
            returnGameButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    PayResultActivity.this.submitAction(PayStep.NextStep.CONTINUE_PAY);
                    AnalyticsTracker.getInstance().logTrackedPage(activity, "return");
                }
            }.build());
            depositButtonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Ends this page's part of the flow. It clears the one-shot tracking and hint flags, then
     * passes the cached status, result, message and finished flag, with the order id, to
     * payManager.
     */
    private void submitAction(PayStep.NextStep step) {
        //清除云游戏微信H5支付标记
        if (usingCloudWxPay) {
            usingCloudWxPay = false;
        }

        if (showTryLaterHint) {
            showTryLaterHint = false;
        }

        // finished is true only after the poller marks a failure that skips the result page.
        payManager.dispatchResult(step, resultCache.status, resultCache.payResult, resultCache.message, resultCache.finished, false, new PaymentCallback.PayData(((PayIntentData) intentData).orderId));
    }


    /**
     * When focus returns while a poll is still armed, the poll runs at once; the delayed copy then
     * finds shouldPoll cleared and returns.
     */
    @Override
    public void onFocusChanged(boolean hasFocus) {
        super.onFocusChanged(hasFocus);

        Logger2.debug("PayResultActivity: on focus changed : " + hasFocus);

        if (hasFocus && shouldPoll) {
            schedulePoll(true);
        }
    }

    /**
     * Handles the return from the execute request launched with code 0. A finished step goes
     * straight to payManager. Otherwise the intent takes the returned result and the execute
     * order's id, the hidden container is shown, and the page renders and arms a poll the same way
     * as at start.
     */
    @Override
    public void onActivityResult(int reqId, int resultCode,Intent data, ActivityResultData resultData) {
        if (resultData instanceof PayStep) {
            PayStep actionResult = (PayStep) resultData;
            if (actionResult.isFinished()) {
                payManager.notifyResult(actionResult.nextStep, actionResult.resultCode, actionResult.paymentResult, actionResult.message);
            } else {
                // 执行订单后返回：以返回的结果重新显示状态并开始轮询
                if (((PayIntentData) intentData).executeData != null && reqId == 0) {
                    ((PayIntentData) intentData).setResult(actionResult.resultCode, actionResult.paymentResult, actionResult.message);
                    ((PayIntentData) intentData).setOrderId(((PayIntentData) intentData).executeData.orderId);
                    // The container was left invisible while the execute step ran.
                    if (resultContainer != null) {
                        resultContainer.setVisibility(View.VISIBLE);
                    }
                    resultCache = new PayResultState(actionResult.resultCode, actionResult.paymentResult, actionResult.message, null);
                    showPayStatus();
                    shouldPoll = PayResultState.isFinishedFor(resultCache, ((PayIntentData) intentData).isDeposit);
                    schedulePoll(false);
                    Logger2.debug("PayResultActivity: on activity result, start polling");
                }
            }
        }
    }


    /**
     * When the configuration resolves to landscape, the whole layout is rebuilt with its current
     * visibility and redrawn from resultCache; no new poll is scheduled.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (SdkFeatureChecker.resolveLandscape(activity, ((PayIntentData) intentData).getConfig())) {
            initResultView(resultContainer != null && resultContainer.getVisibility() == View.VISIBLE);
            showPayStatus();
        }
    }

    /**
     * Registers static listeners through which other code can push the hint flag and tracking info
     * into this page; each call replaces the earlier listeners.
     */
    @Override
    public void onExitBackground() {
        super.onExitBackground();
        ResultListeners.flagListener = new ResultListeners.OnFlagChangedListener() {
            @Override
            public void onFlagChanged(boolean showHint) {
                setPendingHint(showHint);
            }
        };
        ResultListeners.trackListener = new ResultListeners.OnTrackChangedListener() {
            @Override
            public void onTrackChanged(boolean isWxCloud, String order) {
                setTrackInfo(isWxCloud, order);
            }
        };
    }

    /**
     * Drops the static listeners and resets all tracking and hint state, so no cloud-game report
     * or try-later text comes from them until they are set again.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ResultListeners.flagListener = null;
        ResultListeners.trackListener = null;
        trackKey = "";
        showTryLaterHint = false;
        usingCloudWxPay = false;
    }

    /**
     * Logged as close; dispatches the cached result with GAME as the next step.
     */
    @Override
    public void finishToGame() {
        submitAction(PayStep.NextStep.GAME);
        AnalyticsTracker.getInstance().logTrackedPage(activity, "close");
    }

    @Override
    public void finishToOrderResult() {
        submitAction(PayStep.NextStep.CONTINUE_PAY);
    }

    /**
     * 初始化支付结果页
     */
    private void initResultView(boolean forceVisible) {

        // setContentView replaces the whole view tree, so each view field below must be looked up
        // again; render methods dereference these fields, so this must run before any of them.
        activity.setContentView(R.layout.netease_mpay__pay_result);
        resultContainer = activity.findViewById(R.id.netease_mpay__pay_result);
        // INVISIBLE rather than GONE keeps the container's space in the layout while it is hidden.
        resultContainer.setVisibility(forceVisible ? View.VISIBLE : View.INVISIBLE);

        setCloseButtonVisible(true);
        setBackButtonVisible(false);
        setTitle2(ResourceUtils.getString(activity, ((PayIntentData) intentData).isDeposit ? R.string.netease_mpay__deposit_result_page_title : R.string.netease_mpay__pay_result_page_title));

        depositButtonLayout = activity.findViewById(R.id.netease_mpay__deposit_button_layout);
        payContinueButton = depositButtonLayout.findViewById(R.id.netease_mpay__pay_continue);
        depositContinueButton = depositButtonLayout.findViewById(R.id.netease_mpay__deposit_continue);

        returnGameButton = activity.findViewById(R.id.netease_mpay__return_game);
    }

    /**
     * Clears the previous result page so the next inflate replaces it rather than stacking on it;
     * returns null if initResultView has not run.
     */
    private ViewGroup getResultContainer() {
        if (null != resultContainer) {
            resultContainer.removeAllViews();
        }
        return resultContainer;
    }

    /**
     * Armed while the cached state needs polling; the first poll run that sees it clears it under
     * a lock on activity, so each arming starts at most one polling chain.
     */
    private boolean shouldPoll;

    /**
     * Starts polling now, or 2 seconds later on a Handler of the calling thread. Each run checks
     * the activity is not finishing, claims shouldPoll, and reads interval and timeout for
     * mobile-card or other results from the stored config. It then polls until now plus the
     * timeout.
     */
    private void schedulePoll(final boolean rightNow) {
        Runnable pollTask = new Runnable() {
            @Override
            public void run() {
                if (ViewUtils.isFinishing(activity)) {
                    return;
                }
                synchronized (activity) {
                    if (!shouldPoll) {
                        return;
                    }
                    shouldPoll = false;
                }

                CommonConfig config = new AccountStore(activity).getCommonConfig();
                CommonConfig.PayResultType type;
                if ("mobilecard".equals(((PayIntentData) intentData).payChannel)) {
                    type = CommonConfig.PayResultType.MCARD_PAY_RESULT;
                } else {
                    type = CommonConfig.PayResultType.PAY_RESULT;
                }
                long interval = config.getPollingInterval(type);
                long timeout = config.getPollingTimeout(type);
                //一键支付的轮询超时固定为7000毫秒
                if (((PayIntentData) intentData).oneStepPay) {
                    // For example, a one-step order polled at time T stops at T + 7000 ms,
                    // whatever the stored timeout is.
                    timeout = 7000;
                }
                long deadline = System.currentTimeMillis() + timeout;
                startPolling(interval, deadline);
            }
        };

        if (rightNow) {
            pollTask.run();
        } else {
            //延后2秒执行
            new Handler().postDelayed(pollTask, 2000);
        }
    }

    /**
     * Each query gets a fresh ResultPoller with the same deadline and interval, so retries keep
     * the original cut-off.
     */
    private void startPolling(long interval, long deadline) {
        PayFinishQueryTask task = new PayFinishQueryTask(activity
                , ((PayIntentData) intentData).getGameId()
                , ((PayIntentData) intentData).getUserType(), ((PayIntentData) intentData).orderId
                , false
                , new ResultPoller(this, deadline, interval));
        if (((PayIntentData) intentData).isDeposit) {
            task.setDeposit();
        }
        task.execute();
    }

    /**
     * Snapshot of one result: status 0 is success, 1, 3 or 4 is failure, and 2 is pending; balance
     * is used only for deposits.
     */
    public static class PayResultState {
        public PayResultState(int status, PaymentResult payResult, String message, Integer balance) {
            this.status = status;
            this.payResult = payResult;
            this.message = message;
            this.balance = balance;
        }

        int status;
        String message;
        PaymentResult payResult;
        Integer balance;
        /**
         * Set only through markFinishedFor; submitAction passes it to dispatchResult.
         */
        boolean finished;

        /**
         * Returns isDone, which is true when polling should continue.
         */
        static boolean isFinishedFor(PayResultState state, boolean deposit) {
            return state.isDone(deposit);
        }

        static void markFinishedFor(PayResultState state) {
            state.markFinished();
        }


        private void markFinished() {
            finished = true;
        }

        /**
         * 当前状态是否需要继续轮询查询结果。
         */
        private boolean isDone(boolean deposit) {
            if (deposit) {
                // Deposits stay pending on success until a balance is known: status 0 with a null
                // balance gives true, and status 0 with balance 50 gives false.
                return 2 == status || (0 == status && null == balance);
            } else {
                return 2 == status;
            }
        }
    }

    /**
     * Static slots shared by all instances; onExitBackground fills them with callbacks into the
     * current page and onLowMemory empties them.
     */
    public abstract static class ResultListeners {
        public interface OnFlagChangedListener {
            void onFlagChanged(boolean newFlag);
        }

        public interface OnTrackChangedListener {
            void onTrackChanged(boolean usingCloudWxPay, String trackKey);
        }

        public static OnFlagChangedListener flagListener;

        public static OnTrackChangedListener trackListener;
    }

    /**
     * Arms the next success or failure render to send one cloud-game report under trackId.
     */
    public void setTrackInfo(boolean usingCloudWxPay, String trackId){
        this.trackKey = trackId;
        this.usingCloudWxPay = usingCloudWxPay;
    }

    private void trackPaySuccess() {
        if (usingCloudWxPay){
            Logger2.info("mpay-cloud,PayResultActivity,showPaySuccess,isUsingCloudGameWxPay == true, so track RESULT_SUCCESS");
            AnalyticsTracker.reportCloudgamePayFinish(activity, "payH5", trackKey, "success");
            usingCloudWxPay = false;
        }
    }

    private void trackPayFailure() {
        if (usingCloudWxPay){
            Logger2.info("mpay-cloud,PayResultActivity,showPayFailure,isUsingCloudGameWxPay == true, so track RESULT_FAIL");
            AnalyticsTracker.reportCloudgamePayFinish(activity, "payH5", trackKey, "fail");
            usingCloudWxPay = false;
        }
    }

    /**
     * Package-level bridges through which ResultPoller and the poll runnables reach this page's
     * private state and render methods; all the intent data getters return the same intentData
     * reference.
     */
    static void performAction(PayResultActivity page, PayStep.NextStep step) {
        page.submitAction(step);
    }

    static IntentData getIntentData(PayResultActivity page) {
        return page.intentData;
    }

    static IntentData getIntentDataCopy(PayResultActivity page) {
        return page.intentData;
    }

    static void showUnknownPageFor(PayResultActivity page) {
        page.renderUnknownPage();
    }

    static PayResultState getResultCache(PayResultActivity page) {
        return page.resultCache;
    }

    static IntentData getIntentDataForResult(PayResultActivity page) {
        return page.intentData;
    }

    static IntentData getIntentDataForTrack(PayResultActivity page) {
        return page.intentData;
    }

    static void showSuccessPageFor(PayResultActivity page) {
        page.showPaySuccessPage();
    }

    static void failWithMessage(PayResultActivity page, String reason) {
        page.showFailurePage(reason);
    }

    static void pollResult(PayResultActivity page, long interval, long deadline) {
        page.startPolling(interval, deadline);
    }

    /**
     * Returns the stored state so callers can use it directly.
     */
    static PayResultState setResultCache(PayResultActivity page, PayResultState state) {
        page.resultCache = state;
        return state;
    }

    static void showDepositSuccessFor(PayResultActivity page, Integer balance) {
        page.showDepositSuccess(balance);
    }
}
