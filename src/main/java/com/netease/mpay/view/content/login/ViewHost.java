package com.netease.mpay.view.content.login;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.login.activity.QrLoginActivity;
import com.netease.mpay.server.response.AccountInfo2;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.view.subview.PasswordLoginView;

/**
 * What the login page's subviews ask of the screen behind them. LoginController turns these
 * calls into the screen's own listener (LoginHost or LoginPageListener).
 */
interface ViewHost {
    void loadAvatar(ImageView imageView, int loginType);

    void onUserDeleted(AccountRecord account);

    boolean isBusy();

    void onUserSelected(AccountRecord account);

    void showConfirmDialog(String message, String positiveButton, DialogInterface.OnClickListener positiveListener,
            String negativeButton, DialogInterface.OnClickListener negativeListener, boolean cancelable);

    void onAccountLogin();

    void onPasswordLogin(String username, String password, PasswordLoginView.LoginFailureCallback failureCallback);

    void onLinkClicked(String url);

    void onForgetPassword();

    void openProtocol(String url);

    void openServiceRule();

    void openPrivacyRule();

    void onLogin(String preLoginToken);

    void onRuleChecked(boolean checked);

    void onQrResult(QrLoginActivity.QrLoginCallback callback);

    void onQrRefresh();

    void loginWithDouyin();

    void loginWithDouyinMini();

    void onAction(int loginType);

    void onSendCode(String mobile);

    boolean canSendCode();

    void onCodeSent();

    void onMobileLogin(String mobile);

    void bindChannelView(View channelView, TextView channelTitle, AccountInfo2 channel);

    void bindChannelText(View channelView, TextView channelTitle, AccountInfo2 channel);

    void bindChannelIcon(View channelView, AccountInfo2 channel);
}
