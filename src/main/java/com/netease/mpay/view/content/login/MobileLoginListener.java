/*
 * Relays AccountAuthView actions for the mobile channel to the view host. Only onSendCode waits
 * for readiness: if the controller is not ready, it queues a PhoneDispatchTask of kind 0, which
 * later reaches onSendCode through dispatchString and forwardString.
 */
package com.netease.mpay.view.content.login;

import com.netease.mpay.view.subview.AccountAuthView;

/**
 * 授权登录监听
 */
class MobileLoginListener implements AccountAuthView.Callback {
    final LoginSwitcher switcher;

    public static void dispatchString(MobileLoginListener self, String data) {
        self.forwardString(data);
    }

    public MobileLoginListener(LoginSwitcher switcher) {
        this.switcher = switcher;
    }

    private void forwardString(String data) {
        LoginSwitcher.getCallbacks(switcher).onSendCode(data);
    }


    @Override
    public boolean canSendCode() {
        // Send permission is asked of the host at each call, not cached.
        return LoginSwitcher.getCallbacks(switcher).canSendCode();
    }

    @Override
    public void onLinkClicked(String link) {
        LoginSwitcher.getCallbacks(switcher).onLinkClicked(link);
    }

    @Override
    public void onCodeSent() {
        LoginSwitcher.getCallbacks(switcher).onCodeSent();
    }

    @Override
    public void onSendCode(String mobile) {
        if (LoginSwitcher.getHost(switcher).readyState.isReady()) {
            LoginSwitcher.getCallbacks(switcher).onSendCode(mobile);
        } else {
            LoginSwitcher.getHost(switcher).runWhenReady(new PhoneDispatchTask(this, mobile, 0), true);
        }
    }
}
