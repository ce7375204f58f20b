// Stand-in for the NetEase wallet (epay) SDK's result event.
package com.netease.epay.sdk.base.event;

import android.os.Bundle;

/** The outcome of one wallet call; biztype names the call (e.g. 802 pay, 803 add card). */
public class EpayEvent {
    public String code;
    public boolean isSucc;
    public String desp;
    public int biztype;
    public Object obj;
    public Bundle bundle;
    public String quickPayId;

    public EpayEvent(String code, boolean isSucc, String desp) {
        this.code = code;
        this.isSucc = isSucc;
        this.desp = desp;
    }
}
