/*
 * Drives the deposit-amount screen: the user's balance, an optional e-card deposit entry, the
 * price still needed, and a grid of configured amounts. When the screen is built, it uses the
 * balance carried in the intent data. If there is none, it hides the checkstand and loads the
 * balance through UserStatusTask, whose BalanceLoadCallback fills the view. Tapping an amount
 * creates a deposit order and opens the channel-selection screen. Returned results either finish
 * through payManager or trigger a background balance reload, and the static helpers let
 * package-level callbacks reach private state.
 */
package com.netease.mpay.pay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.intent.ActivityResultData;
import com.netease.mpay.intent.DepositIntentData;
import com.netease.mpay.intent.PayStep;
import com.netease.mpay.pay.adapter.DepositAmountAdapter;
import com.netease.mpay.server.response.DepositOrderResp;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.storage.module.CommonConfig;
import com.netease.mpay.storage.store.AccountStore;
import com.netease.mpay.task.UserStatusTask;
import com.netease.mpay.task.core.Task;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.DepositOrderTask;
import com.netease.mpay.view.widget.GridSpaceDecoration;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.ViewUtils;

public class DepositAmountPage extends PayActivityBase {

    public DepositAmountPage(FragmentActivity activity) {
        super(activity);
    }

    private View checkstandView;
    private TextView balanceText;

    private Integer balance;

    /**
     * parseIntent here builds a DepositIntentData, which this cast relies on.
     */
    public static DepositIntentData getIntentData(DepositAmountPage page) {
        return (DepositIntentData) page.intentData;
    }

    /**
     * Used by BalanceLoadCallback to store a freshly loaded balance; it returns the value it
     * stored.
     */
    public static Integer setBalanceValue(DepositAmountPage page, Integer balance) {
        page.balance = balance;
        return balance;
    }

    /**
     * These two entry points let BalanceLoadCallback run the private view methods once a load has
     * finished.
     */
    public static void bindDepositViewFor(DepositAmountPage page) {
        page.bindDepositView();
    }

    public static void refreshBalanceFor(DepositAmountPage page) {
        page.refreshBalance();
    }

    @Override
    public DepositIntentData parseIntent(Intent activityIntent) {
        return new DepositIntentData(activityIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent, ActivityResultData result) {
        super.onActivityResult(requestCode, resultCode, resultIntent, result);
        if (result instanceof PayStep) {
            PayStep nextStep = (PayStep) result;
            // GAME and CONTINUE_PAY forward the result code, payment result and message to
            // payManager. Any other next step reloads the balance in the background, which
            // rewrites only the balance text.
            switch (nextStep.nextStep) {
                case GAME:
                case CONTINUE_PAY:
                    payManager.notifyResult(nextStep.nextStep, nextStep.resultCode, nextStep.paymentResult, nextStep.message);
                    break;
                default:
                    loadBalance(false);
                    break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The back button appears only for entryType 1; other entry types get the close button
        // alone.
        activity.setContentView(R.layout.netease_mpay__select_deposit_amount);
        setCloseButtonVisible(true);
        setBackButtonVisible(((DepositIntentData) intentData).entryType == 1);
        setTitle2(ResourceUtils.getString(activity, R.string.netease_mpay__recharge_title));
        checkstandView = activity.findViewById(R.id.netease_mpay__deposit_checkstand);
        // A balance carried in the intent lets the view bind at once, with no status request.
        balance = ((DepositIntentData) intentData).balance;
        if (balance != null) {
            bindDepositView();
        } else {
            // keep the layout hidden until the balance is loaded
            checkstandView.setVisibility(View.INVISIBLE);
            // On success, BalanceLoadCallback calls bindDepositView, which makes the checkstand
            // visible again.
            loadBalance(true);
        }
    }

    /**
     * forView selects the status type sent to UserStatusTask. Through BalanceLoadCallback, it also
     * decides whether success rebuilds the whole view (true) or only the balance text (false). A
     * background load relies on bindDepositView having already set balanceText, because
     * refreshBalance writes to it.
     */
    public void loadBalance(boolean forView) {
        Task task = new UserStatusTask(activity, ((DepositIntentData) intentData).getGameId(), ((DepositIntentData) intentData).getUserType(),
                forView ? UserStatusTask.StatusType.USER_BALANCE_IN_FOREGROUND : UserStatusTask.StatusType.USER_BALANCE_IN_BACKGROUND,
                new BalanceLoadCallback(this, forView));
        task.execute();
    }

    private void refreshBalance() {
        // Appends the localized unit string to the number, e.g. a balance of 120 becomes "120"
        // followed by that unit.
        balanceText.setText(balance + ResourceUtils.getString(activity, R.string.netease_mpay__price_unit_dian));
    }

    private void bindDepositView() {
        checkstandView.setVisibility(View.VISIBLE);
        ((TextView) activity.findViewById(R.id.netease_mpay__username)).setText(accountInfo.username);
        balanceText = (TextView) activity.findViewById(R.id.netease_mpay__user_balance_amount);

        // The stored common config decides both whether the e-card channel appears and which
        // amounts the grid offers.
        CommonConfig commonConfig = new AccountStore(activity).getCommonConfig();
        View ecardDepositChannelView = activity.findViewById(R.id.netease_mpay__deposit_ecard_channel);
        if (commonConfig.isEcardEnabled()) {
            ecardDepositChannelView.setVisibility(View.VISIBLE);
            ecardDepositChannelView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    // Opens the e-card deposit screen with the current balance and the same order
                    // context, under request code 1.
                    ActivityLauncher.start(activity, ActivityLauncher.ActivityName.EcardDepositActivity, new DepositIntentData(((DepositIntentData) intentData).getCommonData(), ((DepositIntentData) intentData).uid, ((DepositIntentData) intentData).entryType, ((DepositIntentData) intentData).orderParams, ((DepositIntentData) intentData).price, balance), null, Integer.valueOf(1));
                }
            }.toListener());
        } else {
            ecardDepositChannelView.setVisibility(View.GONE);
        }

        balanceText.setText(balance + ResourceUtils.getString(activity, R.string.netease_mpay__price_unit_dian));

        TextView ipPriceView = (TextView) activity.findViewById(R.id.netease_mpay__order_price_of_amount);
        // The needed-balance line appears only when the intent carries a price;
        // OrderInit.parsePrice formats that price for the template.
        if (!TextUtils.isEmpty(((DepositIntentData) intentData).price)) {
            ipPriceView.setText(ResourceUtils.getString(activity, R.string.netease_mpay__ecard_need_balance_template, OrderInit.parsePrice(((DepositIntentData) intentData).price)));
            ipPriceView.setVisibility(View.VISIBLE);
        } else {
            ipPriceView.setVisibility(View.GONE);
        }

        boolean isLandscape = SdkFeatureChecker.isLandscapeConfig(activity);
        int[] depositAmounts = commonConfig.getPointList();
        if (depositAmounts != null && depositAmounts.length > 0) {
            RecyclerView rv = activity.findViewById(R.id.netease_mpay__depoist_amount_list);
            // Four columns in landscape and three in portrait; landscape also uses the larger
            // space_5 gap between cells.
            rv.setLayoutManager(new GridLayoutManager(activity, isLandscape ? 4 : 3));
            rv.setAdapter(new DepositAmountAdapter(activity, depositAmounts, new DepositAmountAdapter.OnAmountClickListener() {
                @Override
                public void onAmountClick(String amount) {
                    // Each tap passes the tapped amount string straight into a new deposit order.
                    startDepositOrder(amount);
                }
            }));
            int space = activity.getResources().getDimensionPixelSize(isLandscape ? R.dimen.netease_mpay__space_5 : R.dimen.netease_mpay__space_2);
            rv.addItemDecoration(new GridSpaceDecoration(space, space));
            rv.setHasFixedSize(true);
        } else {
            // no amounts configured to choose from
            payManager.notifyCancel(PayStep.NextStep.CONTINUE_PAY);
        }
    }

    /**
     * Creates a deposit order for the chosen amount with the account token, entry type, order
     * params and display mode. Success opens the deposit-channel selection screen with the new
     * order under request code 1.
     */
    public void startDepositOrder(final String amount) {
        new DepositOrderTask(activity, ((DepositIntentData) intentData).getGameId(), ((DepositIntentData) intentData).getUserType(), accountInfo.token, amount, ((DepositIntentData) intentData).entryType, ((DepositIntentData) intentData).orderParams, ViewUtils.getDisplayMode((Context) activity), new TaskCallback<DepositOrderResp>() {
            public void onOrderCreated(DepositOrderResp data) {
                ActivityLauncher.start(activity, ActivityLauncher.ActivityName.SelectDepositChannelActivity, new DepositIntentData(((DepositIntentData) intentData).getCommonData(), accountInfo.uid, ((DepositIntentData) intentData).price, amount, data), null, Integer.valueOf(1));
            }

            @Override
            public void onSuccess(DepositOrderResp result) {
                onOrderCreated(result);
            }

            @Override
            public void onError(TaskCallback.TaskError errorType, final String detail) {
                // With false as the third argument, failure, retry and cancel each only toast the
                // detail and leave the page as it is, so another attempt means tapping an amount
                // again. Logout reports ORDER_RESULT with the detail.
                handleTaskErrorWithRetry(errorType, detail, false, new RetryCallback() {
                    @Override
                    public void onFailure() {
                        toast(detail);
                    }

                    @Override
                    public void onRetry() {
                        toast(detail);
                    }

                    @Override
                    public void onCancel() {
                        toast(detail);
                    }

                    @Override
                    public void onLogout() {
                        payManager.notifyLogout(PayStep.NextStep.ORDER_RESULT, detail);
                    }
                });
            }
        }).execute();
    }

    @Override
    public void finishToGame() {
        // Closing reports a cancel back to the game, while finishToOrderResult reports one that
        // continues the pay flow.
        payManager.notifyCancel(PayStep.NextStep.GAME);
    }

    @Override
    public void finishToOrderResult() {
        payManager.notifyCancel(PayStep.NextStep.CONTINUE_PAY);
    }
}
