/*
 * Shows the bind and login content for a BindIntentData and turns its outcome into a result for
 * the caller. onSaveInstanceState loads AccountStorage and ServerApi for the game, builds
 * BindContent with a MobileLoginViewCallback, and shows it. Login results from child activities,
 * and back or close in auth UI mode, all meet in onLoginResult. It either sends a result with a
 * welcome-back window and the callback, returns the result through intentData, or returns a
 * BackEvent, falling back to the stored device account when no result was given.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.User;
import com.netease.mpay.intent.ActivityResultData;
import com.netease.mpay.intent.BackEvent;
import com.netease.mpay.intent.BindIntentData;
import com.netease.mpay.intent.LoginResultData;
import com.netease.mpay.server.response.AccountInfo2;
import com.netease.mpay.server.response.ServerApi;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.DeviceDataModule;
import com.netease.mpay.view.content.BindContent;
import com.netease.mpay.view.widget.WelcomeBackWindow;

import java.util.ArrayList;

public class MobileLoginActivity extends AbstractLoginActivity2<BindIntentData> {

    private BindContent contentView;
    private AccountStorage storage;
    /**
     * Read by MobileLoginViewCallback through getLoginConfig to name pages; null until
     * onSaveInstanceState has run.
     */
    private ServerApi loginConfig;

    public MobileLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * These two static accessors are how MobileLoginViewCallback reads the private fields.
     */
    public static ServerApi getLoginConfig(MobileLoginActivity loginActivity) {
        return loginActivity.loginConfig;
    }

    public static BindContent getContentView(MobileLoginActivity loginActivity) {
        return loginActivity.contentView;
    }

    @Override
    public BindIntentData parseIntent(Intent intent) {
        return new BindIntentData(intent);
    }

    @Override
    public boolean interceptBack() {
        // In auth UI mode back does not reach the base class; it resolves to onLoginResult(null),
        // which may still log in with the stored account.
        if (intentData.showAuthUi) {
            onLoginResult(null);
            return true;
        }
        return super.interceptBack();
    }

    @Override
    public void openNextStep() {
        if (intentData.showAuthUi) {
            onLoginResult(null);
        } else {
            super.openNextStep();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        storage = new AccountStorage(activity, intentData.getGameId());
        loginConfig = ServerApi.load(activity, intentData.getGameId());
        // Account info type 7 supplies the extra item list; items stay null when that entry is
        // disabled or has no extra.
        AccountInfo2 accountInfo = loginConfig.getAccountInfo(7);
        ArrayList items = accountInfo.enabled && accountInfo.extra != null ? accountInfo.extra.items : null;

        contentView = new BindContent(
                activity,
                new BindContent.BindData(loginConfig.getBindTypes(activity), items),
                new MobileLoginViewCallback(this));
        contentView.show();
    }

    @Override
    public void handleResult(ActivityResultData data) {
        if (data instanceof LoginResultData) {
            onLoginResult((LoginResultData) data);
        } else if (data instanceof BackEvent &&
                intentData.showAuthUi) {
            onLoginResult(null);
        } else {
            super.handleResult(data);
        }
    }

    // Without a result, falls back to the stored device account when it is still usable
    void onLoginResult(LoginResultData loginResultData) {
        // The fallback needs a stored device id and a valid account record with a non-empty token
        // for this user type; if any piece is missing the result stays null.
        if (loginResultData == null) {
            DeviceDataModule device = storage.getDeviceStore().load();
            AccountRecord record = storage.accounts().getAccount(intentData.getUserType());

            if (device == null || TextUtils.isEmpty(device.deviceId) ||
                    record == null || !record.valid || TextUtils.isEmpty(record.token)) {
                loginResultData = null;
            } else {
                loginResultData = new LoginResultData(device.deviceId, record);
            }
        }
        if (loginResultData == null) {
            // With neither a result nor a usable stored account, the caller receives a BackEvent.
            intentData.returnResult(activity, new BackEvent());
        } else {
            loginResultData.sendResult(activity);

            // With a callback set, the result has already been sent and a welcome-back window is
            // shown, then onLoginSuccess fires in auth UI mode or onGuestBindSuccess otherwise;
            // without one, intentData returns the result.
            if (intentData.callback != null) {
                new WelcomeBackWindow(activity,
                        intentData.getGameId(),
                        loginResultData.uid,
                        loginResultData.account,
                        loginResultData.loginType,
                        loginResultData.nickname,
                        intentData.getUserType()
                ).showWelcomeBack(loginResultData.welcomeTitle, loginResultData.welcomeText);
                if (intentData.showAuthUi) {
                    intentData.callback.onLoginSuccess(new User(loginResultData));
                } else {
                    intentData.callback.onGuestBindSuccess(new User(loginResultData));
                }
            } else {
                intentData.returnResult(activity, loginResultData);
            }
        }
    }
}
