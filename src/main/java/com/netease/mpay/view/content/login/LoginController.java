package com.netease.mpay.view.content.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.login.LoginContext;
import com.netease.mpay.login.activity.QrLoginActivity;
import com.netease.mpay.server.response.AccountInfo2;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.view.content.ContentBase;
import com.netease.mpay.view.subview.LoginUserView;
import com.netease.mpay.view.subview.PasswordLoginView;
import com.netease.mpay.view.subview.SubView;
import com.netease.mpay.view.widget.PrivacyCheckBox;
import com.netease.mpay.widget.LoginGuide;
import com.netease.mpay.widget.SafeClickListener;

/**
 * The main login page: shows one login page at a time (LoginSwitcher), keeps the way back, holds
 * the rule agreement that logins wait for, and turns the pages' calls (ViewHost) into the calls of
 * the screen behind it, a LoginHost or a LoginPageListener.
 */
public class LoginController extends ContentBase {
    final Activity activity;
    LoginState state;
    final ViewHost callbacks;
    final ReadyState readyState = new ReadyState();
    final DouyinSwitcher douyinSwitcher = new DouyinSwitcher();
    final View loginListView;
    String verifyToken;
    VerifyCodeListener smsListener;
    private PhoneInputListener phoneListener;
    private final LoginTaskQueue history = new LoginTaskQueue();
    private LoginSwitcher switcher;
    private PrivacyCheckBox ruleCheckBox;
    private boolean reloadNeeded;

    public LoginController(Activity activity, LoginState state, LoginHost host, LoginGuide.LayoutHost guide) {
        this(activity, state, guide, host, null);
    }

    public LoginController(Activity activity, LoginState state, LoginPageListener listener, LoginGuide.LayoutHost guide) {
        this(activity, state, guide, null, listener);
    }

    private LoginController(Activity activity, LoginState state, LoginGuide.LayoutHost guide, LoginHost host,
            LoginPageListener listener) {
        super(activity, state, null, R.layout.netease_mpay__login_content, guide);
        this.activity = activity;
        this.state = state;
        this.callbacks = host != null ? new HostCallbacks(host) : new PageCallbacks(listener);
        this.loginListView = rootView.findViewById(R.id.netease_mpay__login_channels);
    }

    @Override
    public void show() {
        rootView.findViewById(R.id.netease_mpay__login_back).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (canGoBack()) {
                    goBack();
                } else {
                    ((Callbacks) callbacks).onClose();
                }
            }
        });
        rootView.findViewById(R.id.netease_mpay__login_close).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                ((Callbacks) callbacks).onClose();
            }
        });
        ruleCheckBox = new PrivacyCheckBox(rootView.findViewById(R.id.netease_mpay__login_rule_checked),
                rootView.findViewById(R.id.netease_mpay__login_rule_unchecked), false)
                .setListener(new PrivacyCheckBox.RuleCheckListener() {
                    @Override
                    public void onCheckChanged(boolean checked) {
                        callbacks.onRuleChecked(checked);
                    }
                });
        rootView.findViewById(R.id.netease_mpay__login_privacy_rule).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                callbacks.openPrivacyRule();
            }
        });
        rootView.findViewById(R.id.netease_mpay__login_service_rule).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                callbacks.openServiceRule();
            }
        });
        ((Callbacks) callbacks).onOpened();
        refresh();
    }

    /**
     * Builds the pages again from the current state and starts over at the first page.
     */
    public void refresh() {
        reloadNeeded = false;
        TextView tip = (TextView) rootView.findViewById(R.id.netease_mpay__login_tip);
        tip.setText(state.tip);
        tip.setVisibility(TextUtils.isEmpty(state.tip) ? View.GONE : View.VISIBLE);
        history.clear();
        showFresh(firstPage());
    }

    public void update(LoginState state) {
        this.state = state;
    }

    public void destroy() {
        if (switcher != null) {
            switcher.releaseSmsView();
        }
        dismiss();
        ((Callbacks) callbacks).onClosed();
    }

    public boolean needsReload() {
        return reloadNeeded;
    }

    private LoginChannel firstPage() {
        if (state.onePassInfo != null) {
            return LoginChannel.LOGIN_MOBILE_ONE_PASS;
        }
        if (state.hasAccount()) {
            return LoginChannel.LOGIN_WITH_USER;
        }
        LoginContext context = LoginContext.getInstance();
        int cloudType = context.getCloudLoginType();
        if (cloudType == 30) {
            return !state.skipMigration && context.getChannelMigrationInfo().isValid()
                    ? LoginChannel.LOGIN_DOUYIN_CLOUD_MIGRATE : LoginChannel.LOGIN_DOUYIN_CLOUD;
        }
        if (cloudType == 31) {
            return LoginChannel.LOGIN_DOUYIN_MINI;
        }
        if (context.isDouYinCloudLogin2()) {
            return LoginChannel.LOGIN_DOUYIN;
        }
        if (state.mobile2Enabled) {
            return LoginChannel.LOGIN_PREFER_MOBILE2_FIRST_PAGE;
        }
        if (state.mobileEnabled) {
            return LoginChannel.LOGIN_PREFER_MOBILE_FIRST_PAGE;
        }
        return LoginChannel.LOGIN_MORE_CHANNEL_FIRST_PAGE;
    }

    /**
     * remember: the page goes on the way back; hideKeyboard: the soft keyboard is closed first.
     */
    void switchChannel(LoginChannel channel, boolean remember, boolean hideKeyboard) {
        if (hideKeyboard) {
            hideKeyboard();
        }
        history.push(channel, remember);
        switcher.switchTo(channel.ordinal());
    }

    /**
     * Shows a page built anew from the current state (pages keep the data they were built with).
     */
    private void showFresh(LoginChannel channel) {
        if (switcher != null && switcher.getCurrentView() != null) {
            switcher.getCurrentView().hide();
        }
        switcher = new LoginSwitcher(this);
        switchChannel(channel, true, false);
    }

    private void hideKeyboard() {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public boolean canGoBack() {
        return !history.isIdle();
    }

    public void goBack() {
        if (!canGoBack()) {
            return;
        }
        phoneListener = null;
        history.next();
        switcher.switchTo(history.current.ordinal());
    }

    /**
     * A page that may not be closed (one-pass) goes back to the login list instead.
     */
    public boolean handleClose() {
        SubView current = switcher.getCurrentView();
        if (current != null && !current.isCloseable()) {
            backToLoginList();
            return true;
        }
        return false;
    }

    /**
     * A direct login's result that arrives after the person moved to another page only steps back.
     */
    public boolean consumeResult() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    void backToLoginList() {
        history.clear();
        switchChannel(LoginChannel.LOGIN_MORE_CHANNEL_FIRST_PAGE, true, false);
    }

    void loginWithOther() {
        switchChannel(LoginChannel.LOGIN_MORE_CHANNEL_FIRST_PAGE, true, false);
    }

    void openDouyinLogin() {
        switchChannel(LoginChannel.LOGIN_DOUYIN_MIGRATE, true, false);
    }

    void openDouyinCloud() {
        switchChannel(LoginChannel.LOGIN_DOUYIN_CLOUD_MIGRATE, true, false);
    }

    void showDouyinLogin() {
        if (canGoBack()) {
            goBack();
        } else {
            switchChannel(LoginChannel.LOGIN_DOUYIN, true, false);
        }
    }

    LoginUserView.UserListData getContainer() {
        return new LoginUserView.UserListData(state.user, state.accounts, true);
    }

    /**
     * The channel list's "more" entry (10001): every login channel.
     */
    public void showExpiredTip() {
        switchChannel(LoginChannel.LOGIN_MORE_CHANNEL_SECOND_PAGE, true, false);
    }

    /**
     * The last saved account was removed: the page starts over without accounts.
     */
    public void showLoginTypes() {
        state.setAccounts(null, null);
        reloadNeeded = true;
        refresh();
    }

    public void showOnePass(String mobile, String protocolTitle, String protocolUrl) {
        state.setOnePass(mobile, protocolTitle, protocolUrl);
        showFresh(LoginChannel.LOGIN_MOBILE_ONE_PASS);
    }

    /**
     * The one-pass login failed: the number is dropped and the SMS login shown.
     */
    public void resetRelatedLogin() {
        state.onePassInfo = null;
        showFresh(LoginChannel.LOGIN_MOBILE_CHANNEL);
    }

    /**
     * Offers one-pass login when the device can fetch the number (the screen shows it through
     * showOnePass), else the mobile page.
     */
    public void switchToMobileLogin() {
        if (((Callbacks) callbacks).isOnePassAvailable()) {
            ((Callbacks) callbacks).onOnePassLogin();
        } else {
            switchChannel(state.mobile2Enabled ? LoginChannel.LOGIN_MOBILE2_CHANNEL : LoginChannel.LOGIN_MOBILE_CHANNEL,
                    true, false);
        }
    }

    public void showCodeInput(String mobile, VerifyCodeListener listener) {
        verifyToken = mobile;
        smsListener = listener;
        showFresh(LoginChannel.LOGIN_MOBILE2_VERIFY);
    }

    public void resetCodeInput() {
        switcher.releaseSmsView();
    }

    public void showPhoneInput(PhoneInputListener listener) {
        showFresh(LoginChannel.LOGIN_MOBILE2_CHANNEL);
        phoneListener = listener;
    }

    /**
     * Two channels to move to: the person picks one, the mobile one asks for the number.
     */
    public void showDualPhoneInput(PhoneInputListener listener) {
        showFresh(LoginChannel.LOGIN_DOUYIN_CLOUD_MIGRATE);
        phoneListener = listener;
    }

    public boolean isAgreed() {
        return readyState.isReady();
    }

    public void requestAgreement(final LoginViewCallback action) {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                action.onAction();
            }
        });
    }

    /**
     * Asks for agreement in a dialog; agreeing checks the rule box when checkRules is set and runs
     * onAgree. With onRule the second button opens the rules instead of cancelling.
     */
    public void showAgreement(final LoginViewCallback onAgree, boolean cancelable, final boolean checkRules,
            final LoginViewCallback onRule) {
        callbacks.showConfirmDialog(ResourceUtils.getString(activity, R.string.netease_mpay__agree_rule_to_login),
                ResourceUtils.getString(activity, R.string.netease_mpay__agree_and_login),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (checkRules) {
                            setAgreed(true);
                        }
                        onAgree.onAction();
                    }
                },
                ResourceUtils.getString(activity, onRule != null ? R.string.netease_mpay__service_rule_text : R.string.netease_mpay__cancel),
                onRule == null ? null : new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onRule.onAction();
                    }
                },
                cancelable);
    }

    void runWhenReady(Runnable task) {
        runWhenReady(task, false);
    }

    /**
     * Runs the task once the rules are agreed to, asking first when they are not.
     */
    void runWhenReady(final Runnable task, boolean hideKeyboard) {
        if (hideKeyboard) {
            hideKeyboard();
        }
        if (readyState.isReady()) {
            task.run();
            return;
        }
        showAgreement(new LoginViewCallback() {
            @Override
            public void onAction() {
                task.run();
            }
        }, true, true, null);
    }

    private void setAgreed(boolean agreed) {
        if (readyState.ready != agreed) {
            ruleCheckBox.setChecked(agreed);
            callbacks.onRuleChecked(agreed);
        }
    }

    /**
     * Whether the rules are agreed to; logins wait for it.
     */
    static class ReadyState {
        private boolean ready;

        boolean isReady() {
            return ready;
        }
    }

    /**
     * The channel picked on a migrate page: Douyin logs in with Douyin, any other asks for the
     * mobile number.
     */
    class DouyinSwitcher {
        void selectChannel(String channel) {
            if ("douyin".equals(channel)) {
                callbacks.loginWithDouyin();
            } else {
                switchChannel(LoginChannel.LOGIN_MOBILE2_CHANNEL, true, false);
            }
        }
    }

    /**
     * The calls of the screen that the controller makes itself.
     */
    private abstract class Callbacks implements ViewHost {
        abstract void onOpened();

        abstract void onClosed();

        abstract void onClose();

        abstract boolean isOnePassAvailable();

        abstract void onOnePassLogin();

        @Override
        public void onRuleChecked(boolean checked) {
            readyState.ready = checked;
        }

        @Override
        public boolean canSendCode() {
            return !isBusy();
        }

        @Override
        public void onCodeSent() {
        }

        @Override
        public void onAccountLogin() {
            loginWithOther();
        }

        @Override
        public void onQrRefresh() {
            goBack();
        }

        @Override
        public void onUserDeleted(AccountRecord account) {
            reloadNeeded = true;
        }

        /**
         * A number typed for a migrate prompt goes to that prompt, not to a new login.
         */
        boolean sendToPhoneInput(String mobile) {
            if (phoneListener == null) {
                return false;
            }
            phoneListener.onInput(mobile);
            return true;
        }
    }

    private class HostCallbacks extends Callbacks {
        private final LoginHost host;

        HostCallbacks(LoginHost host) {
            this.host = host;
        }

        @Override
        void onOpened() {
            host.onViewOpened();
        }

        @Override
        void onClosed() {
            host.onViewClosed();
        }

        @Override
        void onClose() {
            if (!handleClose()) {
                host.onBackEvent();
            }
        }

        @Override
        boolean isOnePassAvailable() {
            return host.isAccountCheckPending();
        }

        @Override
        void onOnePassLogin() {
            host.onSendSmsCode();
        }

        @Override
        public void loadAvatar(ImageView imageView, int loginType) {
            host.loadPlatformIcon(imageView, loginType);
        }

        @Override
        public void onUserDeleted(AccountRecord account) {
            super.onUserDeleted(account);
            host.onAccountRemoved(account);
        }

        @Override
        public boolean isBusy() {
            return host.isFloating();
        }

        @Override
        public void onUserSelected(AccountRecord account) {
            host.onAccountSelected(account);
        }

        @Override
        public void showConfirmDialog(String message, String positiveButton, DialogInterface.OnClickListener positiveListener,
                String negativeButton, DialogInterface.OnClickListener negativeListener, boolean cancelable) {
            host.showDialog(message, positiveButton, positiveListener, negativeButton, negativeListener, cancelable);
        }

        @Override
        public void onPasswordLogin(String username, String password, PasswordLoginView.LoginFailureCallback failureCallback) {
            host.onAccountLogin(username, password, failureCallback);
        }

        @Override
        public void onLinkClicked(String url) {
            host.onOtherRuleClick(url);
        }

        @Override
        public void onForgetPassword() {
            host.onRefreshLoginView();
        }

        @Override
        public void openProtocol(String url) {
            host.onOtherRuleClick(url);
        }

        @Override
        public void openServiceRule() {
            host.onServiceRuleClick();
        }

        @Override
        public void openPrivacyRule() {
            host.onPrivacyRuleClick();
        }

        @Override
        public void onLogin(String preLoginToken) {
            host.onRelatedLogin(preLoginToken);
        }

        @Override
        public void onRuleChecked(boolean checked) {
            super.onRuleChecked(checked);
            host.onAgreePrivacyChanged(checked);
        }

        @Override
        public void onQrResult(QrLoginActivity.QrLoginCallback callback) {
            host.onQrCodeLogin(callback);
        }

        @Override
        public void loginWithDouyin() {
            host.onErrorCode(21);
        }

        @Override
        public void loginWithDouyinMini() {
            host.onErrorCode(21);
        }

        @Override
        public void onAction(int loginType) {
            host.onErrorCode(loginType);
        }

        @Override
        public void onSendCode(String mobile) {
            host.onMobileLogin(mobile);
        }

        @Override
        public void onMobileLogin(String mobile) {
            if (!sendToPhoneInput(mobile)) {
                host.onMobile2Login(mobile);
            }
        }

        @Override
        public void bindChannelView(View channelView, TextView channelTitle, AccountInfo2 channel) {
            host.bindAccountInfo(channelView, channelTitle, channel);
        }

        @Override
        public void bindChannelText(View channelView, TextView channelTitle, AccountInfo2 channel) {
            host.bindAccountInfoDetail(channelView, channelTitle, channel);
        }

        @Override
        public void bindChannelIcon(View channelView, AccountInfo2 channel) {
            host.loadAccountIcon(channelView, channel);
        }
    }

    private class PageCallbacks extends Callbacks {
        private final LoginPageListener listener;

        PageCallbacks(LoginPageListener listener) {
            this.listener = listener;
        }

        @Override
        void onOpened() {
        }

        @Override
        void onClosed() {
        }

        @Override
        void onClose() {
            listener.onClose();
        }

        @Override
        boolean isOnePassAvailable() {
            return listener.isOnePassAvailable();
        }

        @Override
        void onOnePassLogin() {
            listener.onOnePassLogin();
        }

        @Override
        public void loadAvatar(ImageView imageView, int loginType) {
            listener.bindLoginTypeIcon(imageView, loginType);
        }

        @Override
        public void onUserDeleted(AccountRecord account) {
            super.onUserDeleted(account);
            listener.onDeleteAccount(account);
        }

        @Override
        public boolean isBusy() {
            return false;
        }

        @Override
        public void onUserSelected(AccountRecord account) {
            listener.onAccountLogin(account);
        }

        @Override
        public void showConfirmDialog(String message, String positiveButton, DialogInterface.OnClickListener positiveListener,
                String negativeButton, DialogInterface.OnClickListener negativeListener, boolean cancelable) {
            listener.showDialog(message, positiveButton, positiveListener, negativeButton, negativeListener, cancelable);
        }

        @Override
        public void onPasswordLogin(String username, String password, PasswordLoginView.LoginFailureCallback failureCallback) {
            listener.onPasswordLogin(username, password, failureCallback);
        }

        @Override
        public void onLinkClicked(String url) {
            listener.onOtherRuleClick(url);
        }

        @Override
        public void onForgetPassword() {
            listener.onAppealClick();
        }

        @Override
        public void openProtocol(String url) {
            listener.onOtherRuleClick(url);
        }

        @Override
        public void openServiceRule() {
            listener.onMobileServiceRuleClick();
        }

        @Override
        public void openPrivacyRule() {
            listener.onPrivacyRuleClick();
        }

        @Override
        public void onLogin(String preLoginToken) {
            listener.onRelatedLogin(preLoginToken);
        }

        @Override
        public void onRuleChecked(boolean checked) {
            super.onRuleChecked(checked);
            listener.onAgreementChanged(checked);
        }

        @Override
        public void onQrResult(QrLoginActivity.QrLoginCallback callback) {
            listener.onQrCodeLogin(callback);
        }

        @Override
        public void loginWithDouyin() {
            listener.onDouYinLogin();
        }

        @Override
        public void loginWithDouyinMini() {
            listener.onDouYinMiniLogin();
        }

        @Override
        public void onAction(int loginType) {
            listener.onResultCode(loginType);
        }

        @Override
        public void onSendCode(String mobile) {
            listener.onMobileLogin(mobile);
        }

        @Override
        public void onMobileLogin(String mobile) {
            if (!sendToPhoneInput(mobile)) {
                listener.onMobile2Login(mobile);
            }
        }

        @Override
        public void bindChannelView(View channelView, TextView channelTitle, AccountInfo2 channel) {
            listener.bindLoginItem(channelView, channelTitle, channel);
        }

        @Override
        public void bindChannelText(View channelView, TextView channelTitle, AccountInfo2 channel) {
            listener.bindLoginItemDetail(channelView, channelTitle, channel);
        }

        @Override
        public void bindChannelIcon(View channelView, AccountInfo2 channel) {
            listener.bindLoginItemIcon(channelView, channel);
        }
    }
}
