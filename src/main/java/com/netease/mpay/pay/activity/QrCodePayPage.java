/*
 * Runs the QR-code payment screen. On build it loads the game's stored user config and fetches a
 * QR code sized from dimension resources; QrCodeFetchCallback then renders the scan layout and
 * starts QrCodePollTask. The poll task queries the order status repeatedly. It switches to a
 * scanned layout, opens the pay result on success or failure, or shows an expired layout whose
 * refresh button stops polling and fetches a new code. ViewSwitcher keeps the scan, scanned and
 * expired layouts, so showing one hides the others it has shown. Closing the page runs
 * ExitPayTask, which may cancel back to the game.
 */
package com.netease.mpay.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.ActivityResultData;
import com.netease.mpay.intent.PayIntentData;
import com.netease.mpay.intent.PayStep;
import com.netease.mpay.intent.QrCodePayIntentData;
import com.netease.mpay.server.response.ExternalQrCodeQueryResponse;
import com.netease.mpay.server.response.QrCodeOrder;
import com.netease.mpay.server.response.QrCodeResponse;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.UserConfig2;
import com.netease.mpay.task.TokenRequestTask;
import com.netease.mpay.task.core.Task;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.ExitPayTask;
import com.netease.mpay.task.pay.QrCodeFetchTask;
import com.netease.mpay.view.content.ContentBase;
import com.netease.mpay.widget.AlertDialogBuilder;
import com.netease.mpay.widget.PollingWidget;
import com.netease.mpay.widget.SafeClickListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class QrCodePayPage extends PayActivityBase {
    private UserConfig2 userInfo;
    /**
     * Pixel sizes for the QR image and its center icon, read lazily on the first fetch and sent
     * with every fetch.
     */
    private int qrCodeWidth;
    private int qrIconSize;

    /**
     * Shows one QR-page sub-layout at a time, caching each layout by its id after its first
     * lookup.
     */
    public class ViewSwitcher {
        HashMap viewCache;

        private ViewSwitcher() {
        }

        /**
         * Takes the target from the cache or the activity, hides every other layout cached so far,
         * then shows and caches the target. A layout never passed here is never hidden by it, e.g.
         * a first switch to the expired layout leaves the others as the XML sets them.
         */
        public ViewGroup toTargetLayout(int targetLayoutId) {
            if (viewCache == null) {
                viewCache = new HashMap();
            }

            ViewGroup curViewGroup = (ViewGroup) viewCache.get(targetLayoutId);
            if (curViewGroup == null) {
                curViewGroup = (ViewGroup) activity.findViewById(targetLayoutId);
            }
            // hide every other cached layout
            for (Iterator<Map.Entry> it = viewCache.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry e = it.next();
                // Unboxes the key to compare it with the int id; the target itself is skipped here
                // and shown below.
                if (e != null && targetLayoutId != (Integer) e.getKey()) {
                    ViewGroup vg = (ViewGroup) e.getValue();
                    if (vg != null) {
                        vg.setVisibility(View.GONE);
                    }
                }
            }

            curViewGroup.setVisibility(View.VISIBLE);
            // The cache belongs to this switcher, and showQrCodePage creates a new switcher after
            // each setContentView, so views from an older layout are not reused.
            viewCache.put(targetLayoutId, curViewGroup);
            return curViewGroup;
        }
    }

    private ViewSwitcher viewSwitcher;
    /**
     * Current poll task; QrCodeFetchCallback sets it and clearDialogs stops and clears it.
     */
    private PollingWidget pollTask;
    /**
     * Storage for the current game, opened when the screen is built and later handed to
     * ExitPayTask.
     */
    private AccountStorage storeModule;
    private ContentBase contentView;

    public QrCodePayPage(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Package-level entry points that let QrCodeFetchCallback and its listeners reach private
     * members of the page.
     */
    public static void renderQrCodePage(QrCodePayPage page, QrCodeResponse response) {
        page.showQrCodePage(response);
    }

    public static PollingWidget setPollTask(QrCodePayPage page, PollingWidget task) {
        page.pollTask = task;
        return task;
    }

    public static PollingWidget getPollTask(QrCodePayPage page) {
        return page.pollTask;
    }

    public static void requestQrCodeFor(QrCodePayPage page, QrCodeOrder prevOrder) {
        page.requestQrCode(prevOrder);
    }

    public static AlertDialogBuilder getProgressDialog(QrCodePayPage page) {
        return page.getDialog();
    }

    public static QrCodePayIntentData getIntentData(QrCodePayPage page) {
        return (QrCodePayIntentData) page.intentData;
    }

    @Override
    public QrCodePayIntentData parseIntent(Intent activityIntent) {
        return new QrCodePayIntentData(activityIntent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        storeModule = new AccountStorage(activity, ((QrCodePayIntentData) intentData).getGameId());
        // Loaded before the first fetch, since fillQrCodeViews reads thirdAppInstalled from this
        // config.
        userInfo = storeModule.getGameStorage().getConfig();
        requestQrCode(null);
    }

    private void showQrCodePage(final QrCodeResponse response) {
        // Each rendered response resets the content view and the switcher, so a refreshed code
        // rebuilds the screen from scratch.
        activity.setContentView(R.layout.netease_mpay__pay_qrcode);
        viewSwitcher = new ViewSwitcher();

        setCloseButtonVisible(true);
        setBackButtonVisible(false);
        setTitle2(ResourceUtils.getString(activity, R.string.netease_mpay__qr_code_pay));

        fillQrCodeViews(response);
    }

    private void fillQrCodeViews(QrCodeResponse response) {
        ViewGroup scanQrCodePage = viewSwitcher.toTargetLayout(R.id.netease_mpay__pay_qrcode_scan);
        ImageView imageView = scanQrCodePage.findViewById(R.id.netease_mpay__img_qr_code);
        imageView.setImageBitmap(response.qrCode);
        imageView.setVisibility(View.VISIBLE);

        ImageView iconView = scanQrCodePage.findViewById(R.id.netease_mpay__icon_qr_code);
        if (response.icon != null) {
            iconView.setImageBitmap(response.icon);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }

        // The stored flag picks between the two tip blocks. Only the no-app tip names the scanning
        // app, and only when the order supplies a name.
        boolean hasThirdInstalled = userInfo.thirdAppInstalled;
        View noThirdView = scanQrCodePage.findViewById(R.id.netease_mpay__pay_tips_no_third);
        View thirdExistsView = scanQrCodePage.findViewById(R.id.netease_mpay__pay_tips_with_third);
        if (hasThirdInstalled) {
            noThirdView.setVisibility(View.GONE);
            thirdExistsView.setVisibility(View.VISIBLE);
        } else {
            noThirdView.setVisibility(View.VISIBLE);
            thirdExistsView.setVisibility(View.GONE);

            TextView tipsView = scanQrCodePage.findViewById(R.id.netease_mpay__scan_app);
            if (!TextUtils.isEmpty(response.order.scanAppName)) {
                tipsView.setVisibility(View.VISIBLE);
                tipsView.setText(response.order.scanAppName);
            } else {
                tipsView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent, ActivityResultData result) {
        // Unlike DepositAmountPage, this does not call the base onActivityResult and forwards only
        // PayStep results.
        if (result instanceof PayStep) {
            PayStep nextStep = (PayStep) result;
            // A returned step is forwarded when it came from request code 2 or reports itself
            // finished.
            if (2 == requestCode || nextStep.isFinished()) {
                // In a deposit flow, a finished step keeps its own next step; in every other case
                // the result goes to the game. For example, an unfinished result from request code
                // 2 goes to GAME along with its pay data.
                payManager.notifyResultWithData(((QrCodePayIntentData) intentData).deposit && nextStep.isFinished() ? nextStep.nextStep : PayStep.NextStep.GAME, nextStep.resultCode, nextStep.paymentResult, nextStep.message, nextStep.payData);
            }
        }
    }

    private void requestQrCode(final QrCodeOrder prevOrder) {
        // Sizes are resolved only while either is still non-positive, so later fetches reuse them.
        if (qrCodeWidth <= 0 || qrIconSize <= 0) {
            Resources res = activity.getResources();
            qrCodeWidth = res.getDimensionPixelSize(R.dimen.netease_mpay__img_qr_code_pay_size);
            qrIconSize = res.getDimensionPixelSize(R.dimen.netease_mpay__icon_qr_code_pay_size);
        }
        // prevOrder is null for the first fetch and for retries from the expired layout or the
        // error handling. It carries the earlier order only when retried from the no-image dialog.
        new QrCodeFetchTask(activity, ((QrCodePayIntentData) intentData).getGameId(), ((QrCodePayIntentData) intentData).getUserType(), ((QrCodePayIntentData) intentData).payOrder, ((QrCodePayIntentData) intentData).channel, ((QrCodePayIntentData) intentData).entryType,
                prevOrder,
                qrCodeWidth, qrIconSize,
                new QrCodeFetchCallback(this)
        ).execute();
    }

    private void startPayTask() {
        // On exit it stops polling, drops the content view and cancels back to the game; on
        // continue it leaves the page as it is.
        new ExitPayTask(activity, null, storeModule, accountInfo, new ExitPayTask.Callback() {
            @Override
            public void onExit() {
                clearDialogs();
                payManager.notifyCancel(PayStep.NextStep.GAME);
            }

            @Override
            public void onContinue() {
            }
        }).execute();
    }

    @Override
    public void finishToGame() {
        startPayTask();
    }

    /**
     * The back path takes the same ExitPayTask route as closing.
     */
    @Override
    public void finishToOrderResult() {
        finishToGame();
    }

    /**
     * Polls the order status with TokenRequestTask, using the order's poll params. Each result
     * goes through handleStatus, which returns true only after it has opened the pay result for
     * success or failure.
     */
    public class QrCodePollTask extends PollingWidget {
        /**
         * Starts null, then holds the last response's qrcodeStatus as text, which the next query
         * sends.
         */
        String orderId = null;
        /**
         * Previous status, so a state repeated across polls is acted on only once.
         */
        ExternalQrCodeQueryResponse.Status lastStatus = null;

        public QrCodePollTask(Activity activity, QrCodeOrder order) {
            super(activity, order.pollParams);
        }

        @Override
        public Task createTask(TaskCallback callback) {
            return new TokenRequestTask(QrCodePayPage.this.activity,
                    ((QrCodePayIntentData) intentData).getGameId(),
                    ((QrCodePayIntentData) intentData).getUserType(),
                    ((QrCodePayIntentData) intentData).uid,
                    ((QrCodePayIntentData) intentData).payOrder,
                    orderId, callback);
        }

        @Override
        public boolean onPollResult(Object d) {
            return handleStatus((ExternalQrCodeQueryResponse) d);
        }

        @Override
        public void onPollError(TaskCallback.TaskError error, String detail) {
            // An expired code stops polling and swaps to the expired layout with its refresh
            // button; every other error keeps PollingWidget's default handling.
            if (TaskCallback.TaskError.ERR_QR_CODE_EXPIRED == error) {
                // 二维码过期提示刷新
                stop();
                showExpiredState();
            } else {
                super.onPollError(error, detail);
            }
        }

        @Override
        public void onStop() {
        }

        /**
         * Example: two SCANNED_AND_PAYING polls followed by PAY_SUCCESS switch to the scanned
         * layout once. They then open the success result with the order serial, returning true
         * only on that last poll.
         */
        public boolean handleStatus(ExternalQrCodeQueryResponse response) {
            if (response == null) {
                return false;
            }

            // Recorded before the duplicate check, so orderId still updates when the status has
            // not changed.
            orderId = String.valueOf(response.qrcodeStatus);
            ExternalQrCodeQueryResponse.Status curStatus = response.getStatus();
            if (lastStatus == curStatus) {
                return false;
            }
            lastStatus = curStatus;
            switch (lastStatus) {
                case SCANNED_AND_PAYING:
                    showScannedState();
                    return false;
                // Success carries result 0 with the order serial and a return-to-game note.
                // Failure carries result 1 with PAY_CHANNEL_ERROR and a prompt to order again.
                case PAY_SUCCESS:
                    openPayResult(new PayIntentData((QrCodePayIntentData) intentData).setEntryType(((QrCodePayIntentData) intentData).entryType).setResult(0, PaymentResult.SUCCESS, null).setPayInfo(response.orderSn, ResourceUtils.getString(QrCodePayPage.this.activity, R.string.netease_mpay__return_game_to_deliver_product)));
                    return true;
                case PAY_FAILURE:
                    openPayResult(new PayIntentData((QrCodePayIntentData) intentData).setEntryType(((QrCodePayIntentData) intentData).entryType).setResult(1, PaymentResult.PAY_CHANNEL_ERROR, ResourceUtils.getString(QrCodePayPage.this.activity, R.string.netease_mpay__return_game_to_order_again)).setPayInfo(response.orderSn, null));
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * Reached from onPollError after the poll was stopped; pollTask stays referenced until the
     * refresh click runs clearDialogs.
     */
    private void showExpiredState() {
        ViewGroup v = viewSwitcher.toTargetLayout(R.id.netease_mpay__pay_qrcode_expired);
        ((TextView) v.findViewById(R.id.netease_mpay__result_text)).setText(R.string.netease_mpay__scan_qrcode_expired);
        ((TextView) v.findViewById(R.id.netease_mpay__description_text)).setText(R.string.netease_mpay__refresh_qrcode2);
        v.findViewById(R.id.netease_mpay__refresh).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                clearDialogs();
                // Stops any remaining poll first, then fetches a fresh code with no previous
                // order.
                requestQrCode(null);
            }
        }.toListener());
    }

    /**
     * The null checks and resets make a second call do nothing.
     */
    private void clearDialogs() {
        if (pollTask != null) {
            pollTask.stop();
            pollTask = null;
        }
        if (contentView != null) {
            contentView.dismiss();
            contentView = null;
        }
    }

    private void showScannedState() {
        // Switching hides the scan layout, so the QR image disappears once the code is scanned.
        viewSwitcher.toTargetLayout(R.id.netease_mpay__pay_qrcode_scanned);
    }

}
