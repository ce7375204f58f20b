/*
 * Relays actions of the PreferMobile2View channel list to the view host. Mobile login and code
 * requests made before the controller is ready become PreferMobile2TextTask objects (kind 0 for
 * login, 1 for code). Channel clicks become ListenerDispatchTask objects of kind 2. When run, each
 * task calls one of the static dispatch methods, which forward to the same host call the ready
 * path uses.
 */
package com.netease.mpay.view.content.login;

import android.view.View;
import android.widget.TextView;

import com.netease.mpay.server.response.AccountInfo2;
import com.netease.mpay.view.subview.OtherLoginView;

/**
 * 首选授权登录监听
 */
class PreferMobile2Listener implements OtherLoginView.OtherChannelCallback {
    final LoginSwitcher switcher;

    /**
     * These are the entry points for the deferred tasks: dispatchString ends in onSendCode,
     * dispatchMobileString in onMobileLogin, and dispatchIndex in onAction.
     */
    public static void dispatchString(PreferMobile2Listener self, String code) {
        self.forwardString(code);
    }

    public static void dispatchMobileString(PreferMobile2Listener self, String data) {
        self.forwardHashString(data);
    }

    public static void dispatchIndex(PreferMobile2Listener self, int index) {
        self.forwardIndex(index);
    }

    public PreferMobile2Listener(LoginSwitcher switcher) {
        this.switcher = switcher;
    }

    private void forwardString(String data) {
        LoginSwitcher.getCallbacks(switcher).onSendCode(data);
    }

    private void forwardHashString(String data) {
        LoginSwitcher.getCallbacks(switcher).onMobileLogin(data);
    }

    private void forwardIndex(int index) {
        LoginSwitcher.getCallbacks(switcher).onAction(index);
    }

    @Override
    public void onLinkClicked(String link) {
        LoginSwitcher.getCallbacks(switcher).onLinkClicked(link);
    }

    @Override
    public void onMobileLogin(String mobile) {
        if (LoginSwitcher.getHost(switcher).readyState.isReady()) {
            LoginSwitcher.getCallbacks(switcher).onMobileLogin(mobile);
        } else {
            LoginSwitcher.getHost(switcher).runWhenReady(new PreferMobile2TextTask(this, mobile, 0), true);
        }
    }

    @Override
    public void onChannelClick(int channel) {
        // Channel 10001 is forwarded at once, whatever the readiness.
        if (10001 == channel || LoginSwitcher.getHost(switcher).readyState.isReady()) {
            LoginSwitcher.getCallbacks(switcher).onAction(channel);
            return;
        }
        LoginSwitcher.getHost(switcher).runWhenReady(new ListenerDispatchTask(this, channel, 2));
    }

    @Override
    public void bindChannelView(View channelView, TextView channelTitle, AccountInfo2 channel) {
        // Rows bind text only through bindChannelText; icons arrive separately through
        // onChannelIconBind.
        LoginSwitcher.getCallbacks(switcher).bindChannelText(channelView, channelTitle, channel);
    }

    @Override
    public void onSendCode(String mobile) {
        if (LoginSwitcher.getHost(switcher).readyState.isReady()) {
            LoginSwitcher.getCallbacks(switcher).onSendCode(mobile);
        } else {
            // Kind 1 falls to the default branch of PreferMobile2TextTask, which routes to
            // dispatchString and onSendCode.
            LoginSwitcher.getHost(switcher).runWhenReady(new PreferMobile2TextTask(this, mobile, 1), true);
        }
    }

    @Override
    public void onCodeSent() {

    }

    @Override
    public boolean canSendCode() {
        // Always false, without asking the host, unlike PreferMobileListener.
        return false;
    }

    @Override
    public void onChannelIconBind(View channelView, AccountInfo2 channel) {
        LoginSwitcher.getCallbacks(switcher).bindChannelIcon(channelView, channel);
    }
}
