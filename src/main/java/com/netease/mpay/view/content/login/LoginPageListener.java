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
 * The login screen behind the login page (the screen with the Douyin logins): runs the logins the
 * page asks for and binds the server's channel data to the page's views.
 */
public interface LoginPageListener {
    void onPrivacyRuleClick();

    void onClose();

    void bindLoginItemDetail(View zoneButton, TextView mobileItemView, AccountInfo2 accountInfo);

    boolean isOnePassAvailable();

    void showToast(String message);

    void onOnePassLogin();

    void onBack();

    void onMobileServiceRuleClick();

    void onMobile2Login(String phoneNumber);

    void onRelatedLogin(String phoneNumber);

    void onAppealClick();

    void onDouYinLogin();

    void onDouYinMiniLogin();

    boolean requestAutoLogin();

    void onDeleteAccount(AccountRecord record);

    void onOtherRuleClick(String ruleUrl);

    void onMobileLogin(String phoneNum);

    void onRegister();

    void bindLoginItemIcon(View iconView, AccountInfo2 accountInfo);

    void bindLoginItem(View switchAccountView, TextView accountName, AccountInfo2 accountInfo);

    void onResultCode(int loginType);

    void onPasswordLogin(String loginName, String pwd, PasswordLoginView.LoginFailureCallback failureCallback);

    void onQrCodeLogin(QrLoginActivity.QrLoginCallback callback);

    void bindLoginTypeIcon(ImageView iconView, int loginType);

    void onAccountLogin(AccountRecord record);

    void onResult(ActivityResultData data);

    void showDialog(String msg, String title, DialogInterface.OnClickListener clkOK, String skipButtonText,
            DialogInterface.OnClickListener clkSkip, boolean cancelable);

    void onAgreementChanged(boolean state);
}
