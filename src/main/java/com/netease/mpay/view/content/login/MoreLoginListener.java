/*
 * Relays clicks in the login channel list to the host's onAction. While the controller is not
 * ready, a click is queued as a ListenerDispatchTask with KIND_MORE_LOGIN, whose run calls
 * dispatchIndex and reaches onAction the same way.
 */
package com.netease.mpay.view.content.login;

import android.view.View;
import android.widget.TextView;

import com.netease.mpay.server.response.AccountInfo2;
import com.netease.mpay.view.subview.BindAccountView;

/** 更多登录监听 */
class MoreLoginListener implements BindAccountView.BindListener {

    final LoginSwitcher switcher;

    /**
     * Must stay 0, the kind ListenerDispatchTask maps to MoreLoginListener.
     */
    private static final int KIND_MORE_LOGIN = 0;

    public static void dispatchIndex(MoreLoginListener self, int index) {
        self.forwardIndex(index);
    }

    public MoreLoginListener(LoginSwitcher switcher) {
        this.switcher = switcher;
    }

    private void forwardIndex(int index) {
        LoginSwitcher.getCallbacks(switcher).onAction(index);
    }

    @Override
    public void bindChannelView(View channelView, TextView channelTitle, AccountInfo2 channel) {
        LoginSwitcher.getCallbacks(switcher).bindChannelView(channelView, channelTitle, channel);
    }

    @Override
    public void onChannelClick(int channel) {
        // Channel 10001 always goes through at once, ready or not.
        if (10001 == channel || LoginSwitcher.getHost(switcher).readyState.isReady()) {
            LoginSwitcher.getCallbacks(switcher).onAction(channel);
            return;
        }
        LoginSwitcher.getHost(switcher).runWhenReady(new ListenerDispatchTask(this, channel, KIND_MORE_LOGIN));
    }
}
