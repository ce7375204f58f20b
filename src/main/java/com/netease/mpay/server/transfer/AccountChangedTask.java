/*
 * Asks the user to confirm continuing after an account change and turns the answer into the task's
 * blocking result. handleInput casts the input to Integer, and checkAccountChanged moves the work
 * to the UI thread. There, showAccountChangedAlert either answers at once or shows a two-button
 * dialog, and the callback calls setResult with a Boolean, which releases TransferTask.execute.
 */
package com.netease.mpay.server.transfer;

import android.app.Activity;
import android.content.DialogInterface;

import com.netease.mpay.AccountUtils;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.widget.AlertDialogBuilder;

public class AccountChangedTask extends TransferTask {

    public interface ResultCallback {
        void onResult(boolean isAllow);
    }

    public AccountChangedTask(Activity act, String accountId, String extraData) {
        super(act, accountId, extraData);
    }

    public void checkAccountChanged(final Integer num) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AccountChangedTask.showAccountChangedAlert(activity, accountId, num, new ResultCallback() {
                    @Override
                    public void onResult(boolean isAllow) {
                        setResult(isAllow);
                    }
                });
            }
        });
    }

    @Override
    public void handleInput(Object input) {
        checkAccountChanged((Integer) input);
    }

    public static void showAccountChangedAlert(Activity act, String accountId, Integer num, final ResultCallback callback) {
        // A null count means there is nothing to confirm, so the callback runs at once on the
        // calling thread with true. Calls through execute never reach this branch, because execute
        // rejects null input before handleInput.
        if (num == null) {
            callback.onResult(true);
        } else {
            AlertDialogBuilder builder = new AlertDialogBuilder(act);
            builder.setActionParams("account_changed_alert", "login", "cancel");
            // The count is formatted into an account-specific warning string; OK answers true and
            // Cancel answers false.
            builder.show(AccountUtils.getStringForAccount(act, accountId, R.string.netease_mpay__login_account_changed_warning, num.intValue()), ResourceUtils.getString(act, R.string.netease_mpay__ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onResult(true);
                }
            }, ResourceUtils.getString(act, R.string.netease_mpay__cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onResult(false);
                }
            }, false);
        }
    }

}
