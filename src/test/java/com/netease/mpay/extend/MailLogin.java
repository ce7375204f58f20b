package com.netease.mpay.extend;

import android.app.Activity;

import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.task.AccountLoginTask2;
import com.netease.mpay.task.PasswordLoginTask;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Logs the game's account slot in with a mail account the way the login screen does (its password
 * login task, which stores the account): `call MailLogin.login alice@example.com secret1`.
 */
public final class MailLogin {
    private MailLogin() {
    }

    public static void login(Activity activity, String account, String password) {
        new PasswordLoginTask(activity, "xyq", "netease", null, account, password, new AccountLoginTask2.LoginCallback() {
            @Override
            public void onSuccess(String uid, LoginResponse response) {
                System.out.println("[login] " + uid);
            }

            @Override
            public void onError(TaskCallback.TaskError error, String message) {
                System.out.println("[login] failed: " + message);
            }
        }).execute();
    }
}
