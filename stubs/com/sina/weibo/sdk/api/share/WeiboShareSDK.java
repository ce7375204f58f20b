// Stand-in for the Sina Weibo SDK's factory of the interface to the Weibo app.
package com.sina.weibo.sdk.api.share;

import android.content.Context;

/** The Weibo app is not on this device: registering and sending report that it is not installed. */
public class WeiboShareSDK {
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
                return false;
            }
        };
    }
}
