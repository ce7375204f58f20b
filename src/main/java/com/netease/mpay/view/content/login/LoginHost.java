package com.netease.mpay.view.content.login;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.intent.ActivityResultData;
import com.netease.mpay.login.activity.QrLoginActivity;
import com.netease.mpay.server.response.AccountInfo2;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.view.subview.PasswordLoginView;

/**
 * The screen behind the login page (the account-list login screen): runs the logins the page asks
 * for and binds the server's channel data to the page's views.
 */
public interface LoginHost {
    void onBackEvent();

    void onSendSmsCode();

    boolean isAccountCheckPending();

    void onRelatedLogin(String pToken);

    void onOtherRuleClick(String link);

    void onLoginTimeout(String message);

    void onViewOpened();

    void onViewClosed();

    boolean isFloating();

    void onPrivacyRuleClick();

    void loadPlatformIcon(ImageView imageView, int loginType);

    void bindAccountInfoDetail(View view, TextView textView, AccountInfo2 accountInfo);

    void loadAccountIcon(View view, AccountInfo2 accountInfo);

    void bindAccountInfo(View view, TextView textView, AccountInfo2 accountInfo);

    void onErrorCode(int loginType);

    void onAccountLogin(String account, String password, PasswordLoginView.LoginFailureCallback failureCallback);

    void onAccountRemoved(AccountRecord accountRecord);

    void onAccountSelected(AccountRecord accountRecord);

    void onQrCodeLogin(QrLoginActivity.QrLoginCallback qrCallback);

    void onResult(ActivityResultData result);

    void onRegisterClick();

    void onMobile2Login(String mobile);

    void onMobileLogin(String mobile);

    void onServiceRuleClick();

    void onRefreshLoginView();

    void onRefreshAccounts();

    void showDialog(String title, String message, DialogInterface.OnClickListener positiveCallback, String negativeButtonText,
            DialogInterface.OnClickListener negativeCallback, boolean cancelable);

    void onAgreePrivacyChanged(boolean checked);
}
