package com.netease.mpay;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.codescanner.ScanCodeOtherLogin;
import com.netease.mpay.codescanner.ScanCodePayFlow;
import com.netease.mpay.extras.FacebookLoginActivityHandler;
import com.netease.mpay.extras.GoogleLoginActivityHandler;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.login.activity.AccountListLoginActivity;
import com.netease.mpay.login.activity.AccountLoginActivity;
import com.netease.mpay.login.activity.AccountLoginActivity2;
import com.netease.mpay.login.activity.AppleLoginActivity;
import com.netease.mpay.login.activity.BattleNetAccountActivity;
import com.netease.mpay.login.activity.BattleNetLoginActivity;
import com.netease.mpay.login.activity.DaShenAuthActivity;
import com.netease.mpay.login.activity.DouYinAuthActivity;
import com.netease.mpay.login.activity.DouYinGetCredentialsActivity;
import com.netease.mpay.login.activity.DouYinLoginActivity;
import com.netease.mpay.login.activity.KkLoginActivity;
import com.netease.mpay.login.activity.LoginActivity;
import com.netease.mpay.login.activity.LoginSubmitActivity;
import com.netease.mpay.login.activity.MAuthLoginActivity;
import com.netease.mpay.login.activity.Mobile2LoginActivity;
import com.netease.mpay.login.activity.MobileDisabledFaceActivity;
import com.netease.mpay.login.activity.MobileLoginActivity;
import com.netease.mpay.login.activity.MobileLoginActivity2;
import com.netease.mpay.login.activity.MpayLoginActionBarActivity;
import com.netease.mpay.login.activity.MpayLoginActivity;
import com.netease.mpay.login.activity.NeteaseOauthLoginActivity;
import com.netease.mpay.login.activity.PassportLoginActivity;
import com.netease.mpay.login.activity.QqLoginActivity;
import com.netease.mpay.login.activity.QrLoginActivity;
import com.netease.mpay.login.activity.RelatedLoginVerifyActivity;
import com.netease.mpay.login.activity.SmsCaptchaActivity;
import com.netease.mpay.login.activity.UniLoginActivity;
import com.netease.mpay.login.activity.UrsRegisterActivity;
import com.netease.mpay.login.activity.WeiboAuthActivity;
import com.netease.mpay.login.activity.WeixinAuthLauncher;
import com.netease.mpay.login.activity.WeixinTaskAuthLauncher;
import com.netease.mpay.login.activity.WxQrCodeLogin;
import com.netease.mpay.login.activity.YixinAuthLauncher;
import com.netease.mpay.outauth.CbgLoginHandler;
import com.netease.mpay.outauth.DoulinkLoginHandler;
import com.netease.mpay.pay.activity.AlipayActivity;
import com.netease.mpay.pay.activity.ChannelSelectActivity;
import com.netease.mpay.pay.activity.CheckStandController;
import com.netease.mpay.pay.activity.DefaultPayActivity;
import com.netease.mpay.pay.activity.DepositActivity;
import com.netease.mpay.pay.activity.DepositAmountPage;
import com.netease.mpay.pay.activity.DouyinPayActivity;
import com.netease.mpay.pay.activity.MpayPayActivity;
import com.netease.mpay.pay.activity.PayResultActivity;
import com.netease.mpay.pay.activity.PayResultPage;
import com.netease.mpay.pay.activity.PaymentManagePage;
import com.netease.mpay.pay.activity.QrCodePayPage;
import com.netease.mpay.pay.activity.SelectPayChannelActivity;
import com.netease.mpay.pay.signpay.SignMethodSelectFlow;
import com.netease.mpay.pay.signpay.SignOnlyHandler;
import com.netease.mpay.pay.signpay.SignPayDispatchFlow;
import com.netease.mpay.pay.signpay.SignPayFlow;
import com.netease.mpay.pay.signpay.SignPayPresenter;
import com.netease.mpay.pay.signpay.SignPayQrCodeHandler;
import com.netease.mpay.realname.activity.AlipayVerifyActivity;
import com.netease.mpay.realname.activity.SetRealnameNativeActivity;
import com.netease.mpay.realname.activity.SetRealnameWebActivity;
import com.netease.mpay.usercenter.activity.UserCenterPage;
import com.netease.mpay.widget.AnalyticsTracker;

import java.util.function.Function;

/**
 * Opens the SDK's screens. Every screen runs in one of three host activities (login, login with an
 * action bar, pay); the Intent's action is the screen's name, and the host builds the screen's
 * delegate from it (ActivityName.createDelegate).
 *
 * Pairings marked "~" are inferred from the names and the IntentData each side uses.
 */
public class ActivityLauncher {

    public static void launch(Activity activity, ActivityName name, IntentData intentData,
                              LaunchOptions options, Integer requestCode) {
        Intent intent = new Intent(activity, name.host).setAction(name.name());
        if (intentData != null) {
            intentData.putInto(intent);
        }
        if (options != null && !options.animate) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        if (requestCode != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    /** The same as launch; the name the API layer (ActivityTracker) uses. */
    public static void start(Activity activity, ActivityName name, IntentData intentData,
                             LaunchOptions options, Integer requestCode) {
        launch(activity, name, intentData, options, requestCode);
    }

    public static class LaunchOptions {
        /** false: the screen opens without the enter animation. */
        public final boolean animate;

        public LaunchOptions(boolean animate) {
            this.animate = animate;
        }
    }

    /** The name one caller (AccountListLoginActivity) gives LaunchOptions. */
    public static class LaunchFlags extends LaunchOptions {
        public LaunchFlags(boolean animate) {
            super(animate);
        }
    }

    private static final Class<? extends Activity> LOGIN = MpayLoginActivity.class;
    private static final Class<? extends Activity> BAR = MpayLoginActionBarActivity.class;
    private static final Class<? extends Activity> PAY = MpayPayActivity.class;

    public enum ActivityName {
        // login
        LoginActivity(LOGIN, LoginActivity::new),
        RoleBindLoginActivity(LOGIN, AccountListLoginActivity::new),          // ~ (LoginIntent)
        UrsLoginActivity(LOGIN, AccountLoginActivity::new),                   // AccountLoginIntentData
        EnterMobileActivity(LOGIN, MobileLoginActivity2::new),                // ~ type 7, LoginIntentData
        EnterMobile2Activity(LOGIN, Mobile2LoginActivity::new),               // ~ type 14 (the LoginIntentData copy of Mobile2LoginActivity)
        MobileLoginActivity(LOGIN, AccountLoginActivity2::new),               // LoginArgs (SmsCheckCallback)
        Mobile2LoginActivity(LOGIN, Mobile2LoginActivity::new),               // Mobile2LoginArgs (the .2 copy)
        BindActivity(LOGIN, MobileLoginActivity::new),                        // ~ guest bind: MobileLoginActivity calls onGuestBindSuccess
        MobileVerifyActivity(LOGIN, SmsCaptchaActivity::new),                 // ~ SmsCaptchaArgs
        MobileSetPassActivity(LOGIN, LoginSubmitActivity::new),               // ~ SetPasswordArgs
        MobileRelatedLoginActivity(LOGIN, RelatedLoginVerifyActivity::new),   // RelatedLoginArgs
        MobileDisabledActivity(BAR, MobileDisabledFaceActivity::new),         // PageIntentData, web view
        QrCodeLoginActivity(LOGIN, QrLoginActivity::new),                     // QrCodeLoginArgs
        WeiboSSOLoginActivity(LOGIN, WeiboAuthActivity::new),
        WeixinLoginActivity(LOGIN, WeixinTaskAuthLauncher::new),
        WxQrCodeLoginActivity(LOGIN, WxQrCodeLogin::new),
        QQLoginActivity(LOGIN, QqLoginActivity::new),
        YiXinLoginActivity(LOGIN, YixinAuthLauncher::new),
        DouYinLoginActivity(LOGIN, DouYinAuthActivity::new),                  // open SDK
        DouYinLogin2Activity(LOGIN, DouYinLoginActivity::new),                // game SDK (compatible)
        MoWangLoginActivity(LOGIN, MAuthLoginActivity::new),
        DaShenLoginActivity(LOGIN, DaShenAuthActivity::new),
        BattleNetLoginActivity(LOGIN, BattleNetLoginActivity::new),
        FacebookLoginActivity(LOGIN, FacebookLoginActivityHandler::new),
        GoogleLoginActivity(LOGIN, GoogleLoginActivityHandler::new),
        AppleLoginActivity(BAR, AppleLoginActivity::new),
        KKLoginActivity(BAR, KkLoginActivity::new),
        UrsOAuthLoginActivity(BAR, NeteaseOauthLoginActivity::new),
        RegistrationActivity(BAR, UrsRegisterActivity::new),                  // ~ web registration
        SelectPlatformActivity(LOGIN, PassportLoginActivity::new),            // ~ LoginIntent2 child data
        UniLoginActivity(LOGIN, UniLoginActivity::new),                       // background login by type
        CBGLoginActivity(LOGIN, CbgLoginHandler::new),
        DoulinkLoginActivity(LOGIN, DoulinkLoginHandler::new),
        ScanCodeLoginActivity(LOGIN, ScanCodeOtherLogin::new),
        ScanCodePayActivity(BAR, ScanCodePayFlow::new),
        WeixinGetCredentialsActivity(LOGIN, WeixinAuthLauncher::new),
        BattleNetGetCredentialsActivity(LOGIN, BattleNetAccountActivity::new),
        DouYinGetCredentialsActivity(LOGIN, DouYinGetCredentialsActivity::new),
        // realname, pages, tools
        SetRealnameNativeActivity(LOGIN, SetRealnameNativeActivity::new),
        SetRealnameActivity(BAR, SetRealnameWebActivity::new),
        AlipayVerify2Activity(LOGIN, AlipayVerifyActivity::new),
        WebLinksActivity(BAR, WebLinkHandler::new),
        UserMessageCenter2Activity(BAR, UserCenterPage::new),                 // ~ UserCenterIntentData
        NetTestActivity(LOGIN, NetTestDelegate::new),
        ExitDialogActivity(LOGIN, CloseFragment::new),                        // ~ plain IntentData, dialog style
        GuestRecoverActivity(LOGIN, GuestRecoverHandler::new),
        AppealActivity(BAR, WebLinkHandler::new),                             // ~ AppealIntentData: a web page
        // pay
        SelectPayChannelActivity(PAY, CheckStandController::new),
        SelectPayChannel2Activity(PAY, ChannelSelectActivity::new),           // ~
        SelectPayChannel3Activity(PAY, SelectPayChannelActivity::new),        // ~ style 3
        PayResultActivity(PAY, PayResultActivity::new),
        PayResult2Activity(PAY, PayResultPage::new),
        PayChannelQrCodeActivity(PAY, QrCodePayPage::new),
        SelectDepositAmountActivity(PAY, DepositAmountPage::new),
        SelectDepositChannelActivity(PAY, DepositActivity::new),             // ~ DepositChannelIntentData
        EcardDepositActivity(PAY, DepositActivity::new),                     // ~ DepositIntentData
        McardDepositActivity(PAY, DepositActivity::new),                     // ~
        AlipayActivity(PAY, AlipayActivity::new),
        DouyinPayActivity(PAY, DouyinPayActivity::new),
        HuaBeiActivity(PAY, DefaultPayActivity::new),
        WeixinPayActivity(PAY, DefaultPayActivity::new),
        TenpayActivity(PAY, DefaultPayActivity::new),
        EpayActivity(PAY, DefaultPayActivity::new),
        EcardActivity(PAY, DefaultPayActivity::new),
        McardActivity(PAY, DefaultPayActivity::new),
        BankCardPayActivity(PAY, DefaultPayActivity::new),
        YunShanFuPayActivity(PAY, DefaultPayActivity::new),
        PaymentManageActivity(BAR, PaymentManagePage::new),
        SignChannelSelectActivity(PAY, SignMethodSelectFlow::new),
        SignPayActivity(PAY, SignPayFlow::new),                              // SignPayData: the sign (and pay) page the API opens
        SignPayQrCodeActivity(PAY, SignPayPresenter::new),                   // SignPayData: the QR page
        SignPayLoadResultActivity(PAY, SignOnlyHandler::new),                // ~
        SignPayDispatchPayChannelActivity(PAY, SignPayDispatchFlow::new),    // PayChannelDispatchData
        SignPayDispatchQrCodeActivity(PAY, SignPayQrCodeHandler::new);       // ~ QrCodeIntentData

        final Class<? extends Activity> host;
        private final Function<FragmentActivity, ActivityDelegate> factory;

        ActivityName(Class<? extends Activity> host, Function<FragmentActivity, ActivityDelegate> factory) {
            this.host = host;
            this.factory = factory;
        }

        /** The delegate for the screen the activity's Intent names, or null for an unknown name. */
        public static ActivityDelegate createDelegate(FragmentActivity activity) {
            ActivityName name = IntentData.getActivityName(activity.getIntent());
            return name == null ? null : name.factory.apply(activity);
        }

        public static void onCreated(ActivityDelegate delegate) {
            ActivityTracker.getInstance().setCurrent(delegate.activity, true);
        }

        /** preResumed: the screen comes back after a pause (not its first resume). */
        public static void onResumed(ActivityDelegate delegate, boolean preResumed) {
            if (!preResumed) {
                AnalyticsTracker.getInstance().logPageSwitch2(delegate.activity, delegate.getClass().getSimpleName());
            }
        }
    }
}
