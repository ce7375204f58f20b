/*
 * Shows an account-and-password login page and runs a password login for what the user types.
 * loadLoginView builds the view from the game's stored user config, the server account info for
 * type 1 and the presets carried in the intent data. It runs from onCreate and again whenever the
 * screen orientation flips. The view reports user actions to viewListener, which sends them to
 * login, back navigation, appeal, registration or the next step. doLogin checks the input locally
 * before starting PasswordLoginTask, whose callback either submits the response or reports the
 * error and tells the view the attempt failed.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.AccountUtils;
import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.R;
import com.netease.mpay.intent.AccountLoginIntentData;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.server.response.ServerApi;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.UserConfig2;
import com.netease.mpay.task.PasswordLoginTask;
import com.netease.mpay.task.AccountLoginTask2;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.view.content.AccountLoginView;
import com.netease.mpay.view.subview.PasswordLoginView;
import com.netease.mpay.widget.LoginLogTracer;
import com.netease.mpay.widget.ViewUtils;

public class AccountLoginActivity extends AbstractLoginActivity2 {
    /**
     * Set each time loadLoginView gets past its early return; doLogin reads its error strings from
     * here.
     */
    private Resources resources;
    /**
     * Orientation the current view was built for; onConfigurationChanged compares the new
     * configuration against it so the view is rebuilt only on a real orientation change.
     */
    private boolean landscape = false;

    public AccountLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    private void loadLoginView() {
        // When this is true nothing is built, and neither landscape nor resources is updated.
        if (isActionBarShown()) {
            return;
        }

        // Recorded before the view is built so a later configuration change is compared with the
        // orientation of this build.
        landscape = ViewUtils.isLandscape(activity);
        resources = activity.getResources();

        final UserConfig2 userConfig = new AccountStorage(activity, ((AccountLoginIntentData) intentData).getGameId()).getGameStorage().getConfig();
        // The trouble entry is hidden while binding a guest and shown otherwise.
        boolean show_trouble_entry = !((AccountLoginIntentData) intentData).guestBind;
        AccountLoginView.AccountLoginViewConfig viewConfig = new AccountLoginView.AccountLoginViewConfig(show_trouble_entry, ServerApi.load(activity, ((AccountLoginIntentData) intentData).getGameId()).getAccountInfo(1).resolve(activity));
        viewConfig.setAccountPreset(((AccountLoginIntentData) intentData).accountPreset);
        viewConfig.setLoginPreset(((AccountLoginIntentData) intentData).loginPreset);
        // True only when displayMode is ONLY_SHOW_LOGIN_UI; every other mode leaves it false.
        viewConfig.setOnlyShowLoginUi(((AccountLoginIntentData) intentData).displayMode == AccountLoginIntentData.DisplayMode.ONLY_SHOW_LOGIN_UI);
        // The view gets the listener below for user actions and an action item built from the
        // stored user config.
        new AccountLoginView(activity, viewConfig, viewListener, buildActionItem(userConfig)).show();

        // The page name follows the same guestBind flag: "guest_bind_urs" when binding a guest,
        // "urs_login" otherwise.
        setPageName2(((AccountLoginIntentData) intentData).guestBind ? "guest_bind_urs" : "urs_login");
    }

    @Override
    public AccountLoginIntentData parseIntent(Intent intent) {
        return new AccountLoginIntentData(intent);
    }

    /**
     * A field initialiser, so it is set during construction, before onCreate calls loadLoginView
     * and hands it to the view.
     */
    private AccountLoginView.AccountLoginViewListener viewListener = new AccountLoginView.AccountLoginViewListener() {
        @Override
        public void onLogin(String account, String password, PasswordLoginView.LoginFailureCallback failureCallback) {
            // Recorded before any input check, so it is set even when doLogin rejects the input.
            SdkContext.getInstance().setLastLogin(1,false);
            doLogin(account, password, failureCallback);
        }

        @Override
        public void onError(String message) {
            toast(message);
        }

        @Override
        public void onSwitchLogin() {
            goBack();
        }

        @Override
        public void onAppeal() {
            cancelLogin();
        }

        @Override
        public void onRegister() {
            startRegistrationActivity();
        }

        @Override
        public void onNextStep() {
            openNextStep();
        }
    };

    /**
     * Opens the appeal flow with type 1; nothing here ends or undoes a running login.
     */
    private void cancelLogin() {
        openAppeal(1);
    }

    private void startRegistrationActivity() {
        // Opens the registration page with child intent data derived from this page's intent,
        // passing null and then 8 as the last two arguments.
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.RegistrationActivity, ((AccountLoginIntentData) intentData).getChildIntentData(), null, Integer.valueOf(8));
    }

    /**
     * Checks run in order: empty account, account that is not a valid email, empty password. The
     * first failure shows a toast and returns without a task. For example, "abc" with any password
     * stops at the email check. failureCallback fires only on a task error, never on these local
     * rejections.
     */
    private void doLogin(final String account, String password, final PasswordLoginView.LoginFailureCallback failureCallback) {
        if (TextUtils.isEmpty(account)) {
            toast(resources.getString(R.string.netease_mpay__login_err_no_input_account));
            return;
        }
        if (!AccountUtils.isValidEmail(account)) {
            toast(AccountUtils.getStringForAccount(activity, ((AccountLoginIntentData) intentData).getGameId(), R.string.netease_mpay__login_err_format_template, 1));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            toast(resources.getString(R.string.netease_mpay__login_input_login_password));
            return;
        }
        // The start trace is logged only after the input passes, so each traced start is matched
        // by one done call from the callback below.
        LoginLogTracer.traceLoginSpecTypeStart();
        new PasswordLoginTask(activity
                , ((AccountLoginIntentData) intentData).getGameId()
                , ((AccountLoginIntentData) intentData).getUserType()
                , ((AccountLoginIntentData) intentData).getLoginParams()
                , account
                , password
                , new AccountLoginTask2.LoginCallback() {
            @Override
            public void onSuccess(String account, LoginResponse loginResponse) {
                // 0, 0 marks success here; the error path below passes 1, 0.
                LoginLogTracer.traceLoginSpecTypeDone(0, 0);
                submitRequest(account, loginResponse);
            }

            @Override
            public void onError(TaskCallback.TaskError error, String message) {
                LoginLogTracer.traceLoginSpecTypeDone(1, 0);
                // The base class handles the error first, then the view is told this attempt
                // failed.
                handleLogoutError(error, message, null);
                failureCallback.onFailure();
            }
        }).execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // super.onCreate runs first so the base class is set up before loadLoginView reads
        // intentData.
        loadLoginView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // For example, a view built in portrait (landscape false) becomes landscape: the view is
        // rebuilt and landscape becomes true. A change that keeps the orientation leaves the view
        // alone.
        if (ViewUtils.isOrientationChanged(landscape, newConfig)) {
            loadLoginView();
        }
    }
}
