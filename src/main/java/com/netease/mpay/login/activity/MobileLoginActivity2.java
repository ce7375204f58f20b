/*
 * Shows the mobile account index page and adds one-pass login when the carrier prefetch yields a
 * usable number. onSaveInstanceState loads account storage, user config and common config, then
 * runs ApiPrefetchMobileTask. The task's result always reaches loginWithCache, which builds the
 * index data, adds the one-pass entry if allowed, and shows AccountIndexContent with a
 * LoginViewListener. The listener classes read the fields through the accessors, so the fields
 * stay null until onSaveInstanceState has run.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.LoginIntentData;
import com.netease.mpay.login.OnePassLoginManager;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.server.response.ServerApi;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.CommonConfig;
import com.netease.mpay.storage.module.UserConfig2;
import com.netease.mpay.storage.store.AccountStore;
import com.netease.mpay.task.ApiPrefetchMobileTask;
import com.netease.mpay.view.content.AccountIndexContent;
import com.netease.mpay.widget.LoginLogTracer;

public class MobileLoginActivity2 extends AbstractLoginActivity2 {

    private AccountStorage accountStorage;
    private UserConfig2 userConfig;
    private CommonConfig commonConfig;
    private AccountIndexContent.AccountIndexData indexData;
    private AccountIndexContent accountIndex;

    /**
     * True when the intent has a preset mobile; the prefetched number must then match it before
     * one-pass is offered.
     */
    private boolean checkSameAccount;

    public MobileLoginActivity2(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public LoginIntentData parseIntent(Intent intent) {
        return new LoginIntentData(intent);
    }

    // Two numbers match when their first three and last four characters are equal
    private static boolean isSameAccount(String nickname, String loginName) {
        if (TextUtils.isEmpty(nickname) || TextUtils.isEmpty(loginName)
                || nickname.length() < 7 || loginName.length() < 7) {
            return false;
        }
        String nickPre = nickname.substring(0, 3);
        String loginNamePre = loginName.substring(0, 3);
        String nickSub = nickname.substring(nickname.length() - 4);
        String loginNameSub = loginName.substring(loginName.length() - 4);

        return TextUtils.equals(nickPre, loginNamePre)
                && TextUtils.equals(nickSub, loginNameSub);
    }

    private void loginWithCache(String mobile, String logoUrl) {
        // The index data comes from account info 7, with the intent's preset mobile and options
        // applied.
        indexData = (AccountIndexContent.AccountIndexData) ((AccountIndexContent.AccountIndexData) new AccountIndexContent.AccountIndexData(ServerApi.load(activity, getLoginIntentData().getGameId()).getAccountInfo(7).getUiConfig())
                .setPresetMobile(getLoginIntentData().presetMobile))
                .setPresetOptions(getLoginIntentData().presetOptions);
        // The second argument is the carrier type from the prefetch, and it selects the protocol
        // link. If either value is empty or no link exists, the index is shown without one-pass.
        if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(logoUrl)) {
            CommonConfig.ProtocolLink protocolLink = commonConfig.getOnePassLink(logoUrl);
            if (protocolLink != null) {
                // With a preset mobile, only a matching prefetched number is offered; without one,
                // any prefetched number is.
                if (checkSameAccount) {
                    if (isSameAccount(mobile, getLoginIntentData().presetMobile)) {
                        indexData.setOnePassInfo(mobile, protocolLink.title, protocolLink.url, userConfig.agreementState);
                    }
                } else {
                    indexData.setOnePassInfo(mobile, protocolLink.title, protocolLink.url, userConfig.agreementState);
                }
            }
        }
        accountIndex = new AccountIndexContent(activity, indexData, new LoginViewListener(MobileLoginActivity2.this),
                buildActionItem(userConfig));
        accountIndex.show();
        // Records 14 as the last login type and starts the trace that openNextStep and goBack
        // close.
        SdkContext.getInstance().setLastLogin(14, false);

        LoginLogTracer.traceLoginSpecTypeStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        accountStorage = new AccountStorage(activity, getLoginIntentData().getGameId());
        userConfig = accountStorage.getGameStorage().getConfig();
        commonConfig = new AccountStore(activity).getCommonConfig();
        checkSameAccount = !TextUtils.isEmpty(getLoginIntentData().presetMobile);
        // A prefetch is requested when there is no preset mobile or the user config has no cached
        // mobile. The callback ignores the success flag, so the index is shown either way.
        boolean toPrefetch = TextUtils.isEmpty(getLoginIntentData().presetMobile) || !userConfig.hasCachedMobile;
        new ApiPrefetchMobileTask(activity, getLoginIntentData().getGameId(),
                OnePassLoginManager.getInstance().getQuickPassRetryCount(), new ApiPrefetchMobileTask.ResultCallback2() {
            @Override
            public void onResult(boolean success, String mobile, String ispType) {
                loginWithCache(mobile, ispType);
            }
        }).tryCachedPrefetch(toPrefetch, true);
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
    AccountStorage getAccountStorage() {
        return accountStorage;
    }

    CommonConfig getCommonConfig() {
        return commonConfig;
    }

    UserConfig2 getUserConfig() {
        return userConfig;
    }

    AccountIndexContent getAccountIndex() {
        return accountIndex;
    }

    void showToast(String text) {
        toast(text);
    }

    LoginIntentData getLoginIntentData() {
        return (LoginIntentData) intentData;
    }
}
