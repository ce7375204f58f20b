package com.netease.mpay.view.subview;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.AccountUtils;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.server.response.urslogin.EmailRelatedMobile;
import com.netease.mpay.view.content.UrsLoginView;
import com.netease.mpay.widget.SafeClickListener;

/**
 * The mail-account (URS) login form: account and password, or an SMS code sent to the mobile
 * bound to the account.
 */
public class UrsLoginFormView extends SubView<String, UrsLoginView.UrsLoginViewListener> {
    public interface PhoneSelectListener {
        void onPhoneSelected(EmailRelatedMobile mobile, String account);
    }

    public interface SmsSuccessCallback {
        void onSuccess();
    }

    public interface UrsFailureCallback {
        void onFailure();
    }

    private EditText accountEditor;
    private EditText passwordEditor;

    public UrsLoginFormView(Activity activity, String accountHint, UrsLoginView.UrsLoginViewListener listener) {
        super(activity, activity.findViewById(R.id.netease_mpay__urs_login_form), accountHint, listener);
    }

    @Override
    public void render() {
        accountEditor = (EditText) rootView.findViewById(R.id.netease_mpay__account_editor);
        accountEditor.setHint(data);
        passwordEditor = (EditText) rootView.findViewById(R.id.netease_mpay__password);
        rootView.findViewById(R.id.netease_mpay__login).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                String account = checkedAccount();
                if (account == null) {
                    return;
                }
                String password = passwordEditor.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    listener.onUrsError(ResourceUtils.getString(activity, R.string.netease_mpay__login_input_login_password));
                    return;
                }
                listener.loginWithUrsAccount(account, null, password, new UrsFailureCallback() {
                    @Override
                    public void onFailure() {
                        passwordEditor.setText("");
                    }
                });
            }
        });
        rootView.findViewById(R.id.netease_mpay__urs_sms_login).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                String account = checkedAccount();
                if (account != null) {
                    listener.queryRelatedMobiles(account, new PhoneSelectListener() {
                        @Override
                        public void onPhoneSelected(EmailRelatedMobile mobile, String account) {
                            showMobile(mobile, account);
                        }
                    });
                }
            }
        });
        rootView.findViewById(R.id.netease_mpay__login_with_other).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                listener.onSwitchLogin();
            }
        });
    }

    /**
     * The typed account, or null after telling the listener it is missing or not a mail address.
     */
    private String checkedAccount() {
        String account = accountEditor.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            listener.onInputHint();
            return null;
        }
        if (!AccountUtils.isValidEmail(account)) {
            listener.onFormatError();
            return null;
        }
        return account;
    }

    private void showMobile(final EmailRelatedMobile mobile, final String account) {
        final TextView send = (TextView) rootView.findViewById(R.id.netease_mpay__urs_send_sms);
        ((TextView) rootView.findViewById(R.id.netease_mpay__urs_mobile)).setText(AccountUtils.toDisplayPhone(mobile.mobile));
        rootView.findViewById(R.id.netease_mpay__urs_mobile_row).setVisibility(View.VISIBLE);
        send.setEnabled(true);
        send.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                listener.sendSmsCode(mobile, account, new SmsSuccessCallback() {
                    @Override
                    public void onSuccess() {
                        send.setEnabled(false);
                    }
                });
            }
        });
    }
}
