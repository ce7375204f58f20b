// Stand-in for the NetEase mobile link SDK's entry point (related login of accounts that share a mobile).
package com.netease.mobile.link;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.mobile.link.relatelogin.OnRelatedLoginDisabledCallback;
import com.netease.mobile.link.relatelogin.RelatedLoginHandler;
import com.netease.mobile.link.relatelogin.UserConfig;

/**
 * The stand-in has no page of its own. Its user-center entry reads the host's settings: related login off for the
 * account goes to the host's disabled callback; otherwise the entry closes with no change.
 */
public class MobileLink {
    private static final int FINISH_CLOSED = 1;
    private static final int FINISH_FAILED = -1;
    private static final MobileLink INSTANCE = new MobileLink();

    private RelatedLoginHandler handler;

    public static MobileLink getInst() {
        return INSTANCE;
    }

    public void setRelatedLoginHandler(RelatedLoginHandler handler) {
        this.handler = handler;
    }

    public void showMobileLinkInUserCenter(final String accountToken, final String userTicket, final boolean hasMobile,
            final Callback callback, final OnRelatedLoginDisabledCallback disabledCallback) {
        final RelatedLoginHandler current = handler;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (current == null || TextUtils.isEmpty(accountToken) || TextUtils.isEmpty(userTicket)) {
                    callback.onFinish(FINISH_FAILED, 0);
                    return;
                }
                UserConfig config = current.getUserConfig();
                if (!hasMobile || config == null || !config.mobileEnabled) {
                    if (disabledCallback != null && disabledCallback.onRelatedLoginDisabled()) {
                        return;
                    }
                    callback.onFinish(FINISH_FAILED, 0);
                    return;
                }
                callback.onFinish(FINISH_CLOSED, 0);
            }
        });
    }
}
