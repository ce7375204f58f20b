// Stand-in for the Douyin open SDK's API factory.
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

/** Douyin is not on this device: no authorization request can be sent. */
public class DouYinOpenApiFactory {
    /** Returns whether the config holds a client key. */
    public static boolean init(DouYinOpenConfig openConfig) {
        return openConfig != null && !TextUtils.isEmpty(openConfig.clientKey);
    }

    public static DouYinOpenApi create(Activity activity) {
        return new DouYinOpenApi() {
            @Override
            public boolean authorize(Authorization.Request request) {
                return false;
            }
        };
    }
}
