// Stand-in for the NetEase mobile link SDK's callback of its user-center page.
package com.netease.mobile.link;

public interface Callback {
    /** code: 0 done, 1 closed, 2 login expired, others failed. */
    void onFinish(int code, int detail);
}
