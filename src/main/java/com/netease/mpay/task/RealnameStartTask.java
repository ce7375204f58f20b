package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.storage.AccountStorage;

/**
 * Starts a real-name step for the stored account of a key: the step gets the activity, the game
 * and the account, then starts with its own title (the real-name data it was made with).
 */
public class RealnameStartTask {
    private final Activity activity;
    private final String gameId;
    private final String accountKey;
    private final BaseRealnameTask step;

    public RealnameStartTask(Activity activity, String gameId, String accountKey, BaseRealnameTask step) {
        this.activity = activity;
        this.gameId = gameId;
        this.accountKey = accountKey;
        this.step = step;
    }

    public void start() {
        step.init(activity, gameId, null);
        step.setState(accountKey, new AccountStorage(activity, gameId).accounts().getAccount(accountKey));
        step.startVerify(step.title);
    }
}
