/*
 * Adapts many result callbacks to one authentication flow. Each source says whether an auth dialog
 * is needed and supplies the AuthenticationCallback handed to that flow. It also turns an
 * unsuccessful outcome into the failure signal of its own callback type. BaseAuthSource builds an
 * AuthenticationCallback that calls onAuthFinish on login failure, logout, timeout and dialog
 * close, and it ignores success, so subclasses only implement onAuthFinish to report their own
 * failure values. CallbackAuthSource passes the caller's callback straight through, while
 * BackgroundAuthSource runs without a dialog and maps each ending event to login success or
 * failure. Every source checks its callback for null before calling it.
 */
package com.netease.mpay;

import com.netease.mpay.callback.EpayBindCardCallback;
import com.netease.mpay.callback.FailureCallback;
import com.netease.mpay.pay.signpay.SignPayChannelCallback;
import com.netease.mpay.realname.AgeResult;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.storage.module.AccountRecord;

/**
 * 统一回调基类
 */
public interface AuthCallbackSource {
    /**
     * true makes the flow show an auth dialog; of the sources declared here, only
     * BackgroundAuthSource returns false.
     */
    boolean requiresAuthDialog();
    /**
     * Called on a failed or abandoned authentication; userId is an empty string when the
     * triggering event carries no id.
     */
    void onAuthFinish(String userId);
    AuthenticationCallback createAuthCallback();

    class CallbackAuthSource implements AuthCallbackSource {
        private final AuthenticationCallback authCallback;

        public CallbackAuthSource(AuthenticationCallback authCallback) {
            this.authCallback = authCallback;
        }

        @Override
        public boolean requiresAuthDialog() {
            return true;
        }

        @Override
        public void onAuthFinish(String userId) {
            if (authCallback != null) {
                // The failure is reported through the shared SdkContext rather than by calling the
                // callback directly.
                SdkContext.getInstance().callbackLoginFailed(authCallback);
            }
        }

        @Override
        public AuthenticationCallback createAuthCallback() {
            // The wrapped callback itself is returned, so the flow reports every event to it
            // unchanged.
            return authCallback;
        }
    }

    class BackgroundAuthSource implements AuthCallbackSource {
        private final BackgroundAuthenticationCallback callback;

        public BackgroundAuthSource(BackgroundAuthenticationCallback callback) {
            this.callback = callback;
        }

        @Override
        public boolean requiresAuthDialog() {
            return false;
        }

        @Override
        public void onAuthFinish(String userId) {
            if (callback != null) {
                callback.onLoginFail(userId);
            }
        }

        @Override
        public AuthenticationCallback createAuthCallback() {
            // Login success and guest bind both count as success; dialog close, logout, timeout,
            // real-name verification and failed login all count as failure.
            return new AuthenticationCallback() {
                @Override
                public void onDialogFinish() {
                    if (callback != null) {
                        // These events carry no message, so an empty string is passed as the
                        // failure text.
                        callback.onLoginFail("");
                    }
                }

                @Override
                public void onLogout(String message, boolean relogin) {
                    if (callback != null) {
                        callback.onLoginFail("");
                    }
                }

                // Check and remaining-time events are progress updates and do not end the
                // background login.
                @Override
                public void onCheckResult(boolean success, boolean b) {
                }

                @Override
                public void onReachAASTimeout() {
                    if (callback != null) {
                        callback.onLoginFail("");
                    }
                }

                @Override
                public void onAASLeftTime(boolean success, long time) {
                }

                @Override
                public void onRealNameVerified() {
                    if (callback != null) {
                        callback.onLoginFail("");
                    }
                }

                @Override
                public void onLoginSuccess(User user) {
                    if (callback != null) {
                        callback.onLoginSuccess(user);
                    }
                }

                @Override
                public void onLoginFailed(int errorCode, String message, LoginData loginData) {
                    if (callback != null) {
                        // Unlike the other failure paths, this one forwards the received message
                        // as the failure text.
                        callback.onLoginFail(message);
                    }
                }

                @Override
                public void onGuestBindSuccess(User user) {
                    if (callback != null) {
                        callback.onLoginSuccess(user);
                    }
                }
            };
        }
    }

    // 用户 ticket 回调
    class UserTicketSource extends BaseAuthSource {
        private UserTicketCallback callback;

        public UserTicketSource(UserTicketCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onAuthFinish(String userId) {
            if (callback != null) {
                // Reports code 2 with the text NETWORK_ERROR, the same pair that FailureSource
                // uses.
                callback.onFailure(2, "NETWORK_ERROR");
            }
        }
    }

    // 设置实名回调
    class SetRealnameSource extends BaseAuthSource {
        private SetRealnameCallback callback;

        public SetRealnameSource(SetRealnameCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onAuthFinish(String userId) {
            if (callback != null) {
                // 999 is the value passed for any unsuccessful authentication; QrCodeSource passes
                // the same value.
                callback.onFinish(999);
            }
        }
    }

    // 退出游戏回调
    class ExitSource extends BaseAuthSource {
        private ExitCallback callback;

        public ExitSource(ExitCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onAuthFinish(String userId) {
            if (callback != null) {
                callback.onExit();
            }
        }
    }

    // 绑定手机回调
    class MobileBindSource extends BaseAuthSource {
        private MobileBindCallback callback;
        private String userName;
        private AccountRecord user;


        public MobileBindSource(String userName, AccountRecord user, MobileBindCallback callback) {
            this.userName = userName;
            this.user = user;
            this.callback = callback;
        }

        @Override
        public void onAuthFinish(String userId) {
            if (callback != null) {
                // The returned user is built from the name and record captured at construction,
                // not from the userId argument.
                User user2 = new User(userName, user);
                callback.onFinish(user2);
            }
        }
    }

    // 实名年龄检测回调
    class RealnameAgeSource extends BaseAuthSource {
        private RealnameDetectAgeCallback callback;

        public RealnameAgeSource(RealnameDetectAgeCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onAuthFinish(String userId) {
            if (callback != null) {
                // The userId received from the failure event is passed through together with the
                // network-error age result.
                callback.onError(AgeResult.RESULT_NETWORK_ERROR, userId);
            }
        }
    }

    class PaymentSource extends BaseAuthSource {
        private PaymentCallback callback;

        public PaymentSource(PaymentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onAuthFinish(String userId) {
            if (callback != null) {
                // Reports a user cancel with code 4 and no extra data.
                callback.onFinish(4, PaymentResult.USER_CANCEL, null);
            }
        }
    }


    // 扫码回调
    class QrCodeSource extends BaseAuthSource {
        private QrCodeScannerCallback callback;

        public QrCodeSource(QrCodeScannerCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onAuthFinish(String userId) {
            if (callback != null) {
                callback.onFinish(999);
            }
        }
    }

    class SignPaySource extends BaseAuthSource {
        private SignPayChannelCallback callback;

        public SignPaySource(SignPayChannelCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onAuthFinish(String userId) {
            if (callback != null) {
                callback.onFinish(2);
            }
        }
    }

    class EpayBindCardSource extends BaseAuthSource {
        private EpayBindCardCallback callback;

        public EpayBindCardSource(EpayBindCardCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onAuthFinish(String userId) {
            if (callback != null) {
                // false marks the bind as not done, followed by code 2 and NETWORK_ERROR.
                callback.onFinish(false, 2, "NETWORK_ERROR");
            }
        }
    }

    class FailureSource extends BaseAuthSource {
        private FailureCallback callback;

        public FailureSource(FailureCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onAuthFinish(String userId) {
            if (callback != null) {
                callback.onFailure(2, "NETWORK_ERROR");
            }
        }
    }

    /**
     * Subclasses supply only onAuthFinish; the dialog flag and the callback adapter are shared
     * here.
     */
    abstract class BaseAuthSource implements AuthCallbackSource {
        public BaseAuthSource() {
        }

        @Override
        public boolean requiresAuthDialog() {
            return true;
        }

        @Override
        public AuthenticationCallback createAuthCallback() {
            return new AuthenticationCallback() {

                @Override
                public void onLoginFailed(int ret, String userId, LoginData loginData) {
                    onAuthFinish(userId);
                }

                // Success needs no handling here, so only unsuccessful paths reach the subclass
                // callback.
                @Override
                public void onLoginSuccess(User user) {

                }

                @Override
                public void onLogout(String userName, boolean ticketExpired) {
                    // Logout, timeout and dialog close carry no user id, so an empty string is
                    // passed.
                    onAuthFinish("");
                }

                @Override
                public void onCheckResult(boolean networkError, boolean needRealName) {
                }

                @Override
                public void onReachAASTimeout() {
                    onAuthFinish("");
                }

                @Override
                public void onDialogFinish() {
                    onAuthFinish("");
                }

                @Override
                public void onAASLeftTime(boolean success, long time) {
                }

                @Override
                public void onRealNameVerified() {
                }

                @Override
                public void onGuestBindSuccess(User user) {
                }
            };
        }
    }
}
