// Stand-in for the NetEase mobile link SDK's callback when related login is off for the account.
package com.netease.mobile.link.relatelogin;

public interface OnRelatedLoginDisabledCallback {
    /** Returns true when the host handled it. */
    boolean onRelatedLoginDisabled();
}
