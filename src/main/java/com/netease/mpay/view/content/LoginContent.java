/*
 * Shows the account login screen by rendering an AccountLoginView over the same data type the
 * account index screen uses, after reporting any one-shot opening message through the listener.
 */
package com.netease.mpay.view.content;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.view.subview.AccountLoginBuilder;
import com.netease.mpay.view.subview.AccountLoginView;
import com.netease.mpay.widget.LoginGuide;

public class LoginContent extends ContentBase {
    /**
     * Merges the content callbacks with the view's own so one object can be passed to both.
     */
    public interface LoginContentListener extends ContentCallback, AccountLoginView.Callback{

    }

    public LoginContent(Activity activity, AccountIndexContent.AccountIndexData data, LoginContentListener listener, LoginGuide.LayoutHost runnableAssistant) {
        super(activity, data, listener, R.layout.netease_mpay__login_content, runnableAssistant);
    }

    @Override
    public void show() {
        ((AccountIndexContent.AccountIndexData) data).showMessage(listener);
        // The cast holds because AccountIndexData extends AccountLoginBuilder; a new view is
        // rendered on each show().
        new AccountLoginView(activity, (AccountLoginBuilder) data, (AccountLoginView.Callback) listener).render();
    }
}
