package com.netease.mpay.intent;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.mpay.AuthenticationCallback;
import com.netease.mpay.User;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.DeviceDataModule;
import com.netease.mpay.task.AccountLoginTask2;
import com.netease.mpay.view.widget.WelcomeBackWindow;

/**
 * What a login screen is opened with: the game's callback (null on a screen that a login screen
 * opened, which returns its result to that screen instead), the id of the user a login binds to
 * (null for none) and whether the login binds the current guest account.
 */
public class LoginIntent2 extends IntentData {
    public AuthenticationCallback callback;
    public String userId;
    public boolean guestBind;

    public LoginIntent2(CommonData commonData, AuthenticationCallback callback, String userId, boolean guestBind) {
        super(commonData);
        this.callback = callback;
        this.userId = userId;
        this.guestBind = guestBind;
    }

    public LoginIntent2(Intent intent) {
        super(intent);
    }

    public LoginIntent2 withCallback(AuthenticationCallback callback) {
        return new LoginIntent2(commonData, callback, userId, guestBind);
    }

    /**
     * What every login of this screen adds: for a guest bind, the slot's guest account (uid and
     * token) the new login binds to.
     */
    public AccountLoginTask2.LoginOptions getLoginParams() {
        LoginRequest.BindInfo bindInfo = null;
        if (guestBind) {
            AccountRecord guest = new AccountStorage(SdkContext.getInstance().getApplicationContext(), getGameId())
                    .accounts().getAccount(getUserType());
            if (guest != null && guest.loginType == 2 && !TextUtils.isEmpty(guest.token)) {
                bindInfo = new LoginRequest.BindInfo(guest.uid, guest.token);
            }
        }
        return new AccountLoginTask2.LoginOptions(bindInfo, false);
    }

    /**
     * Returns the login of the saved account accountId, made on this device, to the screen that
     * opened this one; with no such account the flow is cancelled.
     */
    public void returnLogin(Activity activity, String accountId) {
        AccountStorage storage = new AccountStorage(activity, getGameId());
        AccountRecord record = storage.accounts().getAccount(accountId);
        DeviceDataModule device = storage.getDeviceStore().load();
        returnResult(activity, record == null || device == null ? new ErrorIntentHandler() : new LoginResultData(device.deviceId, record));
    }

    /**
     * Returns the result to the screen that opened this one; a screen the game opened (with its
     * callback) also tells the game: a login after the welcome toast, anything else as a failed or
     * cancelled login. A guest bind's screen tells the game itself.
     */
    @Override
    public void returnResult(Activity activity, ActivityResultData result) {
        super.returnResult(activity, result);
        if (callback == null || guestBind) {
            return;
        }
        if (result instanceof LoginResultData) {
            LoginResultData login = (LoginResultData) result;
            new WelcomeBackWindow(activity, getGameId(), login.uid, login.account, login.loginType, login.nickname,
                    getUserType()).showWelcomeBack(login.welcomeTitle, login.welcomeText);
            callback.onLoginSuccess(new User(login));
        } else {
            SdkContext.getInstance().callbackLoginFailed(callback);
        }
    }

    /**
     * The same login for a screen this one opens.
     */
    public LoginIntent2 getChildIntentData() {
        return withCallback(null);
    }
}
