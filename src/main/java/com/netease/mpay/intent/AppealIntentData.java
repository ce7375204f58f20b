package com.netease.mpay.intent;

import android.content.Intent;

import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.storage.module.CommonConfig;
import com.netease.mpay.storage.store.AccountStore;
import com.netease.mpay.task.AppleLoginTask;

/**
 * The appeal page of a login: the page the server's common config names for the kind of appeal
 * (1 a mail account's, 2 a mobile's).
 */
public class AppealIntentData extends PageIntentData {
    public int appealType;

    public AppealIntentData(LoginIntent2 login, int appealType) {
        super(login.getCommonData(), AppleLoginTask.AppleLoginType.LINK_URL);
        this.appealType = appealType;
        CommonConfig config = new AccountStore(SdkContext.getInstance().getApplicationContext()).getCommonConfig();
        setUrl(appealType == 2 ? config.serviceYdAppeal : config.serviceUrsAppeal);
    }

    public AppealIntentData(Intent intent) {
        super(intent);
    }
}
