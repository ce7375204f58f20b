package com.netease.mpay.pay;

import android.app.Activity;

import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.task.PasswordLoginTask;
import com.netease.mpay.task.core.TaskResult;

/**
 * Logs the game's channel slot in to a mail account through the SDK's own password login task,
 * which stores the account as signed in (`call PayLogin.login GAME_ID CHANNEL ACCOUNT PASSWORD`).
 */
public final class PayLogin {
    private PayLogin() {
    }

    /** The signed-in uid, or the server's message when the login fails. */
    public static String login(Activity activity, String gameId, String channel, String account, String password) {
        TaskResult result = new PasswordLoginTask(activity, gameId, channel, null, account, password, null).run();
        return result.success ? ((LoginResponse) result.data).uid : result.message;
    }
}
