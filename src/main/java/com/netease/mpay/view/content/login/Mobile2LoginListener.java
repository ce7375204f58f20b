/*
 * Relays the second mobile channel's AccountLoginView actions to the view host. A mobile login
 * made before the controller is ready is wrapped in a PhoneDispatchTask of kind 1, which later
 * calls back through dispatchString.
 */
package com.netease.mpay.view.content.login;

import com.netease.mpay.view.subview.AccountLoginView;

/**
 * 授权登录监听
 */
class Mobile2LoginListener implements AccountLoginView.Callback {
    final LoginSwitcher switcher;

    public static void dispatchString(Mobile2LoginListener self, String mobile) {
        self.forwardString(mobile);
    }

    public Mobile2LoginListener(LoginSwitcher switcher) {
        this.switcher = switcher;
    }

    private void forwardString(String mobile) {
        LoginSwitcher.getCallbacks(switcher).onMobileLogin(mobile);
    }

    @Override
    public void onLinkClicked(String link) {
        LoginSwitcher.getCallbacks(switcher).onLinkClicked(link);
    }

    @Override
    public void onMobileLogin(String mobile) {
        // The ready check chooses between forwarding now and deferring; link clicks are never
        // deferred.
        if (LoginSwitcher.getHost(switcher).readyState.isReady()) {
            LoginSwitcher.getCallbacks(switcher).onMobileLogin(mobile);
        } else {
            LoginSwitcher.getHost(switcher).runWhenReady(new PhoneDispatchTask(this, mobile, 1), true);
        }
    }
}
