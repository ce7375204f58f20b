package com.netease.mpay.view.subview;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.login.LoginContext;
import com.netease.mpay.view.widget.InputChecker;
import com.netease.mpay.widget.SafeClickListener;

/**
 * Mobile login entry: the number and the button that sends an SMS code. A code sent within the
 * resend window is not sent again; the host goes on to the code page.
 */
public class AccountAuthView extends SubView {
    public interface Callback extends SubViewListener {
        boolean canSendCode();

        void onSendCode(String mobile);

        void onCodeSent();
    }

    /**
     * The account index page's form of the host: the number entered goes to onAccountSelected
     * unless an action is still pending; "login with other" goes to onLoginOther.
     */
    public interface AccountAuthListener extends SubViewListener {
        void onAccountSelected(String userId);

        boolean hasPendingAction();

        void onLoginOther();
    }

    private EditText mobileEditor;
    private TextView warning;

    public AccountAuthView(Activity activity, AccountLoginBuilder data, Callback listener) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_mobile), data, listener);
    }

    public AccountAuthView(Activity activity, AccountLoginBuilder data, AccountAuthListener listener) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_mobile), data, listener);
    }

    @Override
    public void render() {
        mobileEditor = (EditText) rootView.findViewById(R.id.netease_mpay__mobile_editor);
        mobileEditor.setText(((AccountLoginBuilder) data).latest());
        warning = (TextView) rootView.findViewById(R.id.netease_mpay__critical_warning);
        rootView.findViewById(R.id.netease_mpay__login_get_sms).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                sendCode();
            }
        });
        View other = rootView.findViewById(R.id.netease_mpay__login_with_other);
        if (other != null && listener instanceof AccountAuthListener) {
            other.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    ((AccountAuthListener) listener).onLoginOther();
                }
            });
        }
    }

    private void sendCode() {
        String mobile = mobileEditor.getText().toString().trim();
        if (InputChecker.isInvalidMobile(mobile)) {
            warning.setText(ResourceUtils.getString(activity, R.string.netease_mpay__login_input_mobile));
            hideCriticalWarning(false);
            return;
        }
        hideCriticalWarning(true);
        if (listener instanceof AccountAuthListener) {
            AccountAuthListener authListener = (AccountAuthListener) listener;
            if (!authListener.hasPendingAction()) {
                authListener.onAccountSelected(mobile);
            }
            return;
        }
        Callback callback = (Callback) listener;
        if (LoginContext.SmsSendRecorder.shouldIntercept()) {
            callback.onCodeSent();
        } else if (callback.canSendCode()) {
            callback.onSendCode(mobile);
        }
    }

    public void hideCriticalWarning(boolean hide) {
        rootView.findViewById(R.id.netease_mpay__critical_warning).setVisibility(hide ? View.GONE : View.VISIBLE);
    }
}
