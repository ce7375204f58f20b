/*
 * Relays actions of the prefer-mobile OtherLoginView list to the view host. Mobile login, code
 * sending and channel clicks wait for the controller. If it is not ready, they are wrapped in a
 * PreferMobileTextTask (kind 1 for login, 0 for code) or a ListenerDispatchTask with
 * KIND_PREFER_MOBILE. The task later calls back through a static dispatch method to the same host
 * call.
 */
package com.netease.mpay.view.content.login;

import android.view.View;
import android.widget.TextView;

import com.netease.mpay.server.response.AccountInfo2;
import com.netease.mpay.view.subview.OtherLoginView;

/**
 * 首选授权登录监听
 */
class PreferMobileListener implements OtherLoginView.OtherChannelCallback {
    final LoginSwitcher switcher;

    /**
     * Must stay 1, the kind ListenerDispatchTask maps to PreferMobileListener.
     */
    private static final int KIND_PREFER_MOBILE = 1;

    public static void dispatchIndex(PreferMobileListener self, int index) {
        self.forwardIndex(index);
    }

    /**
     * dispatchMobileString ends in onMobileLogin and dispatchCodeString in onSendCode; the kinds
     * used below must match PreferMobileTextTask's switch.
     */
    public static void dispatchMobileString(PreferMobileListener self, String mobile) {
        self.forwardHashString(mobile);
    }

    public static void dispatchCodeString(PreferMobileListener self, String code) {
        self.forwardString(code);
    }

    public PreferMobileListener(LoginSwitcher switcher) {
        this.switcher = switcher;
    }

    private void forwardIndex(int index) {
        LoginSwitcher.getCallbacks(switcher).onAction(index);
    }

    private void forwardString(String data) {
        LoginSwitcher.getCallbacks(switcher).onSendCode(data);
    }

    private void forwardHashString(String data) {
        LoginSwitcher.getCallbacks(switcher).onMobileLogin(data);
    }

    @Override
    public void onLinkClicked(String link) {
        LoginSwitcher.getCallbacks(switcher).onLinkClicked(link);
    }

    @Override
    public void onMobileLogin(String code) {
        if (LoginSwitcher.getHost(switcher).readyState.isReady()) {
            LoginSwitcher.getCallbacks(switcher).onMobileLogin(code);
        } else {
            // Kind 1 falls to PreferMobileTextTask's default branch, which replays the value as a
            // mobile login.
            LoginSwitcher.getHost(switcher).runWhenReady(new PreferMobileTextTask(this, code, 1), true);
        }
    }

    @Override
    public void onChannelClick(int kind) {
        // Channel 10001 skips the ready check.
        if (10001 == kind || LoginSwitcher.getHost(switcher).readyState.isReady()) {
            LoginSwitcher.getCallbacks(switcher).onAction(kind);
            return;
        }
        LoginSwitcher.getHost(switcher).runWhenReady(new ListenerDispatchTask(this, kind, KIND_PREFER_MOBILE));
    }

    @Override
    public void onCodeSent() {
        LoginSwitcher.getCallbacks(switcher).onCodeSent();
    }

    @Override
    public void bindChannelView(View channelView, TextView channelTitle, AccountInfo2 channel) {
        LoginSwitcher.getCallbacks(switcher).bindChannelText(channelView, channelTitle, channel);
    }

    @Override
    public void onSendCode(String mobile) {
        if (LoginSwitcher.getHost(switcher).readyState.isReady()) {
            LoginSwitcher.getCallbacks(switcher).onSendCode(mobile);
        } else {
            // Kind 0 makes PreferMobileTextTask replay the value as a send-code request.
            LoginSwitcher.getHost(switcher).runWhenReady(new PreferMobileTextTask(this, mobile, 0), true);
        }
    }

    @Override
    public boolean canSendCode() {
        // Unlike PreferMobile2Listener, this listener asks the host for send permission.
        return LoginSwitcher.getCallbacks(switcher).canSendCode();
    }

    @Override
    public void onChannelIconBind(View channelView, AccountInfo2 channel) {
        LoginSwitcher.getCallbacks(switcher).bindChannelIcon(channelView, channel);
    }
}
