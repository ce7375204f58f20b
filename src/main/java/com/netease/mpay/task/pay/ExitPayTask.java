package com.netease.mpay.task.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.netease.mpay.R;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.widget.AlertDialogBuilder;

/**
 * Asks whether the player really leaves the payment, naming the pay method still open to them
 * when there is one: leaving ends in onExit, staying in onContinue.
 */
public class ExitPayTask {

    public interface Callback {
        void onExit();

        void onContinue();
    }

    private final Activity activity;
    private final String payMethod;
    private final Callback callback;

    public ExitPayTask(Activity activity, String payMethod, AccountStorage storage, AccountRecord account, Callback callback) {
        this.activity = activity;
        this.payMethod = payMethod;
        this.callback = callback;
    }

    public void execute() {
        String message = TextUtils.isEmpty(payMethod) ? activity.getString(R.string.netease_mpay__pay_leave_confirm)
                : activity.getString(R.string.netease_mpay__pay_leave_with_channel, payMethod);
        new AlertDialogBuilder(activity).show(message,
                activity.getString(R.string.netease_mpay__pay_leave), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExit();
                    }
                },
                activity.getString(R.string.netease_mpay__pay_stay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onContinue();
                    }
                }, false);
    }
}
