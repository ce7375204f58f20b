/*
 * Relays clicks on the second page of more channels to the host's onAction. While the controller
 * is not ready, clicks are deferred as a ListenerDispatchTask of kind 3.
 */
package com.netease.mpay.view.content.login;

import android.view.View;
import android.widget.TextView;

import com.netease.mpay.server.response.AccountInfo2;
import com.netease.mpay.view.subview.BindAccountView;

/** 更多登录监听 */
class MoreChannelListener implements BindAccountView.BindListener {

    final LoginSwitcher switcher;


    public static void dispatchIndex(MoreChannelListener self, int index) {
        self.forwardIndex(index);
    }

    public MoreChannelListener(LoginSwitcher switcher) {
        this.switcher = switcher;
    }

    private void forwardIndex(int index) {
        LoginSwitcher.getCallbacks(switcher).onAction(index);
    }

    @Override
    public void bindChannelView(View channelView, TextView channelTitle, AccountInfo2 channel) {
        // Row binding is passed straight to the host.
        LoginSwitcher.getCallbacks(switcher).bindChannelView(channelView, channelTitle, channel);
    }

    @Override
    public void onChannelClick(int channel) {
        // Channel 10001 skips the ready check and is sent at once; any other channel waits when
        // the controller is not ready.
        if (10001 == channel || LoginSwitcher.getHost(switcher).readyState.isReady()) {
            LoginSwitcher.getCallbacks(switcher).onAction(channel);
            return;
        }
        LoginSwitcher.getHost(switcher).runWhenReady(new ListenerDispatchTask(this, channel, 3));
    }
}
