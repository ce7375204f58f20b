package com.netease.mpay.view.subview;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.server.response.AccountInfo2;
import com.netease.mpay.storage.store.AccountStore;
import com.netease.mpay.view.widget.PasswordEditor;
import com.netease.mpay.widget.SafeClickListener;

/**
 * Account and password login (mail account). The login page reports through PasswordListener,
 * the guest bind page through PasswordLoginListener.
 */
public class PasswordLoginView extends SubView {
    public interface LoginFailureCallback {
        void onFailure();
    }

    public interface PasswordListener extends SubViewListener {
        void onAccountLogin();

        void onPasswordLogin(String username, String password, LoginFailureCallback failureCallback);

        void onForgetPassword();
    }

    public interface PasswordLoginListener extends SubViewListener {
        void onLoginSubmit(String account, String password, LoginFailureCallback failureCallback);

        void onBack();

        void onRetry();
    }

    /**
     * loginMode: the page of the login list, with the forget-password link.
     */
    public static class PasswordData {
        final boolean loginMode;
        final AccountInfo2 channel;

        public PasswordData(boolean loginMode, AccountInfo2 channel) {
            this.loginMode = loginMode;
            this.channel = channel;
        }
    }

    public static class PasswordParams extends PasswordData {
        final String pageName;

        public PasswordParams(boolean loginMode, String pageName) {
            super(loginMode, null);
            this.pageName = pageName;
        }
    }

    private EditText accountEditor;
    private PasswordEditor passEditor;

    public PasswordLoginView(Activity activity, PasswordData data, SubViewListener listener) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_urs), data, listener);
    }

    @Override
    public void render() {
        accountEditor = (EditText) rootView.findViewById(R.id.netease_mpay__account_editor);
        View.OnClickListener submit = new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                submit();
            }
        };
        passEditor = new PasswordEditor(rootView.findViewById(R.id.netease_mpay__pass_editor), submit, new AccountStore(activity).getCommonConfig().passwordEditorOption);
        passEditor.setHint(ResourceUtils.getString(activity, R.string.netease_mpay__login_input_login_password));
        rootView.findViewById(R.id.netease_mpay__login).setOnClickListener(submit);

        View forget = rootView.findViewById(R.id.netease_mpay__forget_password);
        forget.setVisibility(((PasswordData) data).loginMode && listener instanceof PasswordListener ? View.VISIBLE : View.GONE);
        forget.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                ((PasswordListener) listener).onForgetPassword();
            }
        });
        rootView.findViewById(R.id.netease_mpay__login_with_other).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (listener instanceof PasswordListener) {
                    ((PasswordListener) listener).onAccountLogin();
                } else {
                    ((PasswordLoginListener) listener).onBack();
                }
            }
        });
    }

    private void submit() {
        String account = accountEditor.getText().toString().trim();
        String password = passEditor.getText();
        if (TextUtils.isEmpty(account)) {
            listener.onError(ResourceUtils.getString(activity, R.string.netease_mpay__login_err_no_input_account));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            listener.onError(ResourceUtils.getString(activity, R.string.netease_mpay__login_input_login_password));
            return;
        }
        LoginFailureCallback onFailure = new LoginFailureCallback() {
            @Override
            public void onFailure() {
                passEditor.clear();
            }
        };
        if (listener instanceof PasswordListener) {
            ((PasswordListener) listener).onPasswordLogin(account, password, onFailure);
        } else {
            ((PasswordLoginListener) listener).onLoginSubmit(account, password, onFailure);
        }
    }
}
