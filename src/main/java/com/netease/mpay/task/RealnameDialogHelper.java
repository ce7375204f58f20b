/*
 * Runs real-name verification after a login. It takes the uid and realname data from the login
 * response and fills in missing values from stored account records. It then either shows a
 * non-cancelable dialog with the server's tip or starts verification directly. Verification runs a
 * VerifyRealnameTask inside a RealnameStartTask. The dialog field is shared by the two button
 * listeners and the verification callback, and whichever of them closes the dialog sets the field
 * to null.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.netease.mpay.MpayApi;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.SetRealnameCallback;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.widget.AlertDialogBuilder;

public class RealnameDialogHelper {
    private Activity activity;
    private String userId;
    private String accountKey;
    private RealnameCallback callback;
    private Dialog dialog;
    private LoginResponse loginResponse;
    private AccountStorage accountStorage;

    public RealnameDialogHelper(Activity activity, String userId, String accountKey, LoginResponse loginResponse, RealnameCallback callback) {
        this.activity = activity;
        this.userId = userId;
        this.accountKey = accountKey;
        this.callback = callback;
        this.loginResponse = loginResponse;

        // Account records are read from storage scoped to userId.
        accountStorage = new AccountStorage(activity, userId);
    }

    public void start() {
        String uid = loginResponse.uid;
        String rldata = loginResponse.token;

        AccountRecord account = null;
        // When the response has no uid, the account stored under accountKey supplies it. That
        // account is kept so the token lookup below can reuse it.
        if (TextUtils.isEmpty(uid)) {
            account = accountStorage.accounts().getAccount(accountKey);
            if (account != null) {
                uid = account.uid;
            } else {
                uid = null;
            }
        }
        // The token is looked up only when a uid is known. It comes from the account found by
        // accountKey if there was one, otherwise from the record stored under the uid. Either
        // value may end up null and is passed on as is.
        if (TextUtils.isEmpty(rldata) && !TextUtils.isEmpty(uid)) {
            if (account == null) {
                account = accountStorage.accounts().getAccount(uid);
            }
            if (account != null) {
                rldata = account.token;
            } else {
                rldata = null;
            }
        }

        final String finalUid = uid;
        final String finalRldata = rldata;
        // The dialog appears only when the server sent a non-empty tip. Without a tip,
        // verification starts at once and no dialog exists.
        if (!TextUtils.isEmpty(loginResponse.realnameTip)) {
            dialog = new AlertDialogBuilder(activity, false).create(
                    loginResponse.realnameTip,
                    ResourceUtils.getString(activity, R.string.netease_mpay__register_realname),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This listener does not dismiss the dialog itself; onFinish closes it
                            // once verification reports the real name as set.
                            startRealname(finalUid, finalRldata);
                        }
                    },
                    ResourceUtils.getString(activity, R.string.netease_mpay__cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // If the dialog is already closed or cleared, for example after a
                            // successful verification, the click is ignored. This stops onFailure
                            // from following onSuccess.
                            if (RealnameDialogHelper.this.dialog == null || !RealnameDialogHelper.this.dialog.isShowing()) {
                                return;
                            }

                            AccountRecord account = accountStorage.accounts().getAccount(finalUid);
                            // On cancel, accountKey is bound to the uid only when the account's
                            // real name is still unset and optional. Accounts where it is
                            // mandatory or already set are not bound.
                            if (account != null && !account.realnameSet && account.realnameOptional) {
                                accountStorage.accounts().bindKey(account.uid, accountKey);
                            }

                            RealnameDialogHelper.this.dialog.dismiss();
                            RealnameDialogHelper.this.dialog = null;
                            callback.onFailure();
                            return;
                        }
                    },
                    false);
        } else {
            startRealname(uid, rldata);
        }
    }

    private void startRealname(String uid, String rldata) {
        new RealnameStartTask(activity, userId, accountKey,
                new VerifyRealnameTask(uid, rldata, 1, null,
                        new SetRealnameCallback() {

                            @Override
                            public void onFinish(int result) {
                                // Only a result meaning "set" reaches the callback. Any other
                                // result leaves the dialog open and calls neither onSuccess nor
                                // onFailure.
                                if (MpayApi.RealnameStatus.isSet(result)) {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                        dialog = null;
                                    }
                                    callback.onSuccess();
                                }
                            }
                        })).start();
    }

    /**
     * onSuccess fires after verification reports the real name set; onFailure is called only from
     * the dialog's cancel button.
     */
    public interface RealnameCallback {
        void onSuccess();
        void onFailure();
    }
}
