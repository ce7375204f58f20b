// Stand-in for the Mostone sign-in SDK's result listener.
package com.mostone.open.sdk.listener;

import com.mostone.open.sdk.model.BeanMAuth;

public interface MAuthListener {
    void onResult(BeanMAuth.Resp resp);
}
