/*
 * Runs realname verification and reports a numeric status to a SetRealnameCallback, marking the
 * stored account as realname-verified when that status counts as set. startVerify uses the
 * realname API from ActivityTracker when one is registered and maps its VerifyResult to a status.
 * Without the API, it opens the set-realname activity in mode 1 and finishes with 999 in any other
 * mode. An ERR_ROLLBACK_REALNAME error also reopens that activity, and onFailure always finishes
 * with 999.
 */
package com.netease.mpay.task;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.MpayApi;
import com.netease.mpay.ActivityTracker;
import com.netease.mpay.SetRealnameCallback;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginIntentBuilder;
import com.netease.mpay.realname.AgeResult;
import com.netease.mpay.realname.RealnameCallback;
import com.netease.mpay.realname.VerifyResult;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.task.core.TaskCallback;

public class VerifyRealnameTask extends BaseRealnameTask {

    public VerifyRealnameTask(String tag, String title, int realnameMode,
                              Integer reqCode, SetRealnameCallback callback) {
        super(tag, title, reqCode);
        this.realnameMode = realnameMode;
        this.callback = callback;
    }

    int realnameMode;
    SetRealnameCallback callback;

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public boolean shouldRetry(TaskCallback.TaskError error, String message) {
        // Returning true after launching the activity signals a retry; any other error returns
        // false with no side effects.
        if (TaskCallback.TaskError.ERR_ROLLBACK_REALNAME == error) {
            launchRealnameActivity();
            return true;
        }
        return false;
    }

    public static void notifyStatus(VerifyRealnameTask task, int status) {
        task.finish(status);
    }

    private void launchRealnameActivity() {
        // The activity receives appId, channel, the config ActivityTracker holds for appId and the
        // same callback, along with requestCode.
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.SetRealnameActivity,
                new LoginIntentBuilder(
                        new IntentData.CommonData(this.appId, this.channel, ActivityTracker.getInstance().getConfig(this.appId)),
                        callback),
                null, requestCode);
    }

    @Override
    public void startVerify(String msg) {
        if (ActivityTracker.getInstance().getRealnameApi() == null) {
            if (1 == realnameMode) {
                launchRealnameActivity();
            } else {
                this.finish(999);
            }
            return;
        }

        // The VerifyResult status maps -1 to 1, 0 to 0 and 1 to 2; -2, any other value, a null
        // result or an age result all give 999.
        ActivityTracker.getInstance().getRealnameApi().verify(activity, msg, new RealnameCallback() {
            @Override
            public void onAgeApiFinish(AgeResult result) {
                notifyStatus(VerifyRealnameTask.this, 999);
            }

            @Override
            public void onVerifyApiFinish(VerifyResult result) {
                if (null == result) {
                    notifyStatus(VerifyRealnameTask.this, 999);
                } else if (-2 == result.status) {
                    notifyStatus(VerifyRealnameTask.this, 999);
                } else if (-1 == result.status) {
                    notifyStatus(VerifyRealnameTask.this, 1);
                } else if (0 == result.status) {
                    notifyStatus(VerifyRealnameTask.this, 0);
                } else if (1 == result.status) {
                    notifyStatus(VerifyRealnameTask.this, 2);
                } else {
                    notifyStatus(VerifyRealnameTask.this, 999);
                }
            }
        });
    }

    @Override
    public void onFailure(TaskCallback.TaskError error, String message) {
        finish(999);
    }

    private void finish(int status) {
        // With no callback, the status is dropped entirely, including the account update.
        if (null == callback) {
            return;
        }

        // The record is rewritten only when the account, supplied through setState, changes from
        // unverified to verified, and it keeps its current loggedIn flag. For example, status 0
        // with an unverified account updates storage only if RealnameStatus.isSet(0) returns true.
        if ((null != account) && !account.realnameVerified && MpayApi.RealnameStatus.isSet(status)) {
            // force update realname status
            account.realnameVerified = true;
            AccountStorage accountStorage = new AccountStorage(activity, appId);
            accountStorage.accounts().saveAccount(account, channel, account.loggedIn);
        }

        callback.onFinish(status);
    }
}
