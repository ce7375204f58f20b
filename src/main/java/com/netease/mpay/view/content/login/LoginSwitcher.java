/*
 * Builds and titles the login sub-views a LoginController shows, one per LoginChannel. The
 * controller asks createView for a view by channel index, and each view gets a listener that
 * passes user actions to the ViewHost callbacks or back to the controller. Actions that need the
 * controller to be ready run at once when readyState reports ready; otherwise they go to
 * runWhenReady to run later. The listener classes in this package hold only the switcher and reach
 * its private host, state and callbacks through its static getters.
 */
package com.netease.mpay.view.content.login;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import com.netease.mpay.login.LoginContext;
import com.netease.mpay.login.activity.QrLoginActivity;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.response.ServerApi;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.view.subview.AccountAuthView;
import com.netease.mpay.view.subview.AccountLoginBuilder;
import com.netease.mpay.view.subview.AccountLoginView;
import com.netease.mpay.view.subview.BindAccountView;
import com.netease.mpay.view.subview.DouyinCloudMigrateView;
import com.netease.mpay.view.subview.DouyinCloudView;
import com.netease.mpay.view.subview.DouyinMigrateView;
import com.netease.mpay.view.subview.DouyinMiniView;
import com.netease.mpay.view.subview.DouyinView;
import com.netease.mpay.view.subview.LoginUserView;
import com.netease.mpay.view.subview.MobileCodeView;
import com.netease.mpay.view.subview.MobileSmsView;
import com.netease.mpay.view.subview.OnePassLoginView;
import com.netease.mpay.view.subview.OtherLoginView;
import com.netease.mpay.view.subview.PasswordLoginView;
import com.netease.mpay.view.subview.PreferMobile2View;
import com.netease.mpay.view.subview.QrcodeLoginView;
import com.netease.mpay.view.subview.SmsLoginView;
import com.netease.mpay.view.subview.SubView;
import com.netease.mpay.view.subview.SubViewSwitcher;
import com.netease.mpay.view.subview.UserListLoginView2;

class LoginSwitcher extends SubViewSwitcher {
    /**
     * Controller that supplies the activity and container and handles navigation, readiness and
     * Douyin switching for the views.
     */
    private final LoginController host;
    /**
     * Login data that feeds the views: user info, mobile, mobile2, password and one-pass info,
     * prefer info and the account list.
     */
    private final LoginState state;
    /**
     * Receiver for the user actions the views forward.
     */
    private final ViewHost callbacks;

    /**
     * Casts the controller's state and callbacks to LoginState and ViewHost once. A controller
     * holding other types makes this constructor throw ClassCastException.
     */
    public LoginSwitcher(LoginController host) {
        this.host = host;
        this.state = (LoginState) host.state;
        this.callbacks = (ViewHost) host.callbacks;
    }

    /**
     * The package's listener classes keep only the switcher, so these static getters are how they
     * reach its private host, state and callbacks.
     */
    public static ViewHost getCallbacks(LoginSwitcher switcher) {
        return switcher.callbacks;
    }

    public static LoginController getHost(LoginSwitcher switcher) {
        return switcher.host;
    }

    public static LoginState getState(LoginSwitcher switcher) {
        return switcher.state;
    }

    @Override
    public String getTitle(int type) {
        // fromIndex turns the raw view type into a channel before its ordinal is matched to a
        // title key.
        LoginChannel loginChannel = LoginChannel.fromIndex(type);
        // cases are LoginChannel ordinals
        switch (loginChannel.ordinal()) {
            case 0:
            case 1:
                return "user_index";
            case 2:
                return "token_login";
            case 6:
            case 7:
                return "more_login";
            case 9:
            case 10:
                // The key is chosen from the fast-login flag at each call, so the same channel can
                // get either key.
                return LoginContext.getInstance().isFastLoginEnabled() ? "mobile_selfcheck_2" : "mobile_selfcheck";
            case 11:
                return "douyin";
            case 12:
                return "douyin_cloud";
            case 13:
                return "douyin_mini";
            case 14:
                return "douyin_transfer";
            case 15:
                return "douyin_transfer_choose";
        }
        // Ordinals without a case, such as 3 to 5, 8 or anything above 15, end here with no title.
        return null;
    }

    /**
     * Tears down the current view only when it is an SmsLoginView; with any other view, or none,
     * nothing happens.
     */
    public void releaseSmsView() {
        SubView view = getCurrentView();
        if (view instanceof SmsLoginView) {
            SmsLoginView smsView = (SmsLoginView) view;
            smsView.onDestroyView();
        }
    }

    @Override
    public SubView createView(int type) {
        // Every call builds a new view and a new listener bound to this switcher. Channels with no
        // case fall to the default branch, which shows the login channel list.
        LoginChannel loginChannel = LoginChannel.fromIndex(type);
        switch (loginChannel) {
            case LOGIN_WITH_USER:
                // List actions go to the callbacks, except switching to another login method,
                // which goes to the controller.
                LoginUserView.LoginUserCallback loginUserListener = new LoginUserView.LoginUserCallback() {
                    @Override
                    public void loadAvatar(ImageView snapshot, int accountId) {
                        callbacks.loadAvatar(snapshot, accountId);
                    }

                    @Override
                    public void onUserDeleted(AccountRecord account) {
                        callbacks.onUserDeleted(account);
                    }

                    @Override
                    public void onLoginWithOther() {
                        // While the callbacks report busy the tap is dropped, so another login
                        // flow cannot start over a running one.
                        if (callbacks.isBusy()) {
                            return;
                        }
                        host.loginWithOther();
                    }

                    @Override
                    public void onUserSelected(AccountRecord account) {
                        callbacks.onUserSelected(account);
                    }

                    @Override
                    public void showConfirmDialog(String message, String positiveButton, DialogInterface.OnClickListener positiveListener, String negativeButton, DialogInterface.OnClickListener negativeListener, boolean cancelable) {
                        callbacks.showConfirmDialog(message, positiveButton, positiveListener, negativeButton, negativeListener, cancelable);
                    }
                };
                // The user-list policy on userInfo picks the view class; both classes get the same
                // container and listener.
                if (ServerApi.UserListPolicy.isEnabled(state.userInfo)) {
                    return new UserListLoginView2(host.activity, host.getContainer(), loginUserListener);
                }
                return new LoginUserView(host.activity, host.getContainer(), loginUserListener);
            case LOGIN_MOBILE_CHANNEL:
                // Code-send requests from this view pass through MobileLoginListener, which may
                // hold them until the controller is ready.
                return new AccountAuthView(host.activity, new AccountLoginBuilder(state.mobileInfo), new MobileLoginListener(this));
            case LOGIN_URS_CHANNEL:
                // All four password-view actions go straight to the callbacks, with no readiness
                // or busy check.
                return new PasswordLoginView(host.activity, new PasswordLoginView.PasswordData(true, state.ursInfo), new PasswordLoginView.PasswordListener() {
                    @Override
                    public void onAccountLogin() {
                        callbacks.onAccountLogin();
                    }

                    @Override
                    public void onPasswordLogin(String username, String password, PasswordLoginView.LoginFailureCallback failureCallback) {
                        callbacks.onPasswordLogin(username, password, failureCallback);
                    }

                    @Override
                    public void onLinkClicked(String url) {
                        callbacks.onLinkClicked(url);
                    }

                    @Override
                    public void onForgetPassword() {
                        callbacks.onForgetPassword();
                    }
                });
            case LOGIN_MOBILE2_CHANNEL:
                // Mobile login from this view passes through Mobile2LoginListener, which may hold
                // it until the controller is ready.
                return new AccountLoginView(host.activity, new AccountLoginBuilder(state.mobile2Info),
                        new Mobile2LoginListener(this)
                );
            case LOGIN_MOBILE_ONE_PASS:
            case LOGIN_PREFER_MOBILE_ONE_PASS_FIRST_PAGE:
                // Both one-pass channels share this view. "Other login" sends the user back to the
                // login list, and the remaining actions go to the callbacks unchanged.
                return new OnePassLoginView(host.activity, state.onePassInfo,
                        new OnePassLoginView.OnePassListener() {

                    @Override
                    public void onOtherLogin() {
                        host.backToLoginList();
                    }

                    @Override
                    public void loadAccountIcon(ImageView logoView) {
                        // The one-pass logo is loaded through the same avatar loader as the user
                        // list, with a fixed id of 7.
                        callbacks.loadAvatar(logoView, 7);
                    }

                    @Override
                    public void openProtocol(String url) {
                        callbacks.openProtocol(url);
                    }

                    @Override
                    public void onLinkClicked(String url) {
                        callbacks.onLinkClicked(url);
                    }

                    @Override
                    public void openServiceRule() {
                        callbacks.openServiceRule();
                    }

                    @Override
                    public void onLogin(String preLoginToken) {
                        callbacks.onLogin(preLoginToken);
                    }

                    @Override
                    public void onRuleChecked(boolean isChecked) {
                        callbacks.onRuleChecked(isChecked);
                    }

                    @Override
                    public void openPrivacyRule() {
                        callbacks.openPrivacyRule();
                    }
                });
            case LOGIN_PREFER_MOBILE_FIRST_PAGE:
                // The channel list combines mobileInfo, the icon mode resolved from preferInfo,
                // and the account list.
                return new OtherLoginView(host.activity,
                        new OtherLoginView.ChannelListState(state.mobileInfo, ServerApi.IconModePolicy.resolve(state.preferInfo),
                                state.accountList),
                        new PreferMobileListener(this)
                );
            case LOGIN_PREFER_MOBILE2_FIRST_PAGE:
                // Built like the page above but from mobile2Info and with PreferMobile2Listener,
                // whose canSendCode always answers false.
                return new PreferMobile2View(host.activity,
                        new OtherLoginView.ChannelListState(state.mobile2Info, ServerApi.IconModePolicy.resolve(state.preferInfo),
                                state.accountList),
                        new PreferMobile2Listener(this)
                );
            case LOGIN_QRCODE_LOGIN:
                return new QrcodeLoginView(host.activity,
                        null,
                        new QrcodeLoginView.QrcodeListener() {
                            @Override
                            public void setCallback(QrLoginActivity.QrLoginCallback result) {
                                // The QR view's result callback is passed on to the callbacks.
                                callbacks.onQrResult(result);
                            }

                            @Override
                            public void onCancelled() {
                                // accountList is read here without a null check, so it must be set
                                // when a cancel arrives. If the list has more entries, the user
                                // goes to the first page of more channels; otherwise back to the
                                // login list.
                                if (state.accountList.hasMore) {
                                    host.switchChannel(LoginChannel.LOGIN_MORE_CHANNEL_FIRST_PAGE, true, true);
                                } else {
                                    host.backToLoginList();
                                }
                            }

                            @Override
                            public void onDismissed() {
                                // A dismissed QR code asks the callbacks for a refresh.
                                callbacks.onQrRefresh();
                            }

                            @Override
                            public boolean isBackable() {
                                // Back is allowed only while the login list view exists and is
                                // visible.
                                return host.loginListView != null && host.loginListView.getVisibility() == View.VISIBLE;
                            }
                        }
                );
            case LOGIN_DOUYIN:
                // accountList.douyinInfo is read only when an account exists. No account: login
                // true, migrate false. Account already migrated: both true. Account not migrated:
                // both false.
                boolean shouldLogin = !state.hasAccount() || state.accountList.douyinInfo.migrated;
                boolean shouldMigrate = state.hasAccount() && state.accountList.douyinInfo.migrated;
                return new DouyinView(host.activity,
                        new DouyinView.DouyinData(shouldLogin, shouldMigrate),
                        new DouyinView.DouyinListener() {
                            @Override
                            public void onDouyinLogin() {
                                // Busy callbacks drop the tap, as in the user list.
                                if (callbacks.isBusy()) {
                                    return;
                                }
                                host.openDouyinLogin();
                            }

                            @Override
                            public void onDouyinAuth() {
                                // The auth step runs at once when the controller is ready;
                                // otherwise runWhenReady holds it. The same ready-or-defer pattern
                                // repeats in the other Douyin views below.
                                Runnable task = new Runnable() {
                                    @Override
                                    public void run() {
                                        callbacks.loginWithDouyin();
                                    }
                                };
                                if (host.readyState.isReady()) {
                                    task.run();
                                } else {
                                    host.runWhenReady(task);
                                }
                            }

                            @Override
                            public void onDouyinRetry() {
                                Runnable task = new Runnable() {
                                    @Override
                                    public void run() {
                                        // Retry is sent as action 21 through the callbacks'
                                        // onAction.
                                        callbacks.onAction(21);
                                    }
                                };
                                if (host.readyState.isReady()) {
                                    task.run();
                                } else {
                                    host.runWhenReady(task);
                                }
                            }
                        });
            case LOGIN_DOUYIN_CLOUD:
                // The cloud view's flag is true only when no account exists.
                return new DouyinCloudView(host.activity, new DouyinCloudView.CloudData(!state.hasAccount()),
                        new DouyinCloudView.CloudListener() {
                            @Override
                            public void onDouyinCloudLogin() {
                                if (callbacks.isBusy()) {
                                    return;
                                }
                                host.openDouyinCloud();
                            }

                            @Override
                            public void onDouyinCloudAuth() {
                                Runnable task = new Runnable() {
                                    @Override
                                    public void run() {
                                        callbacks.loginWithDouyin();
                                    }
                                };
                                // Cloud auth ends in the same loginWithDouyin call as plain Douyin
                                // auth.
                                if (host.readyState.isReady()) {
                                    task.run();
                                } else {
                                    host.runWhenReady(task);
                                }
                            }
                        }
                );
            case LOGIN_DOUYIN_MINI:
                // The mini view takes the same no-account flag and opens the same cloud flow on
                // login. Only its auth step differs, calling loginWithDouyinMini.
                return new DouyinMiniView(host.activity, new DouyinMiniView.MiniData(!state.hasAccount()),
                        new DouyinMiniView.MiniListener() {
                            @Override
                            public void onDouyinMiniLogin() {
                                if (callbacks.isBusy()) {
                                    return;
                                }
                                host.openDouyinCloud();
                            }

                            @Override
                            public void onDouyinMiniAuth() {
                                Runnable task = new Runnable() {
                                    @Override
                                    public void run() {
                                        callbacks.loginWithDouyinMini();
                                    }
                                };
                                if (host.readyState.isReady()) {
                                    task.run();
                                } else {
                                    host.runWhenReady(task);
                                }
                            }
                        }
                );
            case LOGIN_DOUYIN_MIGRATE:
                // The migration channels are copied from the login context's list into an array,
                // so getChannelMigrationInfo must be non-null when this view is built.
                return new DouyinMigrateView(host.activity,
                        new DouyinMigrateView.MigrateData((ApiException.ChannelMigrateInfo.LoginChannel[]) LoginContext.getInstance().getChannelMigrationInfo().loginChannels.toArray(new ApiException.ChannelMigrateInfo.LoginChannel[0])),
                        new DouyinMigrateView.MigrateListener() {
                            @Override
                            public void onLinkClicked(String url) {
                                callbacks.onLinkClicked(url);
                            }

                            @Override
                            public void openProtocol(String url) {
                                callbacks.openProtocol(url);
                            }

                            @Override
                            public void onDouyinLoginClicked() {
                                if (callbacks.isBusy()) {
                                    return;
                                }
                                // Douyin login from the migration view goes through
                                // showDouyinLogin rather than openDouyinLogin, with the same busy
                                // guard.
                                host.showDouyinLogin();
                            }

                            @Override
                            public void onDouyinMigrate() {
                                Runnable task = new Runnable() {
                                    @Override
                                    public void run() {
                                        // The Douyin switcher may be absent; in that case
                                        // migrating does nothing.
                                        if (host.douyinSwitcher != null) {
                                            host.douyinSwitcher.selectChannel("douyin");
                                        }
                                    }
                                };
                                if (host.readyState.isReady()) {
                                    task.run();
                                } else {
                                    host.runWhenReady(task);
                                }
                            }
                        }
                );
            case LOGIN_DOUYIN_CLOUD_MIGRATE:
                return new DouyinCloudMigrateView(host.activity,
                        new DouyinCloudMigrateView.CloudMigrateData((ApiException.ChannelMigrateInfo.LoginChannel[]) LoginContext.getInstance().getChannelMigrationInfo().loginChannels.toArray(new ApiException.ChannelMigrateInfo.LoginChannel[0])),
                        new DouyinCloudMigrateView.CloudMigrateListener() {
                            @Override
                            public void onMigrateChannel(final ApiException.ChannelMigrateInfo.LoginChannel channel) {
                                Runnable task = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (host.douyinSwitcher != null) {
                                            // The switcher receives the picked channel's
                                            // loginChannel string.
                                            host.douyinSwitcher.selectChannel(channel.loginChannel);
                                        }
                                    }
                                };
                                if (host.readyState.isReady()) {
                                    task.run();
                                } else {
                                    // This task is deferred with an extra true argument, unlike
                                    // the other Douyin tasks in this method.
                                    host.runWhenReady(task, true);
                                }
                            }

                            @Override
                            public void onLinkClicked(String url) {
                                callbacks.onLinkClicked(url);
                            }

                            @Override
                            public void openProtocol(String url) {
                                callbacks.openProtocol(url);
                            }

                            @Override
                            public void onDouyinLoginClicked() {
                                if (callbacks.isBusy()) {
                                    return;
                                }
                                host.showDouyinLogin();
                            }
                        }
                );
            case LOGIN_MOBILE2_VERIFY:
                // The verify view takes the cloud login type and the controller's verifyToken at
                // build time.
                return new SmsLoginView(host.activity,
                        new MobileCodeView.MobileCodeData(LoginContext.getInstance().getCloudLoginType(), host.verifyToken, false, true),
                        new MobileCodeView.MobileCodeListener() {

                            @Override
                            public void sendCode(MobileSmsView.VerifyCallback callback) {
                                // Code sending and captcha input go to the controller's
                                // smsListener and are dropped while it is null.
                                if (host.smsListener != null) {
                                    host.smsListener.onSendCode(callback);
                                }
                            }

                            @Override
                            public void onLinkClicked(String url) {
                                callbacks.onLinkClicked(url);
                            }

                            @Override
                            public void switchMode(int mode) {

                            }

                            @Override
                            public void submitCaptcha(String code) {
                                if (host.smsListener != null) {
                                    host.smsListener.onCodeInput(code);
                                }
                            }
                        }
                );
            case LOGIN_MORE_CHANNEL_SECOND_PAGE:
                // Second page of more channels; without an account list the view gets a null
                // channel list.
                return new BindAccountView(host.activity, new BindAccountView.BindData(BindAccountView.BindMode.LOGIN, state.accountList != null ? state.accountList.getMoreChannels() : null),
                        new MoreChannelListener(this)
                );
            default:
                // The default branch, also reached by the first page of more channels, lists the
                // login channels with MoreLoginListener.
                return new BindAccountView(host.activity, new BindAccountView.BindData(BindAccountView.BindMode.LOGIN, state.accountList != null ? state.accountList.getLoginChannels() : null),
                        new MoreLoginListener(this)
                );
        }
    }
}
