package com.netease.mpay.task.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.netease.mpay.R;
import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.pay.CheckStandCallbackRequest;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.core.Task;
import com.netease.mpay.widget.AlertDialogBuilder;

/**
 * The offer the server makes a player who leaves the checkout (its hint): paying now ends in
 * onConfirm, leaving in onExit. The player's answer goes back to the server with the offer's
 * callback key and payload when it gave them. With no offer (no callback key) the hint is the
 * name of the channel still open to the player.
 */
public class CheckStandTask {

    public interface Callback {
        void onConfirm();

        void onExit();
    }

    private final Activity activity;
    private final String hint;
    private final AccountStorage storage;
    private final AccountRecord account;
    private final Callback callback;
    private String callbackKey;
    private String callbackPayload;

    public CheckStandTask(Activity activity, String hint, AccountStorage storage, AccountRecord account, Callback callback) {
        this.activity = activity;
        this.hint = hint;
        this.storage = storage;
        this.account = account;
        this.callback = callback;
    }

    public CheckStandTask setCallbackKey(String callbackKey) {
        this.callbackKey = callbackKey;
        return this;
    }

    public CheckStandTask setCallbackPayload(String callbackPayload) {
        this.callbackPayload = callbackPayload;
        return this;
    }

    public void execute() {
        String message = TextUtils.isEmpty(hint) ? activity.getString(R.string.netease_mpay__pay_leave_confirm)
                : TextUtils.isEmpty(callbackKey) ? activity.getString(R.string.netease_mpay__pay_leave_with_channel, hint) : hint;
        new AlertDialogBuilder(activity).show(message,
                activity.getString(R.string.netease_mpay__checkstand_pay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        report(true);
                        callback.onConfirm();
                    }
                },
                activity.getString(R.string.netease_mpay__pay_leave), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        report(false);
                        callback.onExit();
                    }
                }, false);
    }

    private void report(final boolean confirmed) {
        if (TextUtils.isEmpty(callbackKey) || account == null) {
            return;
        }
        new Task(activity, storage.getGameId(), null, null) {
            @Override
            public Object execute(TaskContext context) throws ApiException {
                return new ApiClient(activity, appId, channel).execute(
                        new CheckStandCallbackRequest(appId, account.uid, account.token, callbackKey, callbackPayload, confirmed));
            }
        }.skipSession().enableBackground().execute();
    }
}
