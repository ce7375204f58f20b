package com.netease.mpay.codescanner;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityTracker;
import com.netease.mpay.AppConfig;
import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.User;
import com.netease.mpay.intent.BackEvent;
import com.netease.mpay.intent.ErrorIntentData;
import com.netease.mpay.intent.ErrorIntentHandler;
import com.netease.mpay.intent.LoginIntent;
import com.netease.mpay.intent.LoginResultData;
import com.netease.mpay.intent.ScanCodeLoginData;
import com.netease.mpay.login.activity.AbstractLoginActivity;
import com.netease.mpay.server.CheckstandFlags;
import com.netease.mpay.server.response.GameAuthResponse;
import com.netease.mpay.server.response.ScanCodeInfo;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.LoginTicketTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.view.widget.PrivacyCheckBox;
import com.netease.mpay.view.widget.WelcomeBackWindow;
import com.netease.mpay.widget.AnalyticsTracker;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.ViewUtils;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import java.util.List;

/**
 * Login screen for LoginType.SCAN_CODE_OTHER_LOGIN. Every method casts intentData to
 * ScanCodeLoginData, so parseIntent must keep returning that type or these casts fail at run time.
 */
public class ScanCodeOtherLogin extends AbstractLoginActivity {
    private PrivacyCheckBox rememberCheckbox;
    private LinearLayout rememberContent;
    private boolean firstShow = true;

    public ScanCodeOtherLogin(FragmentActivity loginActivity) {
        super(loginActivity);
    }

    @Override
    public LoginIntent.Mode getLoginRequestParams() {
        return LoginIntent.Mode.SCAN_CODE_OTHER_LOGIN;
    }

    @Override
    public ScanCodeLoginData parseIntent(Intent intent) {
        return new ScanCodeLoginData(intent);
    }

    @Override
    public String getLoginTitle() {
        String title = resources.getString(R.string.netease_mpay__scancode_title_game_template);
        ScanCodeInfo playScanCode = ((ScanCodeLoginData) intentData).info;
        // The template is filled with the source name first and the game name second; swapping the
        // arguments swaps them in the title.
        title = String.format(title, playScanCode.sourceName, playScanCode.gameName);
        return title;
    }

    @Override
    public void onLoginSucceeded() {
        new ErrorIntentHandler().sendResult(activity);
    }

    public void showLoginConfirm(final String errMsg) {
        // When the login config filters out this scan's auth type, no confirm dialog is shown and
        // the flow ends with the "no user" error instead.
        if (SdkFeatureChecker.filterAuthFlag(loginConfig.authFilter, ((ScanCodeLoginData) intentData).info.authType)) {
            new ErrorIntentData(resources.getString(R.string.netease_mpay__scancode_err_login_no_user)).sendResult(activity);
        } else {
            // OK retries the login for the same currentUser; Cancel backs out of the whole flow.
            loadingDialog.show(errMsg, resources.getString(R.string.netease_mpay__ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onAccountSelected(currentUser);
                }
            }, resources.getString(R.string.netease_mpay__cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new BackEvent().sendResult(activity);
                }
            }, false);
        }
    }

    @Override
    public boolean isAutoLoginDisabled() {
        // 二维码登录不支持自动登录，但H5流程支持自动登录
        return !"game_auth".equals(((ScanCodeLoginData) intentData).info.authType);
    }

    @Override
    public List getExcludedTypes() {
        return AppConfig.defaultPlatforms;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the game_auth flow switches the login scene; other auth types leave it as it is.
        if ("game_auth".equals(((ScanCodeLoginData) intentData).info.authType)) {
            setPageName2("h5_auth_login");
        }
    }

    @Override
    public void onViewClicked(View view) {
        // The remember row is built only when the flag is on; otherwise rememberCheckbox stays
        // null and the task is told not to remember.
        if (CheckstandFlags.RememberLogin.isEnabled(((ScanCodeLoginData) intentData).info.flags)) {
            initRememberCheckbox(view);
        }
    }

    @Override
    public void handleLogin(User user) {
        // The ticket is issued for currentUser, not for the user passed in; with no current user
        // the flow ends with the "no user" error.
        if (currentUser == null) {
            new ErrorIntentData(resources.getString(R.string.netease_mpay__scancode_err_login_no_user)).sendResult(activity);
            return;
        }
        setCurrentUser(currentUser);
        startLoginTask(currentUser.uid, ((ScanCodeLoginData) intentData).info);
    }

    /**
     * The task error goes to ActivityTracker first, with code 6. The screen reacts only after the
     * tracker reports it handled.
     */
    private void doScanLogin(TaskCallback.TaskError error, final String errMsg) {
        ActivityTracker.getInstance().handleLoginError(
                activity,
                ((ScanCodeLoginData) intentData).getChildIntentData(),
                error, currentUser, null,
                6,
                new ActivityTracker.LoginErrorHandler() {
                    @Override
                    public void onUnhandled() {
                        if (TaskCallback.TaskError.ERR_LOGOUT == error) {
                            // Drops the rejected token before asking to log in again, so
                            // currentUser no longer carries it.
                            currentUser.token = null;
                            showLoginConfirm(errMsg);
                        } else {
                            loadingDialog.show(errMsg);
                        }
                    }
                }
        );
    }

    private void startLoginTask(String loginName, ScanCodeInfo playScanCode) {
        LoginTicketTask task = new LoginTicketTask(
                activity, ((ScanCodeLoginData) intentData).getGameId(), ((ScanCodeLoginData) intentData).getUserType(),
                loginName, playScanCode, ((ScanCodeLoginData) intentData).scanCode,
                rememberCheckbox != null && rememberCheckbox.isChecked(),
                new LoginTicketTask.LoginCallback() {
                    @Override
                    public void onSuccess2(String account, AccountRecord userInfo, GameAuthResponse response) {
                        // A non-empty redirectUrl sends the user back to the web page; with no
                        // URL, a welcome-back dialog confirms the login in place.
                        if (!TextUtils.isEmpty(response.redirectUrl)) {
                            redirectWithSuccess(account, userInfo, response);
                        } else {
                            showWelcomeDialog(account, userInfo);
                        }
                    }

                    @Override
                    public void onError(TaskCallback.TaskError error, String errMsg) {
                        doScanLogin(error, errMsg);
                    }
                }
        );
        task.setExtraData(playScanCode.authType).execute();
    }

    private void showWelcomeDialog(final String account, final AccountRecord userInfo) {
        // The game name fills the template here; buildWelcomeText then adds the display name.
        String welcomeTemplate = ResourceUtils.getString(activity, R.string.netease_mpay__login_scancode_login_success_welcome_back_template, ((ScanCodeLoginData) intentData).info.gameName);
        WelcomeBackWindow welcomeBackWindow = new WelcomeBackWindow(
                activity,
                ((ScanCodeLoginData) intentData).getGameId(),
                userInfo.uid,
                userInfo.account, userInfo.loginType, userInfo.nickname,
                ((ScanCodeLoginData) intentData).getUserType()
        );
        welcomeTemplate = welcomeBackWindow.buildWelcomeText(userInfo.displayName, welcomeTemplate);
        loadingDialog.showAlert(
                welcomeTemplate,
                ResourceUtils.getString(activity, R.string.netease_mpay__ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The login result is sent only when the user taps OK, so the flow stays
                        // open while the dialog shows.
                        new LoginResultData(account, userInfo).sendResult(activity);
                    }
                }
        );
    }

    private void redirectWithSuccess(String account, AccountRecord userInfo, final GameAuthResponse response) {
        // Read the switch-enter flag before clearing it, so the delay below uses the value it had
        // on entry.
        boolean deeplinkSwitchEnterZZ = com.netease.mpay.deeplink.DeeplinkManager.getInstance().isSwitchEnter();
        com.netease.mpay.deeplink.DeeplinkManager.getInstance().setSwitchEnter(false);
        // The result is sent before the URL opens, which is always at least 500 ms later.
        new LoginResultData(account, userInfo).sendResult(activity);

        Logger2.log("H5auth retGameAuthSuccess " + deeplinkSwitchEnterZZ);

        Handler handler = new Handler(Looper.getMainLooper());
        // 1000 ms when the deeplink switch-enter flag was set, 500 ms otherwise.
        long DELAY_MILLIS = deeplinkSwitchEnterZZ ? 1000 : 500;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                StringBuildHelper.appendAndLog(new StringBuilder("H5auth redirectUrl "), response.redirectUrl);
                AnalyticsTracker.reportH5AuthFinish(activity, "success");
                ViewUtils.openUrl(activity, response.redirectUrl);
            }
        }, DELAY_MILLIS);
    }

    /**
     * true shows the remember tip with the game name; false cancels whatever scan-code toast is
     * showing.
     */
    private void showRememberTip(boolean show) {
        if (show) {
            String text = ResourceUtils.getString(activity, R.string.netease_mpay__login_qrcode_remember_tip2, ((ScanCodeLoginData) intentData).info.gameName);
            int bottomMargin = 0;
            if (SdkFeatureChecker.isLandscapeConfig(activity)) {
                // In landscape the margin is the larger of the bottom inset and spacing_20. For
                // example, a 48 px inset and a 40 px spacing give 48 px.
                bottomMargin = Math.max(ViewUtils.getBottomInset(activity, 0), resources.getDimensionPixelOffset(R.dimen.netease_mpay__spacing_20));
            } else {
                bottomMargin = resources.getDimensionPixelOffset(R.dimen.netease_mpay__spacing_50);
            }

            ScanCodeToast.show(activity, text, 0, bottomMargin);
        } else {
            ScanCodeToast.cancel();
        }
    }

    private void initRememberCheckbox(View view) {
        rememberContent = (LinearLayout) view.findViewById(R.id.netease_mpay__qrcode_login_checkbox_content);
        rememberContent.setVisibility(View.VISIBLE);

        // Taps on the parent row or on the label flip the box, and the tip follows the new state.
        SafeClickListener checkboxClickListener = new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                rememberCheckbox.setChecked(!rememberCheckbox.isChecked());
                showRememberTip(rememberCheckbox.isChecked());
            }
        };
        View checkboxParent = ViewUtils.getParentView(rememberContent);
        checkboxParent.setOnClickListener(checkboxClickListener);
        TextView label = (TextView) rememberContent.findViewById(R.id.netease_mpay__remember_login_info);
        label.setOnClickListener(checkboxClickListener);

        // The checkbox starts from the flag's default state.
        boolean defaultValue = CheckstandFlags.RememberLogin.isDefaultChecked(((ScanCodeLoginData) intentData).info.flags);
        rememberCheckbox = new PrivacyCheckBox(
                rememberContent.findViewById(R.id.netease_mpay__remember_selected),
                rememberContent.findViewById(R.id.netease_mpay__remember_unselected),
                defaultValue
        ).setListener(new PrivacyCheckBox.RuleCheckListener() {
            @Override
            public void onCheckChanged(boolean selected) {
                showRememberTip(selected);
            }
        });

        // firstShow keeps the default-checked tip from popping up again if this view is rebuilt on
        // the same instance.
        if (firstShow) {
            firstShow = false;
            if (defaultValue) {
                // 默认选中时也弹出提示
                showRememberTip(true);
            }
        }
    }
}
