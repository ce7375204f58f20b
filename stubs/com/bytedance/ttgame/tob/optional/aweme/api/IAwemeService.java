// Stand-in for the ByteDance game SDK's Douyin authorization service.
package com.bytedance.ttgame.tob.optional.aweme.api;

import android.app.Activity;

import com.bytedance.ttgame.tob.optional.aweme.api.callback.AwemeAuthCallback;

public interface IAwemeService {
    /** Returns 1 when the authorization could not start; otherwise the callback gets the answer. */
    int authorize(Activity activity, String scope, AwemeAuthCallback callback);
}
