package com.netease.mpay.view.subview;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.netease.mpay.R;
import com.netease.mpay.widget.SafeClickListener;

/**
 * Mobile login entry of the second mobile channel: the number and a login button; the host sends
 * the code and opens the code page.
 */
public class AccountLoginView extends SubView {
    public interface Callback extends SubViewListener {
        void onMobileLogin(String mobile);
    }

    private EditText mobileEditor;

    public AccountLoginView(Activity activity, AccountLoginBuilder data, Callback listener) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_mobile2), data, listener);
    }

    @Override
    public void render() {
        rootView.setVisibility(View.VISIBLE);
        mobileEditor = (EditText) rootView.findViewById(R.id.netease_mpay__mobile_editor);
        mobileEditor.setText(((AccountLoginBuilder) data).latest());
        rootView.findViewById(R.id.netease_mpay__login).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                ((Callback) listener).onMobileLogin(mobileEditor.getText().toString().trim());
            }
        });
    }
}
