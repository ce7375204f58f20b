// Stand-in for the Sina Weibo SDK's interface to the Weibo app.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {
    boolean registerApp();

    boolean sendRequest(SendMultiMessageToWeiboRequest request);

    /** Hands the Weibo app's answer that came back in this intent to the handler; false for any other intent. */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
