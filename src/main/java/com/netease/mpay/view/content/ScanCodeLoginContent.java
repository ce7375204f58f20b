/*
 * Shows the scan-code login screen in one of two layouts, chosen by whether auto login is enabled
 * for the account config. When it is enabled, the layout with a user is used and a
 * UserListLoginView renders the account. Otherwise the layout without a user is used with an
 * OutAuthLoginView.
 */
package com.netease.mpay.view.content;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.login.activity.AbstractLoginActivity;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.AccountConfig;
import com.netease.mpay.view.subview.OutAuthLoginView;
import com.netease.mpay.view.subview.UserListLoginView;
import com.netease.mpay.widget.LoginGuide;

public class ScanCodeLoginContent extends ContentBase {
    public static class ScanCodeLoginData extends UserListLoginView.LoginParams {
        public ScanCodeLoginData(AccountRecord lastLoginAccount, AccountConfig accountConfig, String userId, boolean needVerifyUserId) {
            super(lastLoginAccount, accountConfig, userId, needVerifyUserId);
        }
    };

    public interface ScanCodeLoginListener extends ContentCallback, UserListLoginView.UserListListener, OutAuthLoginView.OutAuthLoginListener {
    };

    public ScanCodeLoginContent(Activity activity, ScanCodeLoginData data, ScanCodeLoginListener listener, LoginGuide.LayoutHost runnableAssistant) {
        // The layout is chosen here and the view in show() by the same isAutoLoginEnabled test;
        // the two must stay in step or a view would render against the wrong layout.
        super(activity, data, listener, AbstractLoginActivity.isAutoLoginEnabled(data.accountConfig)? R.layout.netease_mpay__login_scancode_login_with_user : R.layout.netease_mpay__login_scancode_login_none_user, runnableAssistant);
    }

    @Override
    public void show() {
        setIgnored(false);

        if (AbstractLoginActivity.isAutoLoginEnabled(((ScanCodeLoginData)data).accountConfig)) {
            new UserListLoginView(activity, (UserListLoginView.LoginParams) data, (UserListLoginView.UserListListener) listener).render();
        }
        else {
            // This view gets no params, only the listener.
            new OutAuthLoginView(activity, null, (OutAuthLoginView.OutAuthLoginListener) listener).render();
        }
    }
}
