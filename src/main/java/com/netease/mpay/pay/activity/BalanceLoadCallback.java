/*
 * Receives the outcome of the user-status task that DepositAmountPage starts to fetch the balance.
 * On success it stores the balance on the page, then either builds the whole deposit view
 * (foreground load) or only updates the balance text (background reload). On error it hands a
 * BalanceErrorListener to the page's error handling.
 */
package com.netease.mpay.pay.activity;

import com.netease.mpay.server.response.RealnameStatusResponse;
import com.netease.mpay.task.UserStatusTask;
import com.netease.mpay.task.core.TaskCallback;

class BalanceLoadCallback implements UserStatusTask.StatusListener {
    final DepositAmountPage page;
    final boolean inForeground;

    public BalanceLoadCallback(DepositAmountPage page, boolean inForeground) {
        this.page = page;
        this.inForeground = inForeground;
    }

    @Override
    public void onStatusSuccess(RealnameStatusResponse response) {
        DepositAmountPage.setBalanceValue(page, response.balance);

        if (inForeground) {
            DepositAmountPage.bindDepositViewFor(page);
        } else {
            DepositAmountPage.refreshBalanceFor(page);
        }
    }

    @Override
    public void onStatusError(TaskCallback.TaskError errorType, String detail) {
        page.handleTaskError(errorType, detail, new BalanceErrorListener(this, detail));
    }
}
