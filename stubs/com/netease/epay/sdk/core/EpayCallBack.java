// Stand-in for the NetEase wallet (epay) SDK's result callback.
package com.netease.epay.sdk.core;

import com.netease.epay.sdk.base.event.EpayEvent;

public interface EpayCallBack {
    void result(EpayEvent epayEvent);
}
