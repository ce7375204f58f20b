/*
 * Password login for a mobile number that is already known. render shows the formatted number,
 * builds a PasswordEditor and one click listener that reads the editor's text and passes it to
 * onLoginPassword. Two more buttons forward to onSmsLogin and onAssist. passEditor is assigned
 * only in render, so getPassEditor returns null until render has run.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.AccountUtils;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.storage.store.AccountStore;
import com.netease.mpay.view.widget.PasswordEditor;
import com.netease.mpay.widget.SafeClickListener;

public class MobilePassLoginView extends SubView {

    /**
     * Set in render and read at click time through getPassEditor.
     */
    private PasswordEditor passEditor;

    public MobilePassLoginView(Activity activity,
                                 String content,
                                 MobilePassLoginListener listener) {
        // The content string becomes data and is read in render as the raw mobile number.
        super(activity, activity.findViewById(R.id.netease_mpay__mobile_pass_login), content, listener);
    }

    @Override
    public void render() {
        TextView echo = (TextView) rootView.findViewById(R.id.netease_mpay__echo_mobile);
        // The raw number is formatted for display and inserted into a format string; data itself
        // is not changed.
        echo.setText(ResourceUtils.getString(activity, R.string.netease_mpay__login_echo_format, AccountUtils.toDisplayPhone((String) data)));

        // 统一输入框的登录处理
        SafeClickListener clickListener = new SafeClickListener() {
            // The password is read when the click happens, so it reflects whatever is typed at
            // that moment.
            @Override
            public void onSafeClick(View v) {
                ((MobilePassLoginListener) listener).onLoginPassword(MobilePassLoginView.getPassEditor(MobilePassLoginView.this).getText());
            }
        }.toListener();

        // The same listener goes to the editor and to the login button, so both submit paths call
        // onLoginPassword the same way; editor options come from the stored common config.
        passEditor = new PasswordEditor(rootView.findViewById(R.id.netease_mpay__pass_editor), clickListener, new AccountStore(activity).getCommonConfig().passwordEditorOption);
        passEditor.setHint(ResourceUtils.getString(activity, R.string.netease_mpay__login_input_login_password));

        rootView.findViewById(R.id.netease_mpay__login).setOnClickListener(clickListener);

        rootView.findViewById(R.id.netease_mpay__sms_login).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                ((MobilePassLoginListener) listener).onSmsLogin();
            }
        }.toListener());

        rootView.findViewById(R.id.netease_mpay__assist).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                ((MobilePassLoginListener) listener).onAssist();
            }
        }.toListener());
    }

    /**
     * Static accessor used by the anonymous listener to reach the editor.
     */
    public static PasswordEditor getPassEditor(MobilePassLoginView view) {
        return view.passEditor;
    }

    public interface MobilePassLoginListener extends SubViewListener {
        void onLoginPassword(String password);

        void onSmsLogin();

        void onAssist();
    }

}
