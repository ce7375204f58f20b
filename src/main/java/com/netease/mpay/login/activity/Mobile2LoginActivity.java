package com.netease.mpay.login.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.LoginIntentData;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.server.response.ServerApi;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.UserConfig2;
import com.netease.mpay.view.content.AccountIndexContent;
import com.netease.mpay.view.content.LoginContent;
import com.netease.mpay.widget.LoginLogTracer;

/**
 * Second step of mobile login, built on login config 14.
 */
public class Mobile2LoginActivity extends AbstractLoginActivity2 {

    public Mobile2LoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public LoginIntentData parseIntent(Intent intent) {
        return new LoginIntentData(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The page is built here, after the superclass call. Storage and UI config are read again
        // on every call, and each call shows a new LoginContent.
        super.onSaveInstanceState(outState);
        AccountStorage accountStorage = new AccountStorage(activity, getLoginIntentData().getGameId());
        UserConfig2 userConfig = accountStorage.getGameStorage().getConfig();
        // The preset mobile and preset options from the intent are carried into the page data.
        AccountIndexContent.AccountIndexData data = (AccountIndexContent.AccountIndexData) ((AccountIndexContent.AccountIndexData) new AccountIndexContent.AccountIndexData(ServerApi.load(activity, getLoginIntentData().getGameId()).getAccountInfo(14).getUiConfig())
                .setPresetMobile(getLoginIntentData().presetMobile))
                .setPresetOptions(getLoginIntentData().presetOptions);
        new LoginContent(activity, data, new MobileViewListener(this), buildActionItem(userConfig)).show();
        // Marks 14 as the last login before the start trace is written.
        SdkContext.getInstance().setLastLogin(14, false);

        // The trace is closed by traceLoginSpecTypeDone(1, 0) in both openNextStep and goBack, so
        // either way out ends it.
        LoginLogTracer.traceLoginSpecTypeStart();
    }

    @Override
    public void openNextStep() {
        super.openNextStep();
        LoginLogTracer.traceLoginSpecTypeDone(1, 0);
    }

    @Override
    public void goBack() {
        super.goBack();
        LoginLogTracer.traceLoginSpecTypeDone(1, 0);
    }

    // Accessors for the listener classes of this page
    void showToast(String text) {
        toast(text);
    }

    /**
     * parseIntent always returns a LoginIntentData, which this cast relies on.
     */
    LoginIntentData getLoginIntentData() {
        return (LoginIntentData) intentData;
    }
}
