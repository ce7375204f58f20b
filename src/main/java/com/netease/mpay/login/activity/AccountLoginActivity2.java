/*
 * Shows the mobile account login page for the game named in the intent. onCreate reads the game's
 * stored config and builds a MobileLoginContent. That view reports user actions to an
 * AccountLoginCallback bound to this page. The package-level accessors at the end let that
 * callback and its helper classes reach the intent data and toasts. Leaving forward and leaving
 * back record the same trace.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.LoginArgs;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.UserConfig2;
import com.netease.mpay.view.content.MobileLoginContent;
import com.netease.mpay.widget.LoginLogTracer;

public class AccountLoginActivity2 extends AbstractLoginActivity2<LoginArgs> {


    public AccountLoginActivity2(FragmentActivity activity) {
        super(activity);
    }
    @Override
    public LoginArgs parseIntent(Intent intent) {
        return new LoginArgs(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserConfig2 userConfig = new AccountStorage(activity, intentData.getGameId()).getGameStorage().getConfig();
        // The first flag is true when the intent's response marks the account as not registered.
        // contentView must be set here before any SMS or password switch, because the callback
        // dereferences it directly.
        contentView = new MobileLoginContent(activity, new MobileLoginContent.MobileLoginData(!intentData.response.registered, false, intentData.mobile), contentCallback, buildActionItem(userConfig));
        contentView.show();
    }

    /**
     * The field initializer runs during construction, so the listener already exists when onCreate
     * hands it to the view.
     */
    private final MobileLoginContent.MobileLoginListener contentCallback = new AccountLoginCallback(this);

    MobileLoginContent contentView;

    /**
     * openNextStep and goBack both trace (1, 0) after the base step, so the trace does not tell
     * which way the page was left.
     */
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

    // Access for the callback classes of this page
    LoginArgs getLoginArgs() {
        return intentData;
    }

    void showToast(String msg) {
        toast(msg);
    }

}
