package com.netease.mpay.pay.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityDelegate;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.PayIntentData2;
import com.netease.mpay.intent.PayStep;
import com.netease.mpay.pay.PayResultNotifier;
import com.netease.mpay.server.response.PayQueryResponse;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.core.TaskCallback;

/**
 * A screen with no view of its own that asks the server how an order ended and returns that to
 * the game: paid, failed with the server's reason, or still unknown.
 */
public abstract class PayTaskBaseController extends ActivityDelegate {
    protected AccountRecord payAccount;
    protected PayResultNotifier payManager;

    public PayTaskBaseController(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public IntentData parseIntent(Intent intent) {
        return new PayIntentData2(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        payManager = new PayResultNotifier(activity, intentData);
        PayIntentData2 data = (PayIntentData2) intentData;
        payAccount = new AccountStorage(activity, data.getGameId()).accounts().getAccount(data.uid);
        if (payAccount == null) {
            payManager.notifyLogout(PayStep.NextStep.GAME, null);
            return;
        }
        queryPayment();
    }

    public abstract void queryPayment();

    /** False once the screen is gone; a late answer is then dropped. */
    public abstract boolean checkEnabled();

    protected void handleQueryResult(PayQueryResponse result) {
        if (!checkEnabled()) {
            return;
        }
        if (result.isSuccess()) {
            payManager.notifySuccess(PayStep.NextStep.GAME);
        } else if (result.isFailed()) {
            payManager.notifyChannelError(PayStep.NextStep.GAME, result.message);
        } else {
            payManager.notifyUnknownChannel(PayStep.NextStep.GAME);
        }
    }

    protected void handleQueryError(TaskCallback.TaskError error, String message) {
        if (!checkEnabled()) {
            return;
        }
        if (TaskCallback.TaskError.ERR_LOGOUT == error) {
            payManager.notifyLogout(PayStep.NextStep.GAME, message);
        } else {
            payManager.notifyUnknownChannel(PayStep.NextStep.GAME);
        }
    }
}
