// Stand-in for the Douyin open SDK's API interface.
package com.bytedance.sdk.open.douyin.api;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;

public interface DouYinOpenApi {
    /** Returns whether the request reached the Douyin app. */
    boolean authorize(Authorization.Request request);
}
