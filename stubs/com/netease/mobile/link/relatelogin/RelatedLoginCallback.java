// Stand-in for the NetEase mobile link SDK's callback of a related-login call.
package com.netease.mobile.link.relatelogin;

public interface RelatedLoginCallback {
    void onSuccess(Object result);

    void onFailure(int code, String msg);
}
