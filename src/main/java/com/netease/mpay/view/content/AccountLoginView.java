package com.netease.mpay.view.content;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.server.response.AccountInfo2;
import com.netease.mpay.view.subview.PasswordLoginView;
import com.netease.mpay.view.subview.SubViewListener;
import com.netease.mpay.widget.LoginGuide;
import com.netease.mpay.widget.SafeClickListener;

/**
 * The mail-account login page: account and password, a "trouble logging in" entry, register and
 * other logins. A saved account logging in again keeps its account fixed.
 */
public class AccountLoginView extends ContentBase {
    public static class AccountLoginViewConfig {
        final boolean showTroubleEntry;
        final AccountInfo2 channel;
        String accountPreset;
        String loginPreset;
        boolean onlyShowLoginUi;

        public AccountLoginViewConfig(boolean showTroubleEntry, AccountInfo2 channel) {
            this.showTroubleEntry = showTroubleEntry;
            this.channel = channel;
        }

        public void setAccountPreset(String accountPreset) {
            this.accountPreset = accountPreset;
        }

        public void setLoginPreset(String loginPreset) {
            this.loginPreset = loginPreset;
        }

        public void setOnlyShowLoginUi(boolean onlyShowLoginUi) {
            this.onlyShowLoginUi = onlyShowLoginUi;
        }
    }

    public interface AccountLoginViewListener extends SubViewListener {
        void onLogin(String account, String password, PasswordLoginView.LoginFailureCallback failureCallback);

        void onSwitchLogin();

        void onAppeal();

        void onRegister();

        void onNextStep();
    }

    private final AccountLoginViewListener viewListener;

    public AccountLoginView(Activity activity, AccountLoginViewConfig config, AccountLoginViewListener listener, LoginGuide.LayoutHost guide) {
        super(activity, config, null, R.layout.netease_mpay__account_login, guide);
        this.viewListener = listener;
    }

    @Override
    public void show() {
        AccountLoginViewConfig config = (AccountLoginViewConfig) data;
        final EditText account = (EditText) rootView.findViewById(R.id.netease_mpay__account_editor);
        final EditText password = (EditText) rootView.findViewById(R.id.netease_mpay__password);
        if (!TextUtils.isEmpty(config.accountPreset)) {
            account.setText(config.accountPreset);
            account.setEnabled(TextUtils.isEmpty(config.loginPreset));
        }
        rootView.findViewById(R.id.netease_mpay__login).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (TextUtils.isEmpty(password.getText())) {
                    viewListener.onError(ResourceUtils.getString(activity, R.string.netease_mpay__login_input_login_password));
                    return;
                }
                viewListener.onLogin(account.getText().toString().trim(), password.getText().toString(),
                        new PasswordLoginView.LoginFailureCallback() {
                            @Override
                            public void onFailure() {
                                password.setText("");
                            }
                        });
            }
        });
        bind(R.id.netease_mpay__title_back, true, new Runnable() {
            @Override
            public void run() {
                viewListener.onNextStep();
            }
        });
        bind(R.id.netease_mpay__forget_password, config.showTroubleEntry, new Runnable() {
            @Override
            public void run() {
                viewListener.onAppeal();
            }
        });
        bind(R.id.netease_mpay__account_register, !config.onlyShowLoginUi, new Runnable() {
            @Override
            public void run() {
                viewListener.onRegister();
            }
        });
        bind(R.id.netease_mpay__login_with_other, !config.onlyShowLoginUi, new Runnable() {
            @Override
            public void run() {
                viewListener.onSwitchLogin();
            }
        });
    }

    private void bind(int id, boolean visible, final Runnable action) {
        View view = rootView.findViewById(id);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        view.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                action.run();
            }
        });
    }
}
